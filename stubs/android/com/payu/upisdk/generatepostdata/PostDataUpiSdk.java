// Stand-in for a result type of the PayU UPI SDK (com.payu.upisdk), whose served package lacks it.
// A small replacement written from PostDataGenerate's calls; it makes no outside call.
package com.payu.upisdk.generatepostdata;

public class PostDataUpiSdk {

    private final int code;
    private final String status;
    private final String result;

    public PostDataUpiSdk(int code, String status, String result) {
        this.code = code;
        this.status = status;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    /** The post body on success, the error message otherwise. */
    public String getResult() {
        return result;
    }
}
