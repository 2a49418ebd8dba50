package com.mellario.pay;

import android.view.View;

import com.mellario.pay.sdk.SkyPayActivity;
import com.mellario.pay.sdk.SkyPayServer;

/**
 * 确认按钮：无网络提示时为"退出"，离开支付界面；否则交给插件
 */
public class ConfirmListener implements View.OnClickListener {
    private final SkyPayActivity activity;

    public ConfirmListener(SkyPayActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SkyPayActivity.getPayServer(activity).getmPayStatus() == SkyPayServer.PAY_STATUS_NETWORK_NOT_AVAIL) {
            SkyPayActivity.finishActivity(activity);
        } else {
            SkyPayActivity.onConfirmClick(activity);
        }
    }
}
