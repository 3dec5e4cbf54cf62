/*
 * Validates merchant payment parameters and flattens them into one post-data string for a chosen
 * payment mode. A PostDataBuilder collects a Context, a PaymentParamsUpiSdk and the mode string,
 * and build() hands them to the private constructor without checking them. getPaymentPostParams
 * then appends device fields, walks UpiConstant.PAYMENT_PARAMS_ARRAY for the mandatory fields,
 * adds any non-null optional fields, and finishes with mode-specific fields. The first missing or
 * malformed value ends the run with a message in place of post data. toString repeats the whole
 * run each time it is called.
 */
package com.payu.upisdk.generatepostdata;

import android.content.Context;
import android.text.TextUtils;

import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostDataGenerate {

    /**
     * Set once by the constructor and never reassigned; getPaymentPostParams reads them again on
     * every call.
     */
    private Context context;
    private PaymentParamsUpiSdk paymentParams;
    private String paymentMode;

    /**
     * Copies the builder's values as they are, so a setter that was never called leaves its field
     * null, and nothing is checked until getPaymentPostParams runs.
     */
    private PostDataGenerate(PostDataBuilder builder) {
        this.paymentParams = builder.paymentParams;
        this.context = builder.context;
        this.paymentMode = builder.paymentMode;
    }

    public static class PostDataBuilder {

        private PaymentParamsUpiSdk paymentParams;
        private String paymentMode;
        private Context context;

        /**
         * The Context is the only value required up front; it is later handed to the helpers whose
         * results fill udid and imei.
         */
        public PostDataBuilder(Context context) {
            this.context = context;
        }

        public PostDataBuilder setPaymentParamUpiSdk(PaymentParamsUpiSdk paymentParams) {
            this.paymentParams = paymentParams;
            return this;
        }

        public PostDataBuilder setPaymentMode(String paymentMode) {
            this.paymentMode = paymentMode;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so the builder can be
         * changed and built again for another mode.
         */
        public PostDataGenerate build() {
            return new PostDataGenerate(this);
        }
    }

    /**
     * @return string [post data appended]
     */
    @Override
    public String toString() {
        // Runs getPaymentPostParams afresh, so every call repeats all checks and appends, and
        // returns getResult of whichever outcome that run produced.
        return getPaymentPostParams().getResult();
    }

    /**
     * Builds the post data for the selected payment mode, or an error result.
     */
    public PostDataUpiSdk getPaymentPostParams() {
        // A new buffer per call keeps calls independent; the order of the appends below is the
        // order of the fields in the output.
        StringBuffer postParamsBuffer = new StringBuffer();

        // Modes outside UpiConstant.PG_SET stop here before any parameter is read, so the final
        // switch only ever sees listed modes.
        if (!UpiConstant.PG_SET.contains(paymentMode) || TextUtils.isEmpty(paymentMode)) {
            return b.e("Invalid pg!, pg should be any one of CC, EMI, CASH, NB, PAYU_MONEY");
        }

        // Device fields come first and are added for every accepted mode; device_type is the fixed
        // text 1.
        postParamsBuffer.append(b.c("device_type", "1"));
        postParamsBuffer.append(b.c("udid", b.a(context)));
        postParamsBuffer.append(b.c("imei", b.b(context)));

        // The array sets both the order of the mandatory fields in the output and which missing
        // field is reported first; names in it that have no case here are skipped.
        for (int i = 0; i < UpiConstant.PAYMENT_PARAMS_ARRAY.length; i++) {
            switch (UpiConstant.PAYMENT_PARAMS_ARRAY[i]) {
                case "key":
                    // key, txnid, productinfo and hash must be non-null and non-empty, while
                    // firstname, email and the udf fields only need to be non-null, so an empty
                    // string passes for them.
                    if (this.paymentParams.getKey() != null && this.paymentParams.getKey().length() > 0) {
                        postParamsBuffer.append(b.c("key", this.paymentParams.getKey()));
                    } else {
                        return b.e("Mandatory param key is missing");
                    }
                    break;

                case "txnid":
                    if (this.paymentParams.getTxnId() != null && this.paymentParams.getTxnId().length() > 0) {
                        postParamsBuffer.append(b.c("txnid", this.paymentParams.getTxnId()));
                    } else {
                        return b.e("Mandatory param txnid is missing");
                    }
                    break;

                case "amount":
                    // The parsed number is only a check and is never used: the caller's original
                    // text is appended, so 5.00 is sent as 5.00 and not as 5.0.
                    Double amount = 0.0;
                    try {
                        // Double.parseDouble throws NumberFormatException for text such as abc
                        // (code 5002) and NullPointerException for a null amount (code 5003); it
                        // ignores surrounding spaces, so " 5.00 " passes and is appended with its
                        // spaces.
                        amount = this.paymentParams != null ? Double.parseDouble(this.paymentParams.getAmount()) : 0.0;
                    } catch (NumberFormatException e) {
                        return b.a(5002, " Amount should be a Double value " +
                                "example 5.00");
                    } catch (NullPointerException e) {
                        return b.a(5003, " Amount should be a Double value " +
                                "example 5.00");
                    }
                    postParamsBuffer.append(b.c("amount", this.paymentParams.getAmount()));
                    break;

                case "productinfo":
                    if (this.paymentParams.getProductInfo() != null && this.paymentParams.getProductInfo().length() > 0) {
                        postParamsBuffer.append(b.c("productinfo", this.paymentParams.getProductInfo()));
                    } else {
                        return b.e("Mandatory param product info is missing");
                    }
                    break;

                case "firstname":
                    if (this.paymentParams.getFirstName() != null) {
                        postParamsBuffer.append(b.c("firstname", this.paymentParams.getFirstName()));
                    } else {
                        return b.e("Mandatory param firstname is missing");
                    }
                    break;

                case "email":
                    if (this.paymentParams.getEmail() != null) {
                        postParamsBuffer.append(b.c("email", this.paymentParams.getEmail()));
                    } else {
                        return b.e("Mandatory param email is missing");
                    }
                    break;

                case "surl":
                    if (this.paymentParams.getSurl() != null && this.paymentParams.getSurl().length() > 0) {
                        try {
                            postParamsBuffer.append("surl=").append(URLEncoder.encode(this.paymentParams.getSurl(), "UTF-8")).append("&");
                        } catch (UnsupportedEncodingException e) {
                            return b.a(5004, "surl should be something like https://www.payu.in/txnstatus");
                        }
                    } else {
                        return b.e("Mandatory param surl is missing");
                    }
                    break;

                case "furl":
                    if (this.paymentParams.getFurl() != null && this.paymentParams.getFurl().length() > 0) {
                        try {
                            postParamsBuffer.append("furl=").append(URLEncoder.encode(this.paymentParams.getFurl(), "UTF-8")).append("&");
                        } catch (UnsupportedEncodingException e) {
                            return b.a(5004, "furl should be something like https://www.payu.in/txnstatus");
                        }
                    } else {
                        return b.e("Mandatory param furl is missing");
                    }
                    break;

                case "hash":
                    if (this.paymentParams.getHash() != null && this.paymentParams.getHash().length() > 0) {
                        postParamsBuffer.append(b.c("hash", this.paymentParams.getHash()));
                    } else {
                        return b.e("Mandatory param hash is missing");
                    }
                    break;

                case "udf1":
                    // Each of the five udf fields must be non-null even when unused; an empty
                    // string is accepted for a blank one.
                    if (this.paymentParams.getUdf1() != null) {
                        postParamsBuffer.append(b.c("udf1", this.paymentParams.getUdf1()));
                    } else {
                        return b.e("UDF1 should not be null, it can be empty or string");
                    }
                    break;

                case "udf2":
                    if (this.paymentParams.getUdf2() != null) {
                        postParamsBuffer.append(b.c("udf2", this.paymentParams.getUdf2()));
                    } else {
                        return b.e("UDF2 should not be null, it can be empty or string");
                    }
                    break;

                case "udf3":
                    if (this.paymentParams.getUdf3() != null) {
                        postParamsBuffer.append(b.c("udf3", this.paymentParams.getUdf3()));
                    } else {
                        return b.e("UDF3 should not be null, it can be empty or string");
                    }
                    break;

                case "udf4":
                    if (this.paymentParams.getUdf4() != null) {
                        postParamsBuffer.append(b.c("udf4", this.paymentParams.getUdf4()));
                    } else {
                        return b.e("UDF4 should not be null, it can be empty or string");
                    }
                    break;

                case "udf5":
                    if (this.paymentParams.getUdf5() != null) {
                        postParamsBuffer.append(b.c("udf5", this.paymentParams.getUdf5()));
                    } else {
                        return b.e("UDF5 should not be null, it can be empty or string");
                    }
                    break;
            }
        }

        // From here on, fields are optional and appended only when non-null; an empty string is
        // still appended, while null leaves the key out entirely.
        if (this.paymentParams.getPhone() != null) {
            postParamsBuffer.append(b.c("phone", this.paymentParams.getPhone()));
        }

        postParamsBuffer.append(this.paymentParams.getOfferKey() != null ?
                b.c("offer_key", this.paymentParams.getOfferKey()) : "");

        postParamsBuffer.append(this.paymentParams.getLastName() != null ?
                b.c("lastname", this.paymentParams.getLastName()) : "");

        postParamsBuffer.append(this.paymentParams.getAddress1() != null ?
                b.c("address1", this.paymentParams.getAddress1()) : "");

        postParamsBuffer.append(this.paymentParams.getAddress2() != null ?
                b.c("address2", this.paymentParams.getAddress2()) : "");

        postParamsBuffer.append(this.paymentParams.getCity() != null ?
                b.c("city", this.paymentParams.getCity()) : "");

        postParamsBuffer.append(this.paymentParams.getState() != null ?
                b.c("state", this.paymentParams.getState()) : "");

        postParamsBuffer.append(this.paymentParams.getCountry() != null ?
                b.c("country", this.paymentParams.getCountry()) : "");

        postParamsBuffer.append(this.paymentParams.getZipCode() != null ?
                b.c("zipcode", this.paymentParams.getZipCode()) : "");

        postParamsBuffer.append(this.paymentParams.getCodUrl() != null ?
                b.c("codurl", this.paymentParams.getCodUrl()) : "");

        postParamsBuffer.append(this.paymentParams.getDropCategory() != null ?
                b.c("drop_category", this.paymentParams.getDropCategory()) : "");

        postParamsBuffer.append(this.paymentParams.getEnforcePayMethod() != null ?
                b.c("enforce_paymethod", this.paymentParams.getEnforcePayMethod()) : "");

        postParamsBuffer.append(this.paymentParams.getCustomNote() != null ?
                b.c("custom_note", this.paymentParams.getCustomNote()) : "");

        postParamsBuffer.append(this.paymentParams.getNoteCategory() != null ?
                b.c("note_category", this.paymentParams.getNoteCategory()) : "");

        postParamsBuffer.append(this.paymentParams.getShippingFirstName() != null ?
                b.c("shipping_firstname", this.paymentParams.getShippingFirstName()) : "");

        postParamsBuffer.append(this.paymentParams.getShippingLastName() != null ?
                b.c("shipping_lastname", this.paymentParams.getShippingLastName()) : "");

        postParamsBuffer.append(this.paymentParams.getShippingAddress1() != null ?
                b.c("shipping_address1", this.paymentParams.getShippingAddress1()) : "");

        postParamsBuffer.append(this.paymentParams.getShippingAddress2() != null ?
                b.c("shipping_address2", this.paymentParams.getShippingAddress2()) : "");

        postParamsBuffer.append(this.paymentParams.getShippingCity() != null ?
                b.c("shipping_city", this.paymentParams.getShippingCity()) : "");

        postParamsBuffer.append(this.paymentParams.getShippingState() != null ?
                b.c("shipping_state", this.paymentParams.getShippingState()) : "");

        postParamsBuffer.append(this.paymentParams.getShippingCounty() != null ?
                b.c("shipping_county", this.paymentParams.getShippingCounty()) : "");

        postParamsBuffer.append(this.paymentParams.getShippingZipCode() != null ?
                b.c("shipping_zipcode", this.paymentParams.getShippingZipCode()) : "");

        postParamsBuffer.append(this.paymentParams.getShippingPhone() != null ?
                b.c("shipping_phone", this.paymentParams.getShippingPhone()) : "");


        // Mode-specific fields go last and every case returns, so nothing runs after this switch.
        // Each success uses code 0 and SUCCESS; upi, INTENT, TEZ and PPINTENT pass the buffer
        // through b.d first, while SAMPAY and the default branch hand over the raw buffer text.
        switch (paymentMode) {
            case "upi":
                /** Upi Post Params Generation Here! */
                {
                    // Only the upi mode requires a VPA; all four checks report code 5022, and the
                    // length checks use the trimmed value.
                    if (this.paymentParams.getVpa() == null){
                        return b.a(5022, "virtual address is null");
                    }
                    if (this.paymentParams.getVpa().trim().length() == 0){
                        return b.a(5022,"virtual address is empty");
                    }
                    // A trimmed length of exactly 50 passes; 51 is rejected.
                    if (this.paymentParams.getVpa().trim().length() > 50){
                        return b.a(5022,"virtual address length should be less then 50 charaters");
                    }
                    // matches() must cover the whole trimmed string, so at least one character is
                    // needed on each side of an @: name@bank passes, while @bank, name@ and
                    // namebank fail.
                    Pattern testPattern = Pattern.compile(".+@.+");
                    Matcher matcher = testPattern.matcher(this.paymentParams.getVpa().trim());

                    if(!matcher.matches()){
                        return  b.a(5022,"INVALID VPA");
                    }

                    postParamsBuffer.append(b.c("bankcode", "upi".toLowerCase()));
                    postParamsBuffer.append(b.c("pg", "upi"));
                    if (!TextUtils.isEmpty(this.paymentParams.getVpa())) {
                        // The trimmed VPA is sent, so " name@bank " goes out as name@bank.
                        postParamsBuffer.append(b.c("vpa", this.paymentParams.getVpa().trim()));
                    }
                    return b.a(0, "SUCCESS", b.d(postParamsBuffer.toString()));
                }
            case "SAMPAY":
                // Only null is rejected here, so empty credentials still pass.
                if (this.paymentParams.getUserCredentials() != null) {
                    postParamsBuffer.append(b.c("user_credentials", this.paymentParams.getUserCredentials()));
                } else {
                    return b.e(" Card can not be stored!, user_credentials is missing!");
                }
                // bankcode is the lowercased mode, sampay, while pg keeps the upper-case SAMPAY.
                postParamsBuffer.append(b.c("bankcode", "SAMPAY".toLowerCase()));
                postParamsBuffer.append(b.c("pg", "SAMPAY"));
                return b.a(0, "SUCCESS", postParamsBuffer.toString());
            case "INTENT":
                // INTENT sends no VPA at all and reports pg as upi.
                postParamsBuffer.append(b.c("bankcode", "INTENT"));
                postParamsBuffer.append(b.c("pg", "upi"));
                return b.a(0, "SUCCESS", b.d(postParamsBuffer.toString()));
            case "TEZ":
                postParamsBuffer.append(b.c("bankcode", "TEZ"));
                postParamsBuffer.append(b.c("pg", "upi"));
                // TEZ treats the VPA as optional and skips the upi checks; isEmpty tests the
                // untrimmed value, so a VPA of only spaces is still appended, trimmed to nothing.
                if (!TextUtils.isEmpty(this.paymentParams.getVpa())) {
                    postParamsBuffer.append(b.c("vpa", this.paymentParams.getVpa().trim()));
                }
                return b.a(0, "SUCCESS", b.d(postParamsBuffer.toString()));
            case "PPINTENT": {
                postParamsBuffer.append(b.c("bankcode", "PPINTENT"));
                // PPINTENT is reported under pg CASH rather than upi.
                postParamsBuffer.append(b.c("pg", "CASH"));
                return b.a(0, "SUCCESS", b.d(postParamsBuffer.toString()));
            }
            default:
                // PG_SET modes without a case of their own get only the device, mandatory and
                // optional fields.
                return b.a(0, "SUCCESS", postParamsBuffer.toString());
        }
    }
}
