// Stand-in for constants of the PayU UPI SDK (com.payu.upisdk), whose served package lacks them.
// A small replacement written from PostDataGenerate's calls; it makes no outside call.
package com.payu.upisdk.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UpiConstant {

    /** The payment modes PostDataGenerate accepts. */
    public static final Set<String> PG_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "CC", "EMI", "CASH", "NB", "PAYU_MONEY", "upi", "SAMPAY", "INTENT", "TEZ", "PPINTENT")));

    /** The mandatory payment fields, in the order they are written to the post body. */
    public static final String[] PAYMENT_PARAMS_ARRAY = {
            "key", "txnid", "amount", "productinfo", "firstname", "email", "surl", "furl", "hash",
            "udf1", "udf2", "udf3", "udf4", "udf5"};
}
