/*
 * Wraps two native string transforms in CryptoUtil encoding layers. encrypt encodes the UTF-8
 * bytes, runs that through native Encrypt, then encodes the UTF-8 bytes of the result again;
 * decrypt undoes the same layers in reverse order. A null input, or any exception along the way,
 * yields null.
 */
package com.mellario.pay.common.util;

import com.mellario.pay.CryptoUtil;

public class LocalDataDecrpty {

    public static String encrypt(String str) {
        if (str == null) {
            return null;
        }
        
        try {
            return CryptoUtil.encode(Encrypt(CryptoUtil.encode(str.getBytes("utf-8"))).getBytes("utf-8"));
        } catch (Exception ex) {
            return null;
        }
    }
    
    public static String decrypt(String str) {
       if (str == null) {
           return null;
       }
       
       try {
           return new String(CryptoUtil.decode(Decrypt(new String(CryptoUtil.decode(str)))), "utf-8");
       } catch (Exception ex){
           return null;
       }
    }

    public static native String Encrypt(String input);

    public static native String Decrypt(String input);
}
