package com.mellario.freesky.basic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mellario.freesky.IFreeSkyAppUpdate;
import com.mellario.freesky.aidl.DownParce;
import com.mellario.freesky.service.FsSdkService;
import com.mellario.fsutil.cmmn.CmmnTask;

/**
 * 应用更新检查，检测到新版本时在通知栏提示下载
 *
 */
final class BasicUpdate extends CmmnTask {
  static String logTag = BasicUpdate.class.getName();

  // 用来放下载URL
  String downUrl = null;
  private String apkUrl;
  Handler handler = new Handler();
  // 异步调用更新类所使用暂存的回调对象
  IFreeSkyAppUpdate appUpdate = null;
  // 显示通知
  Notification notification = null;
  // 通知管理
  NotificationManager notificationManager = null;

  private native String j2nGetApkDownUrl(String apkName);

  private native String j2nGetApkName(String response);

  final native String j2nGetApkUpdDat(FsSdkApk ad);

  public BasicUpdate(IFreeSkyAppUpdate ua) {

    this.appUpdate = ua;
  }

  /**
   * 在新线程中检查更新
   * 
   */
  public final void startUpdate() {
    // 线程重入，如果正在请求更新，那么就直接返回
    if (!isRunning()) {
      setRunning(true);
      new Thread(new UpdateTask(this)).start();
    }
  }

  /**
   * 显示更新提示通知
   * 
   * @param downloadName
   * @param apkName
   * @param apkSize
   */
  private void showUpdateNotification(String downloadName, String apkName, int apkSize) {
    Context ctx = FsSdkBasic.getAppContext();
    DownParce dp = null;
    PendingIntent pi = null;
    Intent intent = null;
    String sSize = null;

    notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * To build the download service
     */
    dp = new DownParce();
    dp.downURL = downUrl;
    dp.downName = downloadName;
    intent = new Intent(ctx, FsSdkService.class);
    intent.putExtra("SERVICE_DOWNLOAD", dp);
    pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    /**
     * build notification
     */

    notification = new Notification(ctx.getApplicationInfo().icon, "更新提示", System.currentTimeMillis());
    notification.defaults = Notification.DEFAULT_SOUND;
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    StringBuilder builder;
    if (apkSize == 0) {
      builder = new StringBuilder("点击下载");
    } else {
      sSize = "点击下载(文件大小:" + apkSize / 1024 + "KB)";
      builder = new StringBuilder(sSize);
    }

    notification.setLatestEventInfo(ctx, "<" + apkName + ">" + "检测到新版本", builder.toString(), pi);
    notificationManager.notify(2001, notification);

  }
}
