/*
 * A Volley string request that applies the app's timeout and retry count, then decodes the reply
 * bytes itself using the charset the server declares.
 */
package cws.infotech.parkingkro.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import cws.infotech.parkingkro.Utils.Constants;

import java.io.UnsupportedEncodingException;

/**
 * A StringRequest with the app's timeout and retry setting, reading replies as UTF-8 when the
 * server names no charset.
 */
public class VolleyStringRequest extends StringRequest {

    public VolleyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // The timeout is in milliseconds. After each failed try, DefaultRetryPolicy grows the
        // timeout by the backoff multiplier until Constants.DEFAULT_MAX_RETRIES retries are used.
        setRetryPolicy(new DefaultRetryPolicy(Constants.NETWORK_SOCKET_TIMEOUT, Constants.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset takes the charset from the Content-Type header and falls back to
            // Constants.CHARSET when the header names none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, Constants.CHARSET));
        } catch (UnsupportedEncodingException e) {
            // When the named charset is unknown to the platform, the bytes are decoded with the
            // platform default.
            parsed = new String(response.data);
        }
        // parseCacheHeaders builds Volley's cache entry from the reply headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
