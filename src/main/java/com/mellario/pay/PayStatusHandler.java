/*
 * Main-thread handler that moves the payment screen from waiting to a prompt. It hides the
 * progress bar and shows the hint and both buttons, the reverse of what UiUpdater sets up.
 */
package com.mellario.pay;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mellario.pay.sdk.SkyPayActivity;

/**
 * 支付界面的状态提示：what为100的消息带三个字符串，提示文字、确认按钮与取消按钮的文字
 */
public class PayStatusHandler extends Handler {
    public static final int MSG_PROMPT = 100;

    private final SkyPayActivity activity;

    public PayStatusHandler(SkyPayActivity activity, Handler.Callback callback) {
        super(callback);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_PROMPT) {
            // msg.obj must be a String array with at least three entries, in the order hint,
            // confirm label, cancel label; otherwise this cast or the indexing below throws.
            // Messages with any other what are ignored here.
            String[] prompt = (String[]) msg.obj;
            SkyPayActivity.getProgressBar(activity).setVisibility(View.GONE);
            SkyPayActivity.getHintText(activity).setText(prompt[0]);
            SkyPayActivity.getConfirmButton(activity).setText(prompt[1]);
            SkyPayActivity.getConfirmButton(activity).setVisibility(View.VISIBLE);
            SkyPayActivity.getCancelButton(activity).setText(prompt[2]);
            SkyPayActivity.getCancelButton(activity).setVisibility(View.VISIBLE);
        }
    }
}
