/*
 * Thin wrapper over android.util.Log. Each getLogger call makes a new instance, which writes info
 * and error lines under its fixed tag.
 */
package com.mellario.pay;

import android.util.Log;

/**
 * 支付模块的日志，每个类一个带前缀的记录器
 */
public class LogUtil {
    private final String tag;

    private LogUtil(String tag) {
        this.tag = tag;
    }

    public static LogUtil getLogger(String tag) {
        return new LogUtil(tag);
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
