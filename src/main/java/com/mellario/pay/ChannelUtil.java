package com.mellario.pay;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class ChannelUtil {

    /**
     * @return "portrait"或"landscape"对应的屏幕方向，其他为-1
     */
    public static int parseOrientation(String orientation) {
        if ("portrait".equalsIgnoreCase(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if ("landscape".equalsIgnoreCase(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return -1;
    }

    /**
     * 按名字查资源ID，name形如"R.layout.main_sm_sky_pay"或"R.id.hint_tv"
     */
    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    /**
     * 支付插件在应用目录中的路径
     */
    public static String getPluginPath(Context context) {
        return context.getFilesDir().getPath() + "/skypayplugin.jar";
    }
}
