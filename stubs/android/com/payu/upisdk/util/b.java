// Stand-in for helpers of the PayU UPI SDK (com.payu.upisdk), whose served package lacks them.
// A small replacement written from PostDataGenerate's calls; it makes no outside call.
package com.payu.upisdk.util;

import android.content.Context;
import android.provider.Settings;

import com.payu.upisdk.generatepostdata.PostDataUpiSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class b {

    /** Code of a result for a missing or invalid parameter. */
    public static final int ERROR_CODE = 5001;
    public static final String ERROR = "ERROR";

    /** An error result carrying the message. */
    public static PostDataUpiSdk e(String message) {
        return new PostDataUpiSdk(ERROR_CODE, ERROR, message);
    }

    /** One post body field: "key=value&", the value URL-encoded. */
    public static String c(String key, String value) {
        try {
            return key + "=" + URLEncoder.encode(value != null ? value : "", "UTF-8") + "&";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's udid: its ANDROID_ID. */
    public static String a(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** The imei field: no device identifier is read, a placeholder is sent. */
    public static String b(Context context) {
        return "default";
    }

    /** An error result with the given code. */
    public static PostDataUpiSdk a(int code, String message) {
        return new PostDataUpiSdk(code, ERROR, message);
    }

    public static PostDataUpiSdk a(int code, String status, String result) {
        return new PostDataUpiSdk(code, status, result);
    }

    /** The post body without its trailing '&'. */
    public static String d(String postData) {
        if (postData != null && postData.endsWith("&")) {
            return postData.substring(0, postData.length() - 1);
        }
        return postData;
    }
}
