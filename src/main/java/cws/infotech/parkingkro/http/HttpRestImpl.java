/*
 * Sends the app's HTTP calls through a shared Volley request queue and reports their outcomes to
 * one HttpResponseListener, tagged with the request tag or serviceKey. The request methods share
 * one flow: toast and hide progress when offline, stop when no listener is set, hide the soft
 * keyboard, join the base API URL to the endpoint, and show progress. They then either serve a
 * fresh Volley cache entry for that URL at once or queue a string, JSON or multipart request.
 * Network failures pass through handleError, which picks the message to report. The hideKeyBoard
 * field carries a choice from the public string POST methods into the private overload that reads
 * it.
 */
package cws.infotech.parkingkro.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import cws.infotech.parkingkro.R;
import cws.infotech.parkingkro.Utils.Constants;
import cws.infotech.parkingkro.Utils.NetworkUtil;
import cws.infotech.parkingkro.Utils.SelectedImage;
import cws.infotech.parkingkro.Utils.Utils;
import cws.infotech.parkingkro.config.MyApplication;
import cws.infotech.parkingkro.volley.CustomError;
import cws.infotech.parkingkro.volley.JsonRequest;
import cws.infotech.parkingkro.volley.VolleyErrorListener;
import cws.infotech.parkingkro.volley.VolleyStringRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one Context and one listener for its lifetime. Several calls may be in
 * flight at once, and the listener can tell their callbacks apart only by the tag passed with each
 * one.
 */
public class HttpRestImpl implements HttpRestApi {

    /**
     * Used for the offline toast, string resources and hiding the keyboard, where it is cast to
     * Activity. Network callbacks return without notifying the listener when it is null.
     */
    Context context;
    /**
     * Receives onSuccess, onError and showProgress for every request. When null, the offline
     * branch still shows its toast, but every request method returns before any URL is built or
     * anything is queued.
     */
    HttpResponseListener httpResponseListener;
    /**
     * Read only by the five-argument makeStringHttpRequest. Both public string POST entry points
     * write it immediately before calling that method, so each call acts on its own choice rather
     * than on the previous caller's.
     */
    boolean hideKeyBoard = true;

    /**
     * Stores both references as given, with no checks. A null listener makes every later request a
     * no-op apart from the offline toast.
     */
    public HttpRestImpl(Context context, HttpResponseListener httpResponseListener) {
        this.context = context;
        this.httpResponseListener = httpResponseListener;
    }

    /**
     * Always uses POST with a JSON body. On this path the keyboard is hidden unconditionally, and
     * a network reply is judged by its status field in makeJsonHttpRequest.
     */
    @Override
    public void makeJsonHttpPostRequest(String apiEndPoint, JSONObject jsonObject, String requestTag, boolean shouldCache) {
        makeJsonHttpRequest(Request.Method.POST, apiEndPoint, jsonObject, requestTag, shouldCache);
    }

    @Override
    public void makeStringHttpPostRequest(String apiEndPoint, Map<String, String> params, String requestTag, boolean shouldCache) {
        // Reset to true so that a false left by the six-argument overload does not carry into this
        // call.
        hideKeyBoard = true;
        makeStringHttpRequest(Request.Method.POST, apiEndPoint, params, requestTag, shouldCache);
    }

    @Override
    public void makeStringHttpPostRequest(String apiEndPoint, Map<String, String> params, String requestTag, boolean shouldCache, boolean hideKeyBoard) {
        // Stored on the instance rather than passed down, because the private overload reads the
        // field. With false, the keyboard stays open while the request is sent.
        this.hideKeyBoard = hideKeyBoard;
        makeStringHttpRequest(Request.Method.POST, apiEndPoint, params, requestTag, shouldCache);
    }

    /**
     * Despite the name, the method value is passed straight to Volley, so any Request.Method
     * constant works. This path overrides no getParams, unlike the params overload.
     */
    @Override
    public void makeHttpStringGetRequest(int method, String apiEndPoint, String requestTag, boolean shouldCache) {
        // Setting the flag has no effect on this path, because the four-argument overload hides
        // the keyboard unconditionally. It does leave the field true for later calls.
        this.hideKeyBoard = true;
        makeStringHttpRequest(method, apiEndPoint, requestTag, shouldCache);
    }

