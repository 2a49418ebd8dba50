package com.mellario.freesky.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mellario.freesky.IFreeSkyAppUpdate;
import com.mellario.freesky.aidl.DownParce;
import com.mellario.freesky.service.FsSdkService;
import com.mellario.fsutil.cmmn.CmmnFile;

import java.io.File;

/**
 * SDK的主类
 * 
 * 对外开放的接口建议为使用存取方法加简单调用的方式。
 * 
 */
public final class FsSdkBasic {
  private static final String LOG_TAG = FsSdkBasic.class.getName();

  // 记录当前ACITIVITY
  private static Activity sActivity;
  // 只是为了外部模块可以访问到当前所对应的Context
  private static Context sAppContext;
  // 目前的debug控制判断
  static boolean isDebugOpen = false;

  FsSdkApk mAppInfo = null;
  BasicMid mBasicMid = null;
  BasicUpdate mBasicUpdate = null;
  BasicReport mBasicReport = null;

  // 加载本地库
  static {
    FsSdkLog.d(LOG_TAG, "FsSdkBasic init lib start");
    System.loadLibrary("FreeSky");
    FsSdkLog.d(LOG_TAG, "FsSdkBasic init lib finish");
    sAppContext = null;
    sActivity = null;
    isDebugOpen = false;
  }

  public static Activity getAppActivity() {
    return sActivity;
  }

  static public Context getAppContext() {
    return sAppContext;
  }

  // 获取当前应用的信息

  final public FsSdkApk getAppInfo() {
    if (mAppInfo == null) {
      new AppInfoProvider();
      mAppInfo = AppInfoProvider.collectAppInfo(sAppContext);
    }
    return mAppInfo;
  }

  /**
   * 获取设备的信息
   * 
   * @return 设备信息结构体
   */
  final public FsSdkDevice getDeviceInfo() {
    BasicDeviceClass dc = new BasicDeviceClass();
    return dc.collectDevice(FsSdkBasic.getAppContext());
  }

  /**
   * 获取MID号 存在两种方式获取MID号 1、同步，返回值为0或者MID
   * 2、异步，没有取到MID时通过回调返回
   * 
   * @param cb
   * @return MID号
   */
  final public int getMID(IFsSdkMidCb cb) {
    return mBasicMid.jniGetDeviceID(this.getDeviceInfo(), cb);
  }

  /**
   * 设置ApplicationContext 到此FreeSkySdk对象中去
   * 
   * @param context
   */
  public static void setAppContext(Context context) {
    if (context == null) {
      sAppContext = null;
      return;
    }
    if (context instanceof Activity)
      sActivity = (Activity) context;
    sAppContext = context.getApplicationContext();
    FsSdkLog.e(LOG_TAG, "set app Context = " + sAppContext);
    isDebugOpen = (new File(CmmnFile.sdPath + "freesky/debug")).exists();
  }

  /**
   * 获取用户自定义参数。
   * 
   * @param key
   *          字段
   * @return 返回字段对应的值 目前你的自定义字段只能为String类型
   */
  final public String getUsrField(String key) {
    // 从当前读取资源文件中获取指定的值
    String var = BasicAssets.getInstance().getUsrField(key);
    FsSdkLog.i(LOG_TAG,
        "get user define field from assets. Key: " + key + " Var: " + var);
    return var;
  }

  FsSdkBasic() {
    mBasicMid = new BasicMid();
  }

  public static FsSdkBasic getInstance() {
    return FsSdkBasicHolder.instance;
  }

  /**
   * 检查应用更新
   * 
   * 本方法异步，结果通过回调对象通知
   * 
   * @param pku
   */
  public final void checkUpdate(IFreeSkyAppUpdate pku) {
    mBasicUpdate = new BasicUpdate(pku);
    mBasicUpdate.startUpdate();
  }

  /**
   * 系统上报，系统激活模块
   */
  public final void sysReportActive() {
    if (mBasicReport == null) {
      mBasicReport = BasicReport.createSysActReport();
      mBasicReport.start();
    }
  }

  /**
   * 上报地理位置
   */
  public final void sysReportLBS() {
    BasicReport sysLbsReport = BasicReport.createLbsReport();
    sysLbsReport.start();
  }

  /**
   * 上报用户成功激活信息
   */
  public final void userReportActive() {
    BasicReport usrActReport = BasicReport.createUsrActReport();
    usrActReport.start();
  }

  /**
   * 上报数据点
   * 
   * @param context
   * @param pointCode
   *          数据点编码
   */
  public final void setDataPoint(Context context, String pointCode, String activityID, String startTimeStamp,
      String actTimeStamp) {
    DataPointReporter dpr = new DataPointReporter(context);
    dpr.report(pointCode, activityID, startTimeStamp, actTimeStamp);
  }

  /**
   * 启动下载服务
   * 
   * @param pd
   *          下载参数，为空时不启动
   */
  public final void startDownloadService(DownParce pd) {
    Intent it = null;
    if (pd != null) {
      it = new Intent(sAppContext, FsSdkService.class);
      it.putExtra("SERVICE_DOWNLOAD", pd);
      sAppContext.startService(it);
    }
  }

  private static class FsSdkBasicHolder {
    public static FsSdkBasic instance = new FsSdkBasic();
  }
}
