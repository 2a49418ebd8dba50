package com.mellario.freesky.basic;

import android.util.Log;

/**
 * 用户激活信息上报
 * 
 * 对内仅提供用户激活相关操作的封装
 */
final class BasicUsrActReport extends BasicReport {
  static final private String logTag = BasicUsrActReport.class.getName();
  
  /**
   * 用户上报相关JNI方法。将设备信息转化为可供上报的密文
   * 
   * @param mid
   * @param ad
   * @param dd
   * @return 转换后的信息，可直接上报
   */
  private native String j2nReport(int mid, FsSdkApk ad, FsSdkDevice dd);

  @Override
  /**
   * 启动Report的点
   */
  final public void start() {
    this.report(-1);
  }
  
  /**
   * 上报激活信息
   * 
   * @param mid 设备ID
   */
  @Override
  final public void report(int mid) {
    if (mid == -1) {
      mid = FsSdkBasic.getInstance().getMID(this);
    }
    if (mid == 0) {
      return;
    }
    // 服务器地址
    url = BasicConst.getInstance().REPORT_USRACT_URL;
    requestBytes = this.buildRequest(mid, FsSdkBasic.getInstance().getAppInfo(), FsSdkBasic.getInstance().getDeviceInfo(),
        true);
    md5Chk = FsSdkTools.md5(requestBytes);
    // 父类上报数据
    super.report(mid);
  }
  
  @Override
  public void onReceiveMid(int mid) {
    Log.i("------------------", "BasicUsrActReport onReceiveMid: " + mid);
    UsrActMidTask umt = new UsrActMidTask(this, mid);
    
    handler.post(umt);
  }
}
