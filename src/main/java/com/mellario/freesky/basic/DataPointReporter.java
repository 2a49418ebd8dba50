package com.mellario.freesky.basic;

import android.content.Context;

import org.json.JSONObject;

/**
 * 数据点上报
 */
final class DataPointReporter {
  private final Context mContext;

  DataPointReporter(Context context) {
    mContext = context;
  }

  /**
   * 在新线程中将数据点发送到DATAPOINT_REQ_URL
   */
  void report(String roundName, String innerName, String param, String unitId) {
    try {
      JSONObject point = new JSONObject();
      point.put("roundName", roundName);
      point.put("innerName", innerName);
      point.put("param", param);
      point.put("unitId", unitId);
      point.put(BasicConst.JSON_KEY_APPID, FsSdkBasic.getInstance().getAppInfo().appId);
      point.put("package", mContext.getPackageName());
      final byte[] body = point.toString().getBytes("UTF-8");
      final String url = BasicConst.getInstance().DATAPOINT_REQ_URL;
      new Thread(new Runnable() {
        public void run() {
          NetUtil.post(url, body, FsSdkTools.md5(body));
        }
      }).start();
    } catch (Exception e) {
      FsSdkLog.e(DataPointReporter.class.getName(), "data point not sent: " + e);
    }
  }
}
