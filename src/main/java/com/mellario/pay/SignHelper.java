/*
 * Signs an order by appending each argument's string form to the order text with no separators,
 * then returning FsSdkTools.md5 of the UTF-8 bytes.
 */
package com.mellario.pay;

import com.mellario.freesky.basic.FsSdkTools;

import java.nio.charset.StandardCharsets;

/**
 * 订单签名：订单信息后接各签名参数，取md5
 */
public class SignHelper {

    public static String sign(String orderInfo, Object... args) {
        StringBuilder data = new StringBuilder(orderInfo);
        for (Object arg : args) {
            data.append(arg);
        }
        return FsSdkTools.md5(data.toString().getBytes(StandardCharsets.UTF_8));
    }
}
