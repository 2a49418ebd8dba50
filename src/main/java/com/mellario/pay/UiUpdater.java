/*
 * Runnable for the main thread that puts the payment screen into its waiting state: spinner shown,
 * a fixed hint, both buttons hidden. PayStatusHandler reverses this when a prompt arrives.
 */
package com.mellario.pay;

import android.view.View;

import com.mellario.pay.sdk.SkyPayActivity;

/**
 * 在界面线程上显示等待状态：进度条转动，按钮隐藏
 */
public class UiUpdater implements Runnable {
    private final SkyPayActivity activity;

    public UiUpdater(SkyPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SkyPayActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
        SkyPayActivity.getHintText(activity).setText("正在准备支付，请稍候...");
        SkyPayActivity.getConfirmButton(activity).setVisibility(View.GONE);
        SkyPayActivity.getCancelButton(activity).setVisibility(View.GONE);
    }
}
