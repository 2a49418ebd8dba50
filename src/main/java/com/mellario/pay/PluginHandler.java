/*
 * Main-thread handler for the two message codes the loaded plugin sends back to the payment
 * screen. Any other what is ignored.
 */
package com.mellario.pay;

import android.os.Handler;
import android.os.Message;

import com.mellario.pay.sdk.SkyPayActivity;
import com.mellario.pay.sdk.SkyPayServer;

/**
 * 插件发给支付界面的消息：支付结束时放开插件并关闭界面；出错时上报服务器并通知应用
 */
public class PluginHandler extends Handler {
    public static final int MSG_PLUGIN_FINISH = 1;
    public static final int MSG_PLUGIN_ERROR = 2;

    private final SkyPayActivity activity;

    public PluginHandler(SkyPayActivity activity, Handler.Callback callback) {
        super(callback);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_PLUGIN_FINISH:
            // Both plugin references on the activity are cleared before it finishes, so the
            // activity stops holding the loaded class and instance.
            SkyPayActivity.setPluginClass(activity, null);
            SkyPayActivity.setPluginInstance(activity, null);
            SkyPayActivity.finishActivity(activity);
            break;
        case MSG_PLUGIN_ERROR:
            // msg.arg1 carries the error code and msg.obj the message. String.valueOf turns a
            // missing message into the text "null" before it is reported.
            SkyPayActivity.reportPayResult(SkyPayActivity.getAppContext(activity), SkyPayActivity.getOrderInfo(activity),
                    activity.getPackageName(), msg.arg1, String.valueOf(msg.obj));
            Message toApp = new Message();
            toApp.what = SkyPayServer.MSG_WHAT_TO_APP;
            // The app is told in key=value pairs joined by '&'. With error code 5, the text is the
            // message-code name, '=', MSG_CODE_ERROR, '&', the error-code name and "=5".
            toApp.obj = SkyPayServer.PARAM_NAME_MSG_CODE + "=" + SkyPayServer.MSG_CODE_ERROR + "&"
                    + SkyPayServer.PARAM_NAME_ERROR_CODE + "=" + msg.arg1;
            SkyPayActivity.sendToCallback(activity, toApp);
            break;
        default:
            break;
        }
    }
}
