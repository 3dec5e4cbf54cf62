/*
 * Turns the notification list reply's array into models that hold each entry's title, message and
 * creation time as text, exposed only through getters.
 */
package cws.infotech.parkingkro.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the /get_notification_list/ "data" array.
 */
public class NotificationModel {
    String notiTitle = "", notiMessage = "", notiTime = "";

    public String getNotiTitle() {
        return notiTitle;
    }

    public String getNotiMessage() {
        return notiMessage;
    }

    public String getNotiTime() {
        return notiTime;
    }

    /**
     * One model per array element, in array order; optString gives "" for a missing key.
     */
    public static ArrayList<NotificationModel> getNotificationList(JSONArray jsonArray) {
        ArrayList<NotificationModel> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            // Elements that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (item == null) {
                continue;
            }
            NotificationModel model = new NotificationModel();
            model.notiTitle = item.optString("title");
            model.notiMessage = item.optString("message");
            // The "created_at" text is stored as sent, with no date parsing or formatting.
            model.notiTime = item.optString("created_at");
            list.add(model);
        }
        return list;
    }
}
