/*
 * Carries an image as an in-memory Bitmap together with its url and name, and lets that trio
 * travel between Android components as a Parcelable.
 */
package cws.infotech.parkingkro.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CapturedImage implements Parcelable {
    Bitmap document_bitmap;
    String document_url, name;

    public CapturedImage(Bitmap document_bitmap, String document_url, String name) {

        this.document_bitmap = document_bitmap;
        this.document_url = document_url;
        this.name = name;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: bitmap, url, name.
     * Reordering either side breaks the round trip.
     */
    protected CapturedImage(Parcel in) {
        // The Bitmap class loader is supplied so readParcelable can rebuild the nested Bitmap.
        document_bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        document_url = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(document_bitmap, flags);
        dest.writeString(document_url);
        dest.writeString(name);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to recreate single instances and arrays from a Parcel.
     */
    public static final Creator<CapturedImage> CREATOR = new Creator<CapturedImage>() {
        @Override
        public CapturedImage createFromParcel(Parcel in) {
            return new CapturedImage(in);
        }

        @Override
        public CapturedImage[] newArray(int size) {
            return new CapturedImage[size];
        }
    };

    public Bitmap getDocument_bitmap() {
        return document_bitmap;
    }

    public void setDocument_bitmap(Bitmap document_bitmap) {
        this.document_bitmap = document_bitmap;
    }

    public String getDocument_url() {
        return document_url;
    }

    public void setDocument_url(String document_url) {
        this.document_url = document_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
