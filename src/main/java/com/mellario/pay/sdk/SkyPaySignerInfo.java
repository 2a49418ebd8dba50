/*
 * Collects order parameters and builds the signed order string from them.
 */
package com.mellario.pay.sdk;

import com.mellario.pay.SignHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 待签名的订单：各参数按加入的顺序组成"key=value&..."，末尾加上用商户密钥生成的签名merchantSign
 */
public class SkyPaySignerInfo {
    private final String merchantPasswd;
    /**
     * The LinkedHashMap keeps first-insertion order. Setting a name again replaces its value in
     * place, so the position stays the same and the signature changes.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public SkyPaySignerInfo(String merchantPasswd) {
        this.merchantPasswd = merchantPasswd;
    }

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public String getOrderString() {
        StringBuilder order = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            order.append(order.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        // The signature covers the joined parameters without the merchantSign part, with the
        // password appended. For example, "a=1&b=2" is signed as md5 of "a=1&b=2" followed by the
        // password.
        return order + "&merchantSign=" + SignHelper.sign(order.toString(), merchantPasswd);
    }
}
