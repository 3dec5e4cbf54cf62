// Stand-in for the PayUmoney payment SDK (com.payumoney), which cannot be had here; a billing
// stand-in that makes no outside call. startPayUMoneyFlow opens the stand-in payment screen
// PayUmoneyActivity for a result, which answers every payment as not paid.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.payumoney.core.PayUmoneySdkInitializer.PaymentParam;
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity;

public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";
    public static final String EXTRA_PARAMS = "payment_params";
    public static final String EXTRA_MERCHANT_HASH = "merchant_hash";
    public static final String EXTRA_THEME = "theme";
    public static final String EXTRA_OVERRIDE_RESULT_SCREEN = "override_result_screen";

    public static void startPayUMoneyFlow(PaymentParam paymentParam, Activity activity, int themeResId,
                                          boolean overrideResultScreen) {
        Intent intent = new Intent(activity, PayUmoneyActivity.class);
        intent.putExtra(EXTRA_PARAMS, paymentParam.getParams());
        intent.putExtra(EXTRA_MERCHANT_HASH, paymentParam.getMerchantHash());
        intent.putExtra(EXTRA_THEME, themeResId);
        intent.putExtra(EXTRA_OVERRIDE_RESULT_SCREEN, overrideResultScreen);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
