package com.mellario.freesky.basic;

import android.util.Log;

/**
 * LBS数据上报
 */
final class BasicLBSReport extends BasicReport implements LbsReportListener {
  
  /**
   * LBS 相关JNI方法。将设备信息转化为可供上报的密文
   * 
   * @param mid
   * @param dd
   * @param lbs
   * @return 转换后的信息，可直接上报
   */
  private native String j2nReport(int mid, FsSdkDevice dd, BasicLBS lbs);
  private BasicLBS lbs = null;
  
  @Override
  /**
   * 启动Report的点
   */
  final public void start() {
    if (lbs != null) {
      report(-1);
    }
    
    // 判断网络状态
    int nws = NetUtil.getNetworkState(FsSdkBasic.getAppContext());
    // 根据网络状态选择获取位置的方式
    if (nws == 1) {
      LbsProvider.requestLbs(FsSdkBasic.getAppContext(), this);
    } else if (nws == 2) {
      lbs = LbsProvider.getLbs(FsSdkBasic.getAppContext());
      report(-1);
    } else {
      FsSdkLog.showScreenLog("LBS上报失败，网络类型未知");
    }
  }
  
  @Override
  /**
   * 上报地理位置
   * 
   * @param mid 设备ID
   */
  public void report(int mid) {
    if (mid == -1) {
      mid = FsSdkBasic.getInstance().getMID(this);
    }
    if (mid == 0) {
      return;
    }
    url = BasicConst.getInstance().REPORT_LBS_URL;
    requestBytes = j2nReport(mid, FsSdkBasic.getInstance().getDeviceInfo(), lbs).getBytes();
    md5Chk = FsSdkTools.md5(requestBytes);
    // 父类上报数据

    super.report(mid);
  }
  
  /**
   * 设置位置信息并上报
   */
  @Override
  final public void setLbs(BasicLBS lbs) {
    this.lbs = lbs;
    report(-1);
  }
  
  @Override
  public void onReceiveMid(int mid) {
    Log.i("------------------", "BasicLBSReport onReceiveMid: " + mid);
    LbsMidTask lmt = new LbsMidTask(this, mid);

    handler.post(lmt);
  }
}
