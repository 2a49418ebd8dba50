package com.mellario.pay;

import android.os.Message;

import com.mellario.pay.sdk.SkyPayActivity;

import java.util.TimerTask;

/**
 * 无网络时的倒计时：每秒提示剩余秒数，到0时停止计时并重新检查网络支付
 */
public class CountdownTask extends TimerTask {
    private final SkyPayActivity activity;

    public CountdownTask(SkyPayActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int countdown = SkyPayActivity.getCountdown(activity) - 1;
        SkyPayActivity.setCountdown(activity, countdown);
        if (countdown > 0) {
            Message msg = new Message();
            msg.what = PayStatusHandler.MSG_PROMPT;
            msg.obj = SkyPayActivity.createPrompt(activity, "当前无网络连接，" + countdown + "秒后重试", "退出", "设置网络");
            SkyPayActivity.sendToUi(activity, msg);
        } else {
            SkyPayActivity.cancelTimer(activity);
            SkyPayActivity.getUiHandler(activity).post(new Runnable() {
                public void run() {
                    SkyPayActivity.retryPay(activity);
                }
            });
        }
    }
}
