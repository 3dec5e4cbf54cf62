/*
 * Builds a multipart/form-data body in memory and hands the raw reply to the listener. getBody
 * writes every text part from getParams, then every file part from getByteData, each introduced by
 * a boundary line, and then closes the body. A subclass supplies its parts by overriding those two
 * methods, which are read when Volley asks for the body.
 */
package cws.infotech.parkingkro.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import cws.infotech.parkingkro.Utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data request: the text parts come from getParams() and the file parts from
 * getByteData(), each named by its map key. The reply is handed over as the raw NetworkResponse.
 * Callers subclass it anonymously; its own fields stay private so they hide none of the caller's
 * names.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * getBodyContentType announces this same value, so the body and header always agree. It is
     * fixed once per request from the creation time.
     */
    private final String mBoundary = "parkingkro-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        setRetryPolicy(new DefaultRetryPolicy(Constants.MULTIPART_NETWORK_SOCKET_TIMEOUT, Constants.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The file parts, keyed by part name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returning null makes getBody write no file parts.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> textParts = getParams();
            if (textParts != null) {
                for (Map.Entry<String, String> entry : textParts.entrySet()) {
                    writeString(bos, "--" + mBoundary + "\r\n");
                    writeString(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                    writeString(bos, "Content-Type: text/plain; charset=" + Constants.CHARSET + "\r\n\r\n");
                    // A null value is sent as an empty part, not as the text null.
                    writeString(bos, (entry.getValue() != null ? entry.getValue() : "") + "\r\n");
                }
            }
            Map<String, DataPart> fileParts = getByteData();
            if (fileParts != null) {
                for (Map.Entry<String, DataPart> entry : fileParts.entrySet()) {
                    DataPart part = entry.getValue();
                    writeString(bos, "--" + mBoundary + "\r\n");
                    // Java string joining writes a null file name as the text null.
                    writeString(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"\r\n");
                    writeString(bos, "Content-Type: " + (part.getType() != null ? part.getType() : "application/octet-stream") + "\r\n\r\n");
                    if (part.getContent() != null) {
                        bos.write(part.getContent());
                    }
                    // This CRLF ends the part's bytes, so the next boundary starts on its own
                    // line.
                    writeString(bos, "\r\n");
                }
            }
            // The closing boundary has two trailing dashes. It is written even when both maps are
            // empty, making the body that single line.
            writeString(bos, "--" + mBoundary + "--\r\n");
        } catch (IOException e) {
            // On an IOException, the bytes written so far are still returned.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream bos, String text) throws IOException {
        // Headers and values all use Constants.CHARSET, the charset the text parts declare.
        bos.write(text.getBytes(Constants.CHARSET));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Any reply reaching this method counts as success, with cache headers parsed from it. The
        // caller reads the status and body itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and mime type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        /**
         * With this constructor all three fields stay null, so getBody writes an empty part named
         * null with the generic type.
         */
        public DataPart() {
        }

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
