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

import org.json.JSONObject;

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

    notification = Notification.Builder.recoverBuilder(ctx, notification).setContentTitle("<" + apkName + ">" + "检测到新版本")
        .setContentText(builder.toString()).setContentIntent(pi).build();
    notificationManager.notify(2001, notification);

  }

  /**
   * 检查更新的线程：把应用信息发送到APK_UPDATA_URL，服务器提供新版本时在handler上提示
   */
  private static final class UpdateTask implements Runnable {
    private final BasicUpdate mUpdate;

    UpdateTask(BasicUpdate update) {
      mUpdate = update;
    }

    public void run() {
      try {
        byte[] body = mUpdate.j2nGetApkUpdDat(FsSdkBasic.getInstance().getAppInfo()).getBytes("UTF-8");
        String res = NetUtil.post(BasicConst.getInstance().APK_UPDATA_URL, body, FsSdkTools.md5(body));
        // 没有新版本时服务器不给APK名
        final String apkName = res == null ? null : mUpdate.j2nGetApkName(res);
        if (apkName == null) {
          FsSdkLog.i(logTag, "no newer version");
          return;
        }
        mUpdate.downUrl = mUpdate.j2nGetApkDownUrl(apkName);
        JSONObject offer = new JSONObject(res);
        final BasicAppUpdataInfo info = new BasicAppUpdataInfo();
        info.appName = offer.optString("appName");
        info.appVerName = offer.optString("appVerName");
        info.appVerCode = offer.optString("appVerCode");
        info.appSize = offer.optInt("appSize");
        info.appUrl = mUpdate.downUrl;
        info.appUpdataNote = offer.optString("appUpdataNote");
        info.appTargetSdkVer = offer.optString("appTargetSdkVer");
        info.appCreateTime = offer.optString("appCreateTime");
        mUpdate.handler.post(new Runnable() {
          public void run() {
            if (mUpdate.appUpdate != null) {
              mUpdate.appUpdate.onAppUpdate(info);
            } else {
              mUpdate.showUpdateNotification(apkName, info.appName, info.appSize);
            }
          }
        });
      } catch (Exception e) {
        FsSdkLog.e(logTag, "update check failed: " + e);
      } finally {
        mUpdate.setRunning(false);
      }
    }
  }
}