    @Override
    public void makeMultipartRequest(int method, String apiEndPoint, Map<String, String> params, String[] attachments, String requestTag, boolean shouldCache) {
        // Forwards the path strings to makeHttpMultipartRequest, which uploads each one as a
        // numbered provider_document part.
        makeHttpMultipartRequest(method, apiEndPoint, params, attachments, requestTag, false);
    }

    @Override
    public void makeMultipartRequest(int method, String apiEndPoint, Map<String, String> params, Bitmap[] attachments, Bitmap attachment, String requestTag, boolean shouldCache) {

    }

    @Override
    public void makeMultipartRequest(int method, String apiEndPoint, Map<String, String> params, Bitmap[] attachments, String requestTag, boolean shouldCache) {

    }

    @Override
    public void makeMultipartRequest(int method, String apiEndPoint, Map<String, String> params, SelectedImage attachment, String requestTag, boolean shouldCache) {

    }

    @Override
    public void makeMultipartRequest(int method, String apiEndPoint, Map<String, String> params, VolleyMultipartRequest.DataPart[] attachments, String requestTag, boolean shouldCache) {

    }

    private void httpMultiPartRequest() {
    }

    /**
     * Queues a string request without form parameters, or answers from the cache. On a cache hit,
     * onSuccess receives a JSONObject when the cached body parses and a String otherwise, while
     * the network path always passes the raw String. Listeners must therefore accept both types
     * for one tag.
     */
    private void makeStringHttpRequest(int method, String apiEndpoint, String requestTag, boolean shouldCache) {

        // The connectivity check comes first, so an offline call shows the toast even when no
        // listener is set; that branch guards its showProgress call with its own null check.
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, requestTag);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        // The keyboard is hidden before the try, so a ClassCastException from a non-Activity
        // Context escapes to the caller instead of being printed and swallowed.
        Utils.Companion.hideSoftKeyboard((Activity) context);

