/*
 * Parcelable holder for an offer entry with an image url, id, name and offer url. All four are
 * strings that default to empty, so the entry can be passed between Android components.
 */
package cws.infotech.parkingkro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExeclusiveOfferModel implements Parcelable {
    String serviceImageUrl = "", id = "", name = "", offerUrl = "";

    /**
     * Field order here must mirror writeToParcel: image url, id, name, offer url.
     */
    protected ExeclusiveOfferModel(Parcel in) {
        serviceImageUrl = in.readString();
        id = in.readString();
        name = in.readString();
        offerUrl = in.readString();
    }

    public static final Creator<ExeclusiveOfferModel> CREATOR = new Creator<ExeclusiveOfferModel>() {
        @Override
        public ExeclusiveOfferModel createFromParcel(Parcel in) {
            return new ExeclusiveOfferModel(in);
        }

        @Override
        public ExeclusiveOfferModel[] newArray(int size) {
            return new ExeclusiveOfferModel[size];
        }
    };

    public String getOfferUrl() {
        return offerUrl;
    }

    public void setOfferUrl(String offerUrl) {
        this.offerUrl = offerUrl;
    }

    /**
     * The no-arg constructor leaves every field as the empty string, for callers that fill it
     * through setters.
     */
    public ExeclusiveOfferModel() {

    }

    public String getServiceImageUrl() {
        return serviceImageUrl;
    }

    public void setServiceImageUrl(String serviceImageUrl) {
        this.serviceImageUrl = serviceImageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the four strings in the order the Parcel constructor reads them. A new field has to
     * be added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceImageUrl);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(offerUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
