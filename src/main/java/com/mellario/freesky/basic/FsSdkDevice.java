package com.mellario.freesky.basic;

/**
 * 设备相关信息
 * 
 * 对外暴露值，如果想停得长久，值域尽量不改动
 * 
 */
public class FsSdkDevice {

  public static final int NERWORK_TYPE_WIFI = 0;
  // 2G 网络
  public static final int NETWORK_TYPE_GSM = 1;
  public static final int NETWORK_TYPE_CDMA = 2;
  // 3G网络
  public static final int NETWORK_TYPE_CDMA2000 = 3;
  public static final int NETWORK_TYPE_WCDMA = 4;
  public static final int NETWORK_TYPE_TDSCDMA = 5;

  // 国际移动用户识别码
  public String IMSI;
  // 国际移动设备识别码
  public String IMEI;
  // MAC地址
  public String MAC;
  // 由本地方法isA得出的标志
  public boolean A;
  // SDK level
  public int sdkVersion;
  // 设备制造商
  public String manufactory;
  // 设备型号
  public String model;
  // 屏幕宽度
  public short screenW;
  // 屏幕高度
  public short screenH;
  // 操作系统版本
  public String mOsVer;
  public int netType;
}
