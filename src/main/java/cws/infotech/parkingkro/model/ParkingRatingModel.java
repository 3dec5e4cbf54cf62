/*
 * Represents one parking rating (id, numeric rate, comment) and builds lists of them from a JSON
 * array, either every entry or only the first three. The model is also Parcelable, so it can be
 * passed between Android components.
 */
package cws.infotech.parkingkro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingRatingModel implements Parcelable {
    String ratingId = "", comment = "";
    /**
     * Held as a double; it is filled from optDouble or from a parcel.
     */
    double rate;

    public String getRatingId() {
        return ratingId;
    }

    public void setRatingId(String ratingId) {
        this.ratingId = ratingId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getRate() {
        return rate;
    }

    /**
     * Takes a float but stores it widened into the double field.
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    public ParkingRatingModel() {
    }

    /**
     * The order ratingId, comment, rate must stay matched with writeToParcel.
     */
    protected ParkingRatingModel(Parcel in) {
        ratingId = in.readString();
        comment = in.readString();
        rate = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ratingId);
        dest.writeString(comment);
        dest.writeDouble(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParkingRatingModel> CREATOR = new Creator<ParkingRatingModel>() {
        @Override
        public ParkingRatingModel createFromParcel(Parcel in) {
            return new ParkingRatingModel(in);
        }

        @Override
        public ParkingRatingModel[] newArray(int size) {
            return new ParkingRatingModel[size];
        }
    };

    /**
     * Walks the array from index 0 and stops right after adding index 2. For example, a
     * five-element array yields elements 0, 1 and 2, and a two-element array yields both.
     */
    public static ArrayList<ParkingRatingModel> getTopRatingList(JSONArray array){
        ArrayList<ParkingRatingModel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++){
            ParkingRatingModel model = new ParkingRatingModel();
            JSONObject object = array.optJSONObject(i);
            model.ratingId = object.optString("id");
            // optDouble returns NaN when the rating key is missing or not numeric, so rate can be
            // NaN.
            model.rate = object.optDouble("rating");
            model.comment = object.optString("rating_comment");
            list.add(model);
            // keep at most the first three ratings
            if (i == 2)break;
        }
        // Logs at error level only to report the list size; nothing is thrown.
        Log.e("ParkingRatingModel", "getTopRatingList size: "+list.size() );
        return list;
    }

    /**
     * Uses the same mapping as getTopRatingList but keeps every element. An empty array gives an
     * empty list.
     */
    public static ArrayList<ParkingRatingModel> getRatingList(JSONArray array){
        ArrayList<ParkingRatingModel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++){
            ParkingRatingModel model = new ParkingRatingModel();
            JSONObject object = array.optJSONObject(i);
            model.ratingId = object.optString("id");
            model.rate = object.optDouble("rating");
            model.comment = object.optString("rating_comment");
            list.add(model);
        }
        Log.e("ParkingRatingModel", "getRatingList size: "+list.size() );
        return list;
    }
}
