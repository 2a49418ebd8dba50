/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and what
 * kind of network it uses. getNetworkStatus maps WIFI to 0, mobile to 1 and any other type to 2. A
 * missing or disconnected network raises PayException code 10.
 */
package com.mellario.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 0 WIFI：直接加载插件；1 移动网络：先在PayThread中准备插件；2 其他网络：向服务器请求插件后加载
     * @throws PayException 10 网络已断开，PayThread重新请求插件；11 读不到网络状态
     */
    public static int getNetworkStatus(Context context) throws PayException {
        NetworkInfo info;
        try {
            info = activeNetwork(context);
        } catch (RuntimeException e) {
            throw new PayException(11, "读取网络状态失败：" + e.getMessage());
        }
        if (info == null || !info.isConnected()) {
            throw new PayException(10, "网络已断开");
        }
        switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return 0;
        case ConnectivityManager.TYPE_MOBILE:
            return 1;
        default:
            return 2;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
