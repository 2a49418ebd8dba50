package com.mellario.freesky.basic;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.mellario.freesky.IFreeSkyAppInfo;

/**
 * 收集应用信息
 */
public final class AppInfoProvider {

  public static IFreeSkyAppInfo getAppInfo() {
    return FsSdkBasic.getInstance().getAppInfo();
  }

  static FsSdkApk collectAppInfo(Context ctx) {
    FsSdkApk apk = new FsSdkApk();
    BasicAssets assets = BasicAssets.getInstance();
    apk.appId = assets.getA();
    apk.chnId = assets.getB();
    apk.pAppId = assets.getC();
    apk.pChnId = assets.getD();
    apk.proVer = assets.getE();
    apk.packageName = ctx.getPackageName();
    try {
      PackageInfo pi = ctx.getPackageManager().getPackageInfo(apk.packageName, 0);
      apk.appVerName = pi.versionName;
      apk.appVerCode = pi.versionCode;
    } catch (Exception e) {
      FsSdkLog.e(AppInfoProvider.class.getName(), "no package info: " + e);
    }
    return apk;
  }
}
