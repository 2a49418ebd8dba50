/*
 * Sends one payment error as a form-encoded POST to the debug address from BasicConst. It is a
 * Runnable, so the network call can run off the calling thread. A report that fails is only
 * logged, never retried.
 */
package com.mellario.pay;

import android.content.Context;

import com.mellario.freesky.basic.BasicConst;
import com.mellario.freesky.basic.NetUtil;

import java.net.URLEncoder;

/**
 * 把支付出错信息发送到服务器的调试地址
 */
public class ErrorReporter implements Runnable {
    private static LogUtil logger = LogUtil.getLogger("[ErrorReporter]");

    private final String orderInfo;
    private final int errorCode;
    private final String errorMsg;
    private final String packageName;

    public ErrorReporter(Context context, String orderInfo, int errorCode, String errorMsg, String packageName) {
        this.orderInfo = orderInfo;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            // The message and the order go through String.valueOf and then URL encoding as UTF-8,
            // so a null becomes the text "null" instead of failing. The package name and the code
            // are appended as they are.
            String body = "package=" + packageName + "&error_code=" + errorCode + "&error_msg="
                    + URLEncoder.encode(String.valueOf(errorMsg), "UTF-8") + "&order="
                    + URLEncoder.encode(String.valueOf(orderInfo), "UTF-8");
            if (NetUtil.post(BasicConst.getInstance().NET_DEBUG_URL, body.getBytes("UTF-8"), null) == null) {
                logger.e("error " + errorCode + " not reported");
            }
        } catch (Exception e) {
            // Any exception from encoding or from the post is caught here, so none leaves run on
            // the thread that runs it.
            logger.e("error " + errorCode + " not reported: " + e);
        }
    }
}
