package com.mellario.freesky.basic;

import com.mellario.freesky.IFreeSkyAppInfo;

/**
 * 应用相关信息：ID取自assets下的freesky文件，包名与版本取自PackageManager
 */
public class FsSdkApk implements IFreeSkyAppInfo {
  public int appId;
  public int chnId;
  public int pAppId;
  public int pChnId;
  public int proVer;
  public String packageName;
  public String appVerName;
  public int appVerCode;

  public int getAppId() {
    return appId;
  }

  public int getChnId() {
    return chnId;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getAppVerName() {
    return appVerName;
  }

  public int getAppVerCode() {
    return appVerCode;
  }
}
