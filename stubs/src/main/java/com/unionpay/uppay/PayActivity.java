/*
 * Plain billing stand-in for the UnionPay pay page: answers at once, with pay_result "fail"
 * (unpaid) unless a test's own call to setPaid(true) says it was paid ("success").
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static boolean paid;

    /** For tests only: whether the next payments count as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never returns "cancel", which UnionPay gives when the user backs out.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail"));
        finish();
    }
}
