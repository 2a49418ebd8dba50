/*
 * Main-thread handler that receives MSG_LOAD_PLUGIN from PayThread once the plugin file and pay
 * data are ready. It asks the activity to load the plugin with the application context and ignores
 * other codes.
 */
package com.mellario.pay;

import android.os.Handler;
import android.os.Message;

import com.mellario.pay.sdk.SkyPayActivity;

/**
 * 界面线程的Handler：PayThread准备好插件后在这里加载插件
 */
public class UiHandler extends Handler {
    public static final int MSG_LOAD_PLUGIN = 1;

    private final SkyPayActivity activity;

    public UiHandler(SkyPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOAD_PLUGIN) {
            SkyPayActivity.startPluginLoad(activity, SkyPayActivity.getAppContext(activity), false);
        }
    }
}