        try {


            //get full API EndPOint URl
            String url = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + apiEndpoint;
            // Logs the full URL only. printDebugString drops null or empty strings.
            printDebugString(url);

            // Progress is shown before the cache lookup, so on a cache hit it is both shown and
            // hidden within this same call, before the method returns.
            httpResponseListener.showProgress(true, requestTag);

            //Making Get Request using Volley library

            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            // The cache is keyed by the full URL alone, so calls that differ only in method or
            // body read the same entry. An entry still fresh is delivered at once and no network
            // request is queued; one that needs a refresh goes to the network below.
            Cache.Entry entry = cache.get(url);
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    // Cached bytes are always decoded as UTF-8. A cached array or plain text
                    // throws JSONException and is then handed over as the raw String, as the
                    // network path does.
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    printDebugString(requestTag + " === " + (responseObj != null ? responseObj.toString() : ""));
                    // On a parsed hit, onSuccess runs synchronously inside this call rather than
                    // later from the request queue.
                    httpResponseListener.onSuccess(responseObj, requestTag);
                    // This hide runs only when parsing succeeded. Together with the one after the
                    // try, a JSON hit hides progress twice, while a plain-text hit hides it once.
                    httpResponseListener.showProgress(false, requestTag);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), requestTag);
                } catch (UnsupportedEncodingException e) {
                    // utf-8 is a charset every Java runtime must support, so this branch is not
                    // expected to run. If it did, no onSuccess would be sent, but progress would
                    // still be hidden below.
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, requestTag);
            } else {
                // Built from the caller's method, the full URL, a success listener and a
                // VolleyErrorListener bound to the context. The reply string is handed on without
                // parsing.
                VolleyStringRequest stringRequest = new VolleyStringRequest(method, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // With a null response, only the tag and the separator are logged.
                                printDebugString(requestTag + " === " + (response != null ? response.toString() : ""));
                                // onSuccess runs before showProgress(false), so while the listener
                                // handles the body it still sees progress as shown.
                                httpResponseListener.onSuccess(response, requestTag);
                                httpResponseListener.showProgress(false, requestTag);

                            }

                        }, new VolleyErrorListener(context) {
                    @Override
                    public void handleVolleyError(VolleyError error, String message) {
                        // handleError already reports the error and hides progress when context
                        // and listener are set. The extra showProgress(false) here also runs when
                        // handleError returned early because context was null, so progress is
                        // still hidden in that case, without an error report.
                        handleError(error, message, requestTag);
                        httpResponseListener.showProgress(false, requestTag);
                    }
                });

                // This decides whether Volley stores the response, and a stored response is what
                // the cache lookup above returns on later calls to the same URL while it is fresh.
                stringRequest.setShouldCache(shouldCache);
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(stringRequest);
            }
        } catch (Exception ex) {
            // Any exception while building or queuing the request is printed and swallowed.
            // showProgress(true) may already have been sent, and the listener gets no onSuccess or
            // onError for it.
            ex.printStackTrace();
        }
    }

    /**
     * Same cache-or-network flow as the parameterless overload, but the request carries params
     * through getParams and the keyboard is hidden only when hideKeyBoard is set. The method comes
     * from the caller; both public entry points pass POST.
     */
    private void makeStringHttpRequest(int method, String apiEndPoint, final Map<String, String> params, final String requestTag, boolean shouldCache) {
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, requestTag);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        // The flag was written by the public entry point just before this call; both string POST
        // entry points set it first.
        if (hideKeyBoard) {
            Utils.Companion.hideSoftKeyboard((Activity) context);
        }

        try {
            //get full API EndPOint URl
            String url = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + apiEndPoint;
            // Params are logged through Map.toString, e.g. url === {id=7, page=2}. With null
            // params, only the URL and the separator are logged.
            printDebugString(url + " === " + (params != null ? params.toString() : ""));

            httpResponseListener.showProgress(true, requestTag);

            //Making request using Volley library

            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            // Unlike the parameterless overload, a parsed JSON hit here hides progress only once,
            // after the try.
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    printDebugString(requestTag + " === " + (responseObj != null ? responseObj.toString() : ""));
                    httpResponseListener.onSuccess(responseObj, requestTag);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), requestTag);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, requestTag);
            } else {
                VolleyStringRequest stringRequest = new VolleyStringRequest(method, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                printDebugString(requestTag + " === " + (response != null ? response.toString() : ""));
                                httpResponseListener.onSuccess(response, requestTag);
                                httpResponseListener.showProgress(false, requestTag);
                            }

                        }, new VolleyErrorListener(context) {
                    @Override
                    public void handleVolleyError(VolleyError error, String message) {
                        handleError(error, message, requestTag);
                        // As in the parameterless overload, progress is hidden again even after
                        // handleError has hidden it.
                        httpResponseListener.showProgress(false, requestTag);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // Volley builds the url-encoded form body for POST and PUT from this map.
                        // A null params argument is returned as an empty map, which yields no form
                        // body.
                        return params != null ? params : new HashMap<String, String>();
                    }
                };
                stringRequest.setShouldCache(shouldCache);
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(stringRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends jsonRequest as the body of a JsonRequest. Unlike the string paths, it treats a network
     * reply as success only when the reply's status field says so. A cached body skips that check
     * and goes to onSuccess as a JSONObject, or as a String if it does not parse.
     */
    private void makeJsonHttpRequest(int method, String apiEndpoint, final JSONObject jsonRequest, final String requestTag, boolean shouldCache) {
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, requestTag);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        // The keyboard is hidden unconditionally here; hideKeyBoard applies only to the string
        // POST path.
        Utils.Companion.hideSoftKeyboard((Activity) context);

        try {
            String apiUrl = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + apiEndpoint;

            // jsonRequest may be null. The log then shows only the URL and the separator, and the
            // null body is passed to JsonRequest as given.
            printDebugString(apiUrl + " === " + (jsonRequest != null ? jsonRequest.toString() : ""));
            httpResponseListener.showProgress(true, requestTag);

            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(apiUrl);
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    printDebugString(requestTag + " === " + (responseObj != null ? responseObj.toString() : ""));
                    httpResponseListener.onSuccess(responseObj, requestTag);
                    // As in the parameterless string call, a parsed hit hides progress here and
                    // again after the try.
                    httpResponseListener.showProgress(false, requestTag);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), requestTag);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, requestTag);
            } else {
                JsonRequest apiRequest = new JsonRequest(method, apiUrl, jsonRequest,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null context suppresses every callback, including
                                // showProgress(false).
                                if (context == null) {
                                    return;
                                }

                                if (httpResponseListener != null) {
                                    // optString returns an empty string for a missing key and
                                    // turns other value types into text, so a boolean true, the
                                    // text true, or the text success all count as success. For
                                    // example, {"status":"false","message":"Bad OTP","code":401}
                                    // goes to onError with CustomError(401, "Bad OTP"). A reply
                                    // with no status field also lands in onError.
                                    if (response.optString("status").equals("true") || response.optString("status").equals("success")) {
                                        httpResponseListener.onSuccess(response, requestTag);
                                        printDebugString(requestTag + " === " + (response != null ? response.toString() : ""));
                                    } else {
                                        String errMsg = response.optString("message");
                                        // optInt yields 0 when code is missing or not numeric, and
                                        // optString yields an empty message when message is
                                        // missing. The same text goes both into CustomError and
                                        // into the listener's message argument.
                                        httpResponseListener.onError(new CustomError(response.optInt("code"), errMsg), errMsg, requestTag);
                                    }
                                    // Progress is hidden for both outcomes, after the listener has
                                    // handled them.
                                    httpResponseListener.showProgress(false, requestTag);
                                }
                            }

                        }, new VolleyErrorListener(context) {
                    @Override
                    public void handleVolleyError(VolleyError error, String message) {
                        // handleError reports the error and hides progress. The lines after it
                        // only choose which text to log, in the same order handleError uses: the
                        // given message first, then the cause's message.
                        handleError(error, message, requestTag);
                        String causeMessage = "";
                        if (error.getCause() != null) {
                            causeMessage = error.getCause().getMessage();
                        }
                        if (!Utils.Companion.isNullOrEmpty(message)) {
                            printDebugString(message);
                        } else if (!Utils.Companion.isNullOrEmpty(causeMessage)) {
                            printDebugString(causeMessage);
                        } else {
                            // printDebugString ignores an empty string, so when neither text
                            // exists nothing is logged.
                            printDebugString("");
                        }
                    }
                });
                // Only this flag controls storage. A stored reply is later served from the cache
                // without the status check that the network path applies.
                apiRequest.setShouldCache(shouldCache);
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(apiRequest);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleAuthFailure(String message, VolleyError error, String tag) {
        if (httpResponseListener != null && context != null) {
            httpResponseListener.onError(error, message, tag);
            httpResponseListener.showProgress(false, tag);
        }
    }

    /**
     * Reports a failed request to the listener with the first non-empty text among the given
     * message and the cause's message, falling back to an empty string, and then hides progress.
     * For example, a null message with a cause whose message is timeout is reported as timeout.
     * Returns without any callback when context is null.
     */
    private void handleError(VolleyError error, String message, String tag) {
        try {
            if (context == null) {
                return;
            }

            // The context test repeats the early return above, so in practice this condition
            // depends on the listener alone.
            if (httpResponseListener != null && context != null) {
                String causeMessage = error.getCause() != null ? error.getCause().getMessage() : "";
                if (!Utils.Companion.isNullOrEmpty(message)) {
                    httpResponseListener.onError(error, message, tag);
                } else if (!Utils.Companion.isNullOrEmpty(causeMessage)) {
                    httpResponseListener.onError(error, causeMessage, tag);
                } else {
                    httpResponseListener.onError(error, "", tag);
                }
                httpResponseListener.showProgress(false, tag);
            }
        } catch (Exception ex) {
            // Exceptions thrown by the listener's onError or showProgress are caught here and
            // logged under the class name, instead of propagating out of the error callback.
            Log.e(HttpRestImpl.class.getName(), ex.getMessage());
        }
    }

    /**
     * Logs non-empty text at info level under one fixed tag. Null and empty inputs are dropped,
     * which callers rely on when they pass an empty fallback.
     */
    private void printDebugString(String result) {
        if (Utils.Companion.isNullOrEmpty(result)) {
            return;
        }
        Log.i("Debug String : === ", result);
    }


    /**
     * Uploads a list of bitmaps as numbered image parts alongside the form params. A network reply
     * is decoded with the charset from its headers and handed to onSuccess as a String.
     */
    public void makeAjumaHttpMultipartRequest(int method, String url,
                                              final Map<String, String> params, final ArrayList<Bitmap> attachments, final String attachment_param, final String serviceKey, boolean shouldCache) {
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, serviceKey);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        Utils.Companion.hideSoftKeyboard((Activity) context);

        try {

            // The url argument is an endpoint path joined to the base API URL, as in the other
            // methods, not a full address.
            String url_ = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + url;

            printDebugString(url_ + " === " + (params != null ? params.toString() + "" : ""));
            httpResponseListener.showProgress(true, serviceKey);
            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url_);
            // Same URL-only cache lookup as the other calls. A fresh hit skips the upload
            // entirely and hands the cached reply to onSuccess.
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    // Unlike the string and JSON paths, the cached body is not logged here.
                    httpResponseListener.onSuccess(responseObj, serviceKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), serviceKey);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, serviceKey);
            } else {
                // Built with plain Volley listeners rather than a VolleyErrorListener, so the
                // error text handed to handleError comes from error.getMessage(). The anonymous
                // subclass supplies the file parts and form fields.
                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(method, url_,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                // With a null context nothing is reported and progress is not
                                // hidden.
                                if (context == null) {
                                    return;
                                }
                                if (httpResponseListener != null) {
                                    // A null body skips onSuccess but still reaches
                                    // showProgress(false), so the listener sees the call end
                                    // without a result.
                                    if (response.data != null) {
                                        try {
                                            // Only the tag and the separator are logged; the
                                            // decoded body is not printed on this path.
                                            printDebugString(serviceKey + " === ");
                                            // HttpHeaderParser.parseCharset takes the charset
                                            // named in the Content-Type header and falls back to
                                            // ISO-8859-1 when none is named.
                                            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                            httpResponseListener.onSuccess(responseString, serviceKey);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    httpResponseListener.showProgress(false, serviceKey);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When error.getMessage() is null or empty, handleError falls back to the
                        // cause's message, and the debug print that follows logs nothing.
                        handleError(error, error.getMessage(), serviceKey);
                        printDebugString(error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, DataPart> getByteData() {
                        // This local map shadows the outer params argument inside this method. The
                        // form fields still come from getParams below.
                        Map<String, DataPart> params = new HashMap<String, DataPart>();

                        // attachments must be non-null because size() is read. An empty list
                        // yields an empty part map.
                        DataPart[] parts = new DataPart[attachments.size()];

                        for (int i = 0; i < attachments.size(); i++) {
                            byte[] bitmapBytes = Utils.Companion.getBitmapAsByteArray(attachments.get(i));
                            parts[i] = new DataPart("request_image.jpg", bitmapBytes, "image/jpeg");
                            // Fields are numbered from zero in list order. For example, two
                            // bitmaps give attached_image[0] and attached_image[1], both with file
                            // name request_image.jpg and declared type image/jpeg. The parts array
                            // only mirrors what goes into the map.
                            params.put("attached_image[" + i + "]", parts[i]);
                        }

                        // Logs the part count at error level, e.g. attached_image: 2 for two
                        // bitmaps.
                        Log.e("makeAjumaHttpMultipart", "attached_image: " + params.size());

                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        // Returns the caller's map as given, including null.
                        return params;
                    }
                };
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(multipartRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The reply is passed on as the raw NetworkResponse. The attachments go up as user_image[i]
     * and the documents, read from their paths, as provider_document[i].
     */
    public void makeHttpMultipartDocumentsRequest(int method, String url,
                                                  final Map<String, String> params, final VolleyMultipartRequest.DataPart[] attachments, final String serviceKey, String[] documents) {
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, serviceKey);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        Utils.Companion.hideSoftKeyboard((Activity) context);

        try {

            String url_ = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + url;

            printDebugString(url_ + " === " + (params != null ? params.toString() + "" : ""));
            httpResponseListener.showProgress(true, serviceKey);
            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url_);
            // This method takes no shouldCache argument, yet it still checks the cache for the URL
            // and, on a fresh hit, skips the upload.
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    httpResponseListener.onSuccess(responseObj, serviceKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), serviceKey);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, serviceKey);
            } else {
                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(method, url_,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                if (context == null) {
                                    return;
                                }
                                if (httpResponseListener != null) {
                                    // Unlike the other multipart methods, a reply with a null body
                                    // still reaches onSuccess, because the NetworkResponse object
                                    // is passed whole.
                                    httpResponseListener.onSuccess(response, serviceKey);
                                    printDebugString(serviceKey + " === " + (response != null ? response.toString() : ""));
                                    httpResponseListener.showProgress(false, serviceKey);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, error.getMessage(), serviceKey);
                        printDebugString(error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<String, DataPart>();

                        // attachments and documents must both be non-null arrays, since both
                        // lengths are read. The two loops use different key prefixes, so their
                        // indexes cannot collide. For example, one attachment and two paths give
                        // user_image[0], provider_document[0] and provider_document[1].
                        for (int i = 0; i < attachments.length; i++) {
                            params.put("user_image[" + i + "]", attachments[i]);
                        }
                        for (int i = 0; i < documents.length; i++) {
                            // Each path is turned into bytes by the String overload of
                            // getBitmapAsByteArray and sent with the file name profile_image.jpg,
                            // whatever the path's own name.
                            params.put("provider_document[" + i + "]", new DataPart("profile_image.jpg",
                                    Utils.Companion.getBitmapAsByteArray(documents[i]), "image/jpeg"));
                        }

                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(multipartRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Uploads file paths as numbered provider_document parts together with the form params, and
     * hands a decoded String reply to onSuccess. The public makeMultipartRequest overload for
     * String arrays lands here.
     */
    public void makeHttpMultipartRequest(int method, String url,
                                         final Map<String, String> params, final String[] attachments, final String serviceKey, boolean shouldCache) {
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, serviceKey);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        Utils.Companion.hideSoftKeyboard((Activity) context);

        try {

            String url_ = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + url;

            printDebugString(url_ + " === " + (params != null ? params.toString() + "" : ""));
            httpResponseListener.showProgress(true, serviceKey);
            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url_);
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    httpResponseListener.onSuccess(responseObj, serviceKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), serviceKey);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, serviceKey);
            } else {
                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(method, url_,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                if (context == null) {
                                    return;
                                }
                                if (httpResponseListener != null) {
                                    if (response.data != null) {
                                        try {
                                            // Decoded with the header charset, as in the other
                                            // multipart replies, and handed on before it is
                                            // logged.
                                            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                            httpResponseListener.onSuccess(responseString, serviceKey);
                                            printDebugString(serviceKey + " === " + (responseString != null ? responseString.toString() : ""));

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    httpResponseListener.showProgress(false, serviceKey);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, error.getMessage(), serviceKey);
                        printDebugString(error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<String, DataPart>();

                        DataPart[] parts = new DataPart[attachments.length];

                        // Each path becomes provider_document[i] with file name profile_image.jpg.
                        // For example, paths a and b give provider_document[0] and
                        // provider_document[1]. A null array throws when its length is read.
                        for (int i = 0; i < attachments.length; i++) {
                            byte[] bitmapBytes = Utils.Companion.getBitmapAsByteArray(attachments[i]);
                            parts[i] = new DataPart("profile_image.jpg", bitmapBytes, "image/jpeg");
                            params.put("provider_document[" + i + "]", parts[i]);
                        }

                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(multipartRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uploads a single bitmap under a field name chosen by the caller, along with the form params,
     * and hands the decoded String reply to onSuccess.
     */
    public void makeHttpProfileMultipartRequest(int method, final String url,
                                                final Map<String, String> params, final Bitmap attachment, final String serviceKey, boolean shouldCache, final String attached_image) {
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, serviceKey);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        Utils.Companion.hideSoftKeyboard((Activity) context);

        try {

            String url_ = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + url;

            printDebugString(url_ + " === " + (params != null ? params.toString() + "" : ""));
            httpResponseListener.showProgress(true, serviceKey);
            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url_);
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    httpResponseListener.onSuccess(responseObj, serviceKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), serviceKey);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, serviceKey);
            } else {
                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(method, url_,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                if (context == null) {
                                    return;
                                }
                                if (httpResponseListener != null) {
                                    if (response.data != null) {
                                        try {

                                            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                            printDebugString(serviceKey + " === " + (responseString != null ? responseString.toString() : ""));
                                            httpResponseListener.onSuccess(responseString, serviceKey);

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    httpResponseListener.showProgress(false, serviceKey);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, error.getMessage(), serviceKey);
                        printDebugString(error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<String, DataPart>();

                        DataPart part = new DataPart();

                        byte[] bitmapBytes = Utils.Companion.getBitmapAsByteArray(attachment);
                        // The field name doubles as the file stem: attached_image cover gives
                        // field cover with file cover.jpg.
                        part = new DataPart(attached_image + ".jpg", bitmapBytes, "image/jpeg");

                        Log.e("getByteData", "makeHttpProfileMultipartRequest: " + part.getFileName() + " :, " + part);

                        // A null attached_image would make the map key null and the file name
                        // null.jpg.
                        params.put(attached_image, part);

                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(multipartRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uploads one bitmap whose form field is picked from serviceKey, which is also the tag
     * reported to the listener.
     */
    public void makeHttpProfileMultipartRequest(int method, final String url,
                                                final Map<String, String> params, final Bitmap attachment, final String serviceKey, boolean shouldCache) {
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, serviceKey);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        Utils.Companion.hideSoftKeyboard((Activity) context);

        try {

            String url_ = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + url;

            printDebugString(url_ + " === " + (params != null ? params.toString() + "" : ""));
            httpResponseListener.showProgress(true, serviceKey);
            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url_);
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    httpResponseListener.onSuccess(responseObj, serviceKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), serviceKey);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, serviceKey);
            } else {
                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(method, url_,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                if (context == null) {
                                    return;
                                }
                                if (httpResponseListener != null) {
                                    if (response.data != null) {
                                        try {

                                            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                            printDebugString(serviceKey + " === " + (responseString != null ? responseString.toString() : ""));
                                            httpResponseListener.onSuccess(responseString, serviceKey);

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    httpResponseListener.showProgress(false, serviceKey);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, error.getMessage(), serviceKey);
                        printDebugString(error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<String, DataPart>();

                        DataPart part = new DataPart();

                        byte[] bitmapBytes = Utils.Companion.getBitmapAsByteArray(attachment);
                        // Every serviceKey uses the fixed file name profile_image.jpg; only the
                        // field name varies.
                        part = new DataPart("profile_image.jpg", bitmapBytes, "image/jpeg");

                        Log.e("getByteData", "makeHttpProfileMultipartRequest: " + part.getFileName() + " :, " + part);

                        // equalsIgnoreCase makes the match case-insensitive, and serviceKey must
                        // be non-null here. The profile keys send the image as profile_image and
                        // the listing keys as attached_image. Any other key sends no part at all,
                        // although the bitmap has already been converted.
                        if (serviceKey.equalsIgnoreCase("/update_profile/") || serviceKey.equalsIgnoreCase(Constants.API_Provider_Profile_Update)) {
                            params.put("profile_image", part);
                        } else if (serviceKey.equalsIgnoreCase("/list_kro/") || serviceKey.equalsIgnoreCase("/update_parking/")) {
                            params.put("attached_image", part);
                        }

                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(multipartRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Three-bitmap variant: all three images are converted up front, and serviceKey decides which
     * of them are sent.
     */
    public void makeHttpProfileMultipartRequest(int method, final String url,
                                                final Map<String, String> params, final Bitmap profileImage, final Bitmap documentImage, final Bitmap panCardImage, final String serviceKey, boolean shouldCache) {
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, serviceKey);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        Utils.Companion.hideSoftKeyboard((Activity) context);

        try {

            String url_ = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + url;

            printDebugString(url_ + " === " + (params != null ? params.toString() + "" : ""));
            httpResponseListener.showProgress(true, serviceKey);
            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url_);
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    httpResponseListener.onSuccess(responseObj, serviceKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), serviceKey);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, serviceKey);
            } else {
                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(method, url_,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                if (context == null) {
                                    return;
                                }
                                if (httpResponseListener != null) {
                                    if (response.data != null) {
                                        try {

                                            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                            printDebugString(serviceKey + " === " + (responseString != null ? responseString.toString() : ""));
                                            httpResponseListener.onSuccess(responseString, serviceKey);

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    httpResponseListener.showProgress(false, serviceKey);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, error.getMessage(), serviceKey);
                        printDebugString(error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<String, DataPart>();

                        DataPart profilePart = new DataPart();
                        DataPart documentPart = new DataPart();
                        DataPart panCardPart = new DataPart();

                        byte[] profileBytes = Utils.Companion.getBitmapAsByteArray(profileImage);
                        byte[] documentBytes = Utils.Companion.getBitmapAsByteArray(documentImage);
                        byte[] panCardBytes = Utils.Companion.getBitmapAsByteArray(panCardImage);
                        profilePart = new DataPart("profile_image.jpg", profileBytes, "image/jpeg");
                        documentPart = new DataPart("document_image.jpg", documentBytes, "image/jpeg");
                        panCardPart = new DataPart("pancard_image.jpg", panCardBytes, "image/jpeg");
                        // The log line covers the profile and document parts only; the pan card
                        // part is not printed.
                        Log.e("getByteData", "makeHttpProfileMultipartRequest: " + profilePart.getFileName() + " :, " + profilePart + documentPart.getFileName() + " :, " + documentPart);

                        // Only the provider update key sends all three parts: profile_image,
                        // gov_id_image and pan_card_image. The listing keys send profileImage
                        // alone as attached_image. Any other key, including /update_profile/,
                        // sends none.
                        if (serviceKey.equalsIgnoreCase(Constants.API_Provider_Profile_Update)) {
                            params.put("profile_image", profilePart);
                            params.put("gov_id_image", documentPart);
                            params.put("pan_card_image", panCardPart);
                        } else if (serviceKey.equalsIgnoreCase("/list_kro/") || serviceKey.equalsIgnoreCase("/update_parking/")) {
                            params.put("attached_image", profilePart);
                        }

                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(multipartRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two-bitmap variant for the provider update: the two flags decide which form fields the two
     * images fill.
     */
    public void makeHttpProfileMultipartRequest(int method, final String url,
                                                final Map<String, String> params, final Bitmap profileImage, final Bitmap secondImage, final String serviceKey, boolean shouldCache, final boolean IsProfileClick, final boolean IsPanCardClick) {
        if (!NetworkUtil.isConnected()) {
            Utils.Companion.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, serviceKey);
            }
            return;
        }
        if (httpResponseListener == null) {
            return;
        }
        Utils.Companion.hideSoftKeyboard((Activity) context);

        try {

            String url_ = MyApplication.Companion.getApplicationInstance().getBaseAPIUrl() + url;

            printDebugString(url_ + " === " + (params != null ? params.toString() + "" : ""));
            httpResponseListener.showProgress(true, serviceKey);
            Cache cache = MyApplication.Companion.getApplicationInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url_);
            if (entry != null && !entry.refreshNeeded()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject responseObj = new JSONObject(data);
                    httpResponseListener.onSuccess(responseObj, serviceKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponseListener.onSuccess(new String(entry.data, StandardCharsets.UTF_8), serviceKey);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpResponseListener.showProgress(false, serviceKey);
            } else {
                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(method, url_,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                if (context == null) {
                                    return;
                                }
                                if (httpResponseListener != null) {
                                    if (response.data != null) {
                                        try {

                                            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                            printDebugString(serviceKey + " === " + (responseString != null ? responseString.toString() : ""));
                                            httpResponseListener.onSuccess(responseString, serviceKey);

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    httpResponseListener.showProgress(false, serviceKey);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, error.getMessage(), serviceKey);
                        printDebugString(error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<String, DataPart>();

                        DataPart part1 = new DataPart();
                        DataPart part2 = new DataPart();

                        // Both bitmaps are converted before the key check, so a serviceKey that
                        // does not match still pays for the conversion yet sends no parts.
                        byte[] bitmapBytes = Utils.Companion.getBitmapAsByteArray(profileImage);
                        byte[] bitmapBytes1 = Utils.Companion.getBitmapAsByteArray(secondImage);
                        // With any other serviceKey the map stays empty and only the form params
                        // go up.
                        if (serviceKey.equalsIgnoreCase(Constants.API_Provider_Profile_Update)) {
                            // IsProfileClick is tested first, so this branch wins when both flags
                            // are true. Here profileImage fills gov_id_image as
                            // document_image.jpg, and secondImage fills profile_image.
                            if (IsProfileClick) {
                                part1 = new DataPart("document_image.jpg", bitmapBytes, "image/jpeg");
                                part2 = new DataPart("profile_image.jpg", bitmapBytes1, "image/jpeg");
                                // The log prints part1 twice; part2 is not logged.
                                Log.e("getByteData", "makeHttpProfileMultipartRequest: " + part1.getFileName() + " :, " + part1 + part1.getFileName() + " :, " + part1);
                                params.put("gov_id_image", part1);
                                params.put("profile_image", part2);
                            } else if (IsPanCardClick) {
                                part1 = new DataPart("pancard_image.jpg", bitmapBytes, "image/jpeg");
                                part2 = new DataPart("profile_image.jpg", bitmapBytes1, "image/jpeg");
                                Log.e("getByteData", "makeHttpProfileMultipartRequest: " + part1.getFileName() + " :, " + part1 + part1.getFileName() + " :, " + part1);
                                params.put("pan_card_image", part1);

                                params.put("profile_image", part2);
                            } else {
                                part1 = new DataPart("document_image.jpg", bitmapBytes, "image/jpeg");
                                part2 = new DataPart("pancard_image.jpg", bitmapBytes1, "image/jpeg");
                                Log.e("getByteData", "makeHttpProfileMultipartRequest: " + part1.getFileName() + " :, " + part1 + part1.getFileName() + " :, " + part1);
                                params.put("gov_id_image", part1);
                                params.put("pan_card_image", part2);
                            }
                        }

                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        // Returns the caller's map as given, including null, as in the other
                        // multipart methods.
                        return params;
                    }
                };
                MyApplication.Companion.getApplicationInstance().addToRequestQueue(multipartRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
