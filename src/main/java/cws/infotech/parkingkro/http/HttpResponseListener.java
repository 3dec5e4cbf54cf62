/*
 * Callback contract reporting progress visibility, success and failure of a request, each tagged
 * with its reqId.
 */
package cws.infotech.parkingkro.http;

import com.android.volley.VolleyError;

public interface HttpResponseListener {

    void showProgress(boolean show, String reqId);

    <T> void onSuccess(T response, String reqId);

    <T> void onError(VolleyError error, String message, String reqId);

}
