/*
 * Broadcast receiver that closes the payment screen it was built with on any broadcast it gets.
 * onReceive never looks at the intent, so the filter it is registered with decides which
 * broadcasts count.
 */
package com.mellario.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellario.pay.sdk.SkyPayActivity;

/**
 * 收到"exit_ation_sdk"广播时关闭支付界面
 */
public class ExitReceiver extends BroadcastReceiver {
    private final SkyPayActivity activity;

    public ExitReceiver(SkyPayActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SkyPayActivity.finishActivity(activity);
    }
}
