package com.mellario.freesky.basic;

import android.util.Log;

/**
 * 系统激活的数据上报
 *
 * 对内仅提供系统激活相关操作的封装
 */
final class BasicSysActReport extends BasicReport {
  static final private  String logTag = BasicSysActReport.class.getName();
  
  /**
   * 
   * 系统上报相关JNI方法。将设备信息转化为可供上报的密文
   * 
   * @param mid
   * @param ad
   * @param dd
   * @return 转换后的信息，可直接上报
   */
  private native String j2nReport(int mid, FsSdkApk ad, FsSdkDevice dd);

  @Override
  /**
   * 启动上报
   */
  final public void start() {
    this.report(-1);
  }

  @Override
  /**
   * 上报点
   * 
   * @param mid 设备ID
   */
  final public void report(int mid) {
    if (mid == -1) {
      mid = FsSdkBasic.getInstance().getMID(this);
    }
    if (mid == 0) {
      return;
    }

    url = BasicConst.getInstance().REPORT_SYSACT_URL;
    requestBytes = this.buildRequest(mid, FsSdkBasic.getInstance().getAppInfo(), FsSdkBasic.getInstance().getDeviceInfo(),
        true);
    md5Chk = FsSdkTools.md5(requestBytes);
    // 父类上报数据
    
    super.report(mid);
  }
  
  @Override
  public void onReceiveMid(int mid) {
    Log.i("------------------", "BasicSysActReport onReceiveMid: " + mid);
    SysActMidTask smt = new SysActMidTask(this, mid);
    handler.post(smt);
  }
}
