package com.mellario.freesky.basic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 网络状态与HTTP请求
 */
public final class NetUtil {
  private static final String LOG_TAG = NetUtil.class.getName();

  private NetUtil() {
  }

  /**
   * @return 0 无网络，1 WIFI，2 移动网络
   */
  static int getNetworkState(Context ctx) {
    NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return 0;
    }
    return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
  }

  /**
   * @return 移动网络类型，FsSdkDevice中的NETWORK_TYPE_*
   */
  static int getNetType(Context ctx) {
    switch (((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
    case TelephonyManager.NETWORK_TYPE_CDMA:
    case TelephonyManager.NETWORK_TYPE_1xRTT:
      return FsSdkDevice.NETWORK_TYPE_CDMA;
    case TelephonyManager.NETWORK_TYPE_EVDO_0:
    case TelephonyManager.NETWORK_TYPE_EVDO_A:
    case TelephonyManager.NETWORK_TYPE_EVDO_B:
    case TelephonyManager.NETWORK_TYPE_EHRPD:
      return FsSdkDevice.NETWORK_TYPE_CDMA2000;
    case TelephonyManager.NETWORK_TYPE_UMTS:
    case TelephonyManager.NETWORK_TYPE_HSDPA:
    case TelephonyManager.NETWORK_TYPE_HSUPA:
    case TelephonyManager.NETWORK_TYPE_HSPA:
    case TelephonyManager.NETWORK_TYPE_HSPAP:
      return FsSdkDevice.NETWORK_TYPE_WCDMA;
    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
      return FsSdkDevice.NETWORK_TYPE_TDSCDMA;
    default:
      return FsSdkDevice.NETWORK_TYPE_GSM;
    }
  }

  /**
   * 向服务器POST数据，md5Chk放在请求头"md5"中
   * 
   * @return 服务器返回的文本，失败时为null
   */
  public static String post(String url, byte[] body, String md5Chk) {
    byte[] res = postForBytes(url, body, md5Chk);
    return res == null ? null : new String(res, StandardCharsets.UTF_8);
  }

  /**
   * @return 服务器返回的数据，失败时为null
   */
  public static byte[] postForBytes(String url, byte[] body, String md5Chk) {
    try {
      HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
      http.setConnectTimeout(15000);
      http.setReadTimeout(15000);
      http.setDoOutput(true);
      if (md5Chk != null) {
        http.setRequestProperty("md5", md5Chk);
      }
      OutputStream out = http.getOutputStream();
      out.write(body);
      out.close();
      if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
        FsSdkLog.e(LOG_TAG, url + " answered " + http.getResponseCode());
        return null;
      }
      InputStream in = http.getInputStream();
      ByteArrayOutputStream res = new ByteArrayOutputStream();
      byte[] buff = new byte[4096];
      int count;
      while ((count = in.read(buff)) != -1) {
        res.write(buff, 0, count);
      }
      in.close();
      return res.toByteArray();
    } catch (Exception e) {
      FsSdkLog.e(LOG_TAG, url + " failed: " + e);
      return null;
    }
  }
}
