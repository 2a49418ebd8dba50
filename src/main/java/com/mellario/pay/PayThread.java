/*
 * Background job that gets a payment ready. It makes sure a plugin file exists at the channel's
 * plugin path, stores the SIM operator as the activity's pay data, then posts MSG_LOAD_PLUGIN so
 * UiHandler loads the plugin on the main thread.
 */
package com.mellario.pay;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mellario.pay.sdk.SkyPayActivity;

import java.io.File;

/**
 * 在界面线程之外准备支付：取得插件（没有插件或reloadFlag为true时向服务器请求）和给插件的支付数据，
 * 然后让界面线程加载插件
 */
public class PayThread implements Runnable {
    private final SkyPayActivity activity;
    private final boolean reloadFlag;

    public PayThread(SkyPayActivity activity, boolean reloadFlag) {
        this.activity = activity;
        this.reloadFlag = reloadFlag;
    }

    @Override
    public void run() {
        Context context = SkyPayActivity.getAppContext(activity);
        String path = ChannelUtil.getPluginPath(context);
        // 本地没有插件或要求重新取得时向服务器请求
        PluginLoader.extractPlugin(context, path, reloadFlag || !new File(path).isFile());
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SkyPayActivity.setPayData(activity, "simOperator=" + tm.getSimOperator());
        // Sent last, so the plugin file and the pay data are in place before the main thread
        // starts loading.
        SkyPayActivity.getUiHandler(activity).sendEmptyMessage(UiHandler.MSG_LOAD_PLUGIN);
    }
}
