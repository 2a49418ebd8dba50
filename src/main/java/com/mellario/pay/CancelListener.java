package com.mellario.pay;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.mellario.pay.sdk.SkyPayActivity;
import com.mellario.pay.sdk.SkyPayServer;

/**
 * 取消按钮：无网络提示时为"设置网络"，打开网络设置；否则交给插件
 */
public class CancelListener implements View.OnClickListener {
    private final SkyPayActivity activity;

    public CancelListener(SkyPayActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SkyPayActivity.getPayServer(activity).getmPayStatus() == SkyPayServer.PAY_STATUS_NETWORK_NOT_AVAIL) {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } else {
            SkyPayActivity.onCancelClick(activity);
        }
    }
}
