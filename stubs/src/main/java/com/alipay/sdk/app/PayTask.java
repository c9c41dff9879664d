/*
 * Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app.PayTask): a plain stand-in that
 * never pays. payV2 answers every order with resultStatus 6001 (not paid, cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocking; the answer carries resultStatus, result and memo as the SDK's does. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Returns at once and ignores both arguments; the SDK first opens Alipay's payment screen.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "not paid");
        return result;
    }
}
