package com.mellario.freesky.basic;

import android.os.Handler;

import org.json.JSONObject;

/**
 * 上报的基类：子类设置url、requestBytes与md5Chk后调用report(mid)发送。
 * 
 * 没有MID时，上报在回调onReceiveMid中通过各自的MidTask在handler上重新执行。
 */
abstract class BasicReport implements IFsSdkMidCb {
  String url;
  byte[] requestBytes;
  String md5Chk;
  Handler handler = new Handler();

  abstract public void start();

  /**
   * 在新线程中把requestBytes连同md5Chk发送到url；没有有效MID时不发送
   */
  public void report(int mid) {
    if (mid <= 0) {
      return;
    }
    final String u = url;
    final byte[] body = requestBytes;
    final String md5 = md5Chk;
    new Thread(new Runnable() {
      public void run() {
        NetUtil.post(u, body, md5);
      }
    }).start();
  }

  /**
   * 组装上报数据
   * 
   * @param withDevice 是否带上设备信息
   */
  final byte[] buildRequest(int mid, FsSdkApk ad, FsSdkDevice dd, boolean withDevice) {
    try {
      JSONObject req = new JSONObject();
      req.put(BasicConst.JSON_KEY_MID, mid);
      req.put(BasicConst.JSON_KEY_APPID, ad.appId);
      req.put(BasicConst.JSON_KEY_CHNID, ad.chnId);
      req.put(BasicConst.JSON_KEY_PAPPID, ad.pAppId);
      req.put(BasicConst.JSON_KEY_PCHNID, ad.pChnId);
      req.put(BasicConst.JSON_KEY_APPVER, ad.appVerCode);
      req.put(BasicConst.JSON_KEY_SKYVER, BasicConst.getFreeSkySdkVersion());
      req.put(BasicConst.JSON_KEY_PROVER, ad.proVer);
      req.put(BasicConst.JSON_KEY_NETTPYE, dd.netType);
      req.put("package", ad.packageName);
      if (withDevice) {
        req.put("imsi", dd.IMSI);
        req.put("imei", dd.IMEI);
        req.put("mac", dd.MAC);
        req.put("manufactory", dd.manufactory);
        req.put("model", dd.model);
        req.put("osVer", dd.mOsVer);
        req.put("sdkVersion", dd.sdkVersion);
        req.put("screenW", dd.screenW);
        req.put("screenH", dd.screenH);
      }
      return req.toString().getBytes("UTF-8");
    } catch (Exception e) {
      return new byte[0];
    }
  }

  static BasicReport createSysActReport() {
    return new BasicSysActReport();
  }

  static BasicReport createLbsReport() {
    return new BasicLBSReport();
  }

  static BasicReport createUsrActReport() {
    return new BasicUsrActReport();
  }

  /**
   * 拿到MID后在handler上执行上报
   */
  static class MidTask implements Runnable {
    private final BasicReport report;
    private final int mid;

    MidTask(BasicReport report, int mid) {
      this.report = report;
      this.mid = mid;
    }

    public void run() {
      report.report(mid);
    }
  }
}
