package cws.infotech.parkingkro.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import cws.infotech.parkingkro.Utils.Constants;

import org.json.JSONObject;

/**
 * Sends a JSON object body (application/json, utf-8) and reads a JSON object reply, with the
 * app's timeout and retry setting.
 */
public class JsonRequest extends JsonObjectRequest {

    public JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(Constants.NETWORK_SOCKET_TIMEOUT, Constants.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
