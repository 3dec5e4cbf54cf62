// Stand-in for the PayUmoney payment SDK's payment screen (com.payumoney), which cannot be had here;
// a billing stand-in that makes no outside call and takes no money. It finishes at once with
// RESULT_OK and a FAILED TransactionResponse under PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE:
// every payment is answered as not paid.
package com.payumoney.sdkui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PayUmoneyActivity extends Activity {

    private static final String NOT_PAID = "Payment is not available here; nothing was paid.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        Map<String, String> params =
                (Map<String, String>) getIntent().getSerializableExtra(PayUmoneyFlowManager.EXTRA_PARAMS);
        String txnId = params != null ? params.get("txnid") : null;
        String amount = params != null ? params.get("amount") : null;

        String payuResponse;
        try {
            JSONObject result = new JSONObject()
                    .put("txnid", txnId)
                    .put("amount", amount)
                    .put("status", "failure");
            payuResponse = new JSONObject()
                    .put("status", -1)
                    .put("message", NOT_PAID)
                    .put("result", result)
                    .toString();
        } catch (JSONException e) {
            payuResponse = "{}";
        }

        TransactionResponse response = new TransactionResponse(TransactionResponse.TransactionStatus.FAILED,
                payuResponse, "txnid=" + txnId + ", amount=" + amount + ", status=failure", NOT_PAID);
        setResult(RESULT_OK, new Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, response));
        finish();
    }
}
