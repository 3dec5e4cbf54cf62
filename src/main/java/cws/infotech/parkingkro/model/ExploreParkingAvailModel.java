/*
 * Parcelable holder for an image url, id and name, all strings that default to empty, so the entry
 * can be passed between Android components.
 */
package cws.infotech.parkingkro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExploreParkingAvailModel implements Parcelable {
    String serviceImageUrl = "", id = "", name = "";

    /**
     * Reads serviceImageUrl, id and name in the same order writeToParcel writes them.
     */
    protected ExploreParkingAvailModel(Parcel in) {
        serviceImageUrl = in.readString();
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<ExploreParkingAvailModel> CREATOR = new Creator<ExploreParkingAvailModel>() {
        @Override
        public ExploreParkingAvailModel createFromParcel(Parcel in) {
            return new ExploreParkingAvailModel(in);
        }

        @Override
        public ExploreParkingAvailModel[] newArray(int size) {
            return new ExploreParkingAvailModel[size];
        }
    };

    /**
     * Keeps the empty-string defaults, so getters return "" until a setter runs.
     */
    public ExploreParkingAvailModel() {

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
     * Write order is the contract the Parcel constructor depends on; change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceImageUrl);
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
