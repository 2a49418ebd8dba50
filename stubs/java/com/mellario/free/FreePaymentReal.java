package com.mellario.free;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the FreePayment billing plugin "freepayment" (not available here): the members that
 * FreePayment calls by reflection. Every payment answers unpaid (FREE_PAYMENT_RESULT_FAIL) through the
 * order's notify, unless a test has called answerPaid(true).
 */
public class FreePaymentReal {
    private static boolean paid = false;
    private Activity activity;
    private FreePayment.PayOrder order;

    /** For tests only: makes the payments that follow answer paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void set(Activity activity, FreePayment.PayOrder order, Float version) {
        this.activity = activity;
        this.order = order;
    }

    public void startPaymentEx(int orderCode, int timeout) {
        answer();
    }

    public void startChannel(int channelId, String title, int payAmount) {
        answer();
    }

    public void queryCardPaymentResult(String orderCode) {
        answer();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration cf) {
    }

    private void answer() {
        final FreePayment.PayOrder o = order;
        final int result = paid ? FreePayment.FREE_PAYMENT_RESULT_SUCCESS : FreePayment.FREE_PAYMENT_RESULT_FAIL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                o.notify.payResult(result, o);
            }
        });
    }
}
