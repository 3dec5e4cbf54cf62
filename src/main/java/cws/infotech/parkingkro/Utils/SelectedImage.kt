/*
 * Pairs a document type label with a Bitmap and makes the pair Parcelable; the Parcel constructor
 * reads the type string first and then the bitmap, matching the order writeToParcel writes them,
 * and the two must stay in step.
 */
package cws.infotech.parkingkro.Utils

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class SelectedImage() : Parcelable {
    var document_type: String = ""
    /**
     * Must be set by one of the two secondary constructors; reading it on an instance built with
     * the no-argument constructor alone throws UninitializedPropertyAccessException.
     */
    lateinit var document_url: Bitmap

    constructor(parcel: Parcel) : this() {
        document_type = parcel.readString()!!
        document_url = parcel.readParcelable<Bitmap>(Bitmap::class.java.classLoader)!!
    }

    constructor(document_type: String, document_url: Bitmap) : this() {
        this.document_type = document_type
        this.document_url = document_url
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(document_type)
        parcel.writeParcelable(document_url, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectedImage> {
        override fun createFromParcel(parcel: Parcel): SelectedImage {
            return SelectedImage(parcel)
        }

        override fun newArray(size: Int): Array<SelectedImage?> {
            return arrayOfNulls(size)
        }
    }
}
