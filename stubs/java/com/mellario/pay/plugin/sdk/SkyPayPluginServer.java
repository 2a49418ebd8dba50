package com.mellario.pay.plugin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellario.pay.MapUtil;
import com.mellario.pay.PluginHandler;
import com.mellario.pay.sdk.SkyPayServer;

/**
 * Stand-in for the SkyPay payment plugin (not available here): the members SkyPayActivity calls. It
 * shows the order's price on the screen; confirm answers unpaid through the app's handler
 * ("msg_code=100&pay_status=101", the SMS was not sent) unless a test has called answerPaid(true)
 * (pay_status 102); cancel and Back answer pay_status 0; then it asks the screen to close.
 */
public class SkyPayPluginServer {
    private static boolean paid = false;
    private Handler callbackHandler;
    private Handler pluginHandler;
    private String price;

    /** For tests only: makes the payments that follow answer paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public int init(Handler callbackHandler, Handler pluginHandler) {
        this.callbackHandler = callbackHandler;
        this.pluginHandler = pluginHandler;
        return 0;
    }

    public int pay(Activity activity, String orderInfo, String payData, TextView hint, Button confirm, Button cancel) {
        price = MapUtil.parseMap(orderInfo).get("price");
        hint.setText("支付金额：" + price + "分");
        confirm.setText("确认支付");
        confirm.setVisibility(View.VISIBLE);
        cancel.setText("取消");
        cancel.setVisibility(View.VISIBLE);
        return 0;
    }

    public void dealConfirmBtnOnClick() {
        answer(paid ? SkyPayServer.PAY_STATUS_SMS_SEND_FINISH : SkyPayServer.PAY_STATUS_SMS_SEND_FAILED);
    }

    public void dealCancelBtnOnClick() {
        answer(SkyPayServer.PAY_STATUS_SMS_CANCEL);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dealCancelBtnOnClick();
            return true;
        }
        return false;
    }

    private void answer(int status) {
        Message.obtain(callbackHandler, SkyPayServer.MSG_WHAT_TO_APP, SkyPayServer.PARAM_NAME_MSG_CODE + "="
                + SkyPayServer.MSG_CODE_PAY_RESULT + "&" + SkyPayServer.PARAM_NAME_PAY_STATUS + "=" + status + "&"
                + SkyPayServer.PARAM_NAME_PAY_PRICE + "=" + price).sendToTarget();
        pluginHandler.sendEmptyMessage(PluginHandler.MSG_PLUGIN_FINISH);
    }
}
