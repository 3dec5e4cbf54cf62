/*
 * Holds one cancellation reason as an id and title pair, and turns a JSON array of such objects
 * into a list.
 */
package cws.infotech.parkingkro.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class CancelBooking {

    public String reasonId = "";
    public String reason = "";

    public String getReasonId() {
        return reasonId;
    }

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }


    /**
     * Builds one entry per element, in array order, copying each element's id and title keys. An
     * empty array gives an empty list, and a missing key becomes an empty string through
     * optString.
     */
    public static ArrayList<CancelBooking> getCancelReasonList(JSONArray jsonArray){
        ArrayList<CancelBooking> array = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++){

            CancelBooking cancelBooking = new CancelBooking();

            cancelBooking.setReasonId(jsonArray.optJSONObject(i).optString("id"));
            cancelBooking.setReason(jsonArray.optJSONObject(i).optString("title"));

            array.add(cancelBooking);
        }
        return array;
    }
}
