/*
 * Plain billing stand-in for Alipay's PayTask: every payment answers unpaid (resultStatus 4000)
 * unless a test's own call to setPaid(true) says it was paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    /**
     * The activity is ignored and no payment screen opens. Alipay's PayTask uses the activity to
     * show its pay flow.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: whether the next payments count as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        Map<String, String> result = payV2(orderInfo, showLoading);
        return "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo")
                + "};result={" + result.get("result") + "}";
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "订单未支付");
        result.put("result", paid ? orderInfo : "");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
