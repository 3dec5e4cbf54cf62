/*
 * Declares the operations for issuing requests: form-style string POSTs, JSON POSTs, a string
 * request by method, and several multipart uploads whose overloads differ only in how attachments
 * are supplied. Attachments can be bitmap arrays, string lists, prebuilt data parts or one
 * selected image. Every method takes a reqId and a shouldCache flag and returns nothing, so
 * results must be delivered some other way.
 */
package cws.infotech.parkingkro.http;

import android.graphics.Bitmap;

import cws.infotech.parkingkro.Utils.SelectedImage;

import java.util.Map;

import org.json.JSONObject;

public interface HttpRestApi {

    void makeStringHttpPostRequest(String url, Map<String, String> params, String reqId,
                                   boolean shouldCache);

    void makeStringHttpPostRequest(String url, Map<String, String> params, String reqId,
                                   boolean shouldCache, boolean hideKeyBoard);
    void makeJsonHttpPostRequest(String url, JSONObject json, String reqId, boolean shouldCache);

    /**
     * The caller passes the HTTP method int itself, even though the name mentions GET.
     */
    void makeHttpStringGetRequest(int method, String url, String reqId, boolean shouldCache);
    /**
     * This is the only overload that carries a separate main bitmap next to the media array.
     */
    void makeMultipartRequest(int method, String url, Map<String, String> params, Bitmap[] media, Bitmap mainMediaFile, String reqId,
                              boolean shouldCache);

    void makeMultipartRequest(int method, String url, Map<String, String> params, Bitmap[] imageList, String reqId,
                              boolean shouldCache);

    /**
     * pdfList is passed as strings, not as bitmaps or byte parts.
     */
    void makeMultipartRequest(int method, String url, Map<String, String> params, String[] pdfList, String reqId,
                              boolean shouldCache);

    void makeMultipartRequest(int method, String url, Map<String, String> params, VolleyMultipartRequest.DataPart[] mediaList, String reqId,
                              boolean shouldCache);

    void makeMultipartRequest(int method, String url, Map<String, String> params, SelectedImage media, String reqId,
                              boolean shouldCache);
}
