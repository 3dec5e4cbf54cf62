package cws.infotech.parkingkro.volley;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cws.infotech.parkingkro.Utils.Constants;
import cws.infotech.parkingkro.Utils.DataKey;

import org.json.JSONObject;

/**
 * Works out a message for a failed request and passes it with the error to handleVolleyError.
 * The message is the "message" field of a JSON error body when there is one, otherwise the
 * error's own message (which may be null).
 */
public abstract class VolleyErrorListener implements Response.ErrorListener {
    public VolleyErrorListener(Context context) {
    }

    public abstract void handleVolleyError(VolleyError error, String message);

    @Override
    public void onErrorResponse(VolleyError error) {
        String message = null;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JSONObject body = new JSONObject(new String(error.networkResponse.data, Constants.CHARSET));
                message = body.optString(DataKey.JSON_RESPONSE_MESSAGE_KEY, null);
            } catch (Exception e) {
                // not a JSON body
            }
        }
        if (message == null || message.isEmpty()) {
            message = error.getMessage();
        }
        handleVolleyError(error, message);
    }
}
