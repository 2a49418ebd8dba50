package com.mellario.freesky.basic;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

/**
 * 此类主要用于收集设备的信息
 * 
 * 对外仅开放collectDevice方法
 */
final class BasicDeviceClass {
  private static final  String logTag = BasicDeviceClass.class.getName();
  
  /**
   * 收集设备的信息
   * 
   * @param ctx
   * @return 设备信息结构体
   */
  final public FsSdkDevice collectDevice(Context ctx) {
    FsSdkDevice device = new FsSdkDevice();
    if (ctx == null) {
      device.A = true;
      return device;
    }

    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

    device.sdkVersion = android.os.Build.VERSION.SDK_INT;
    device.manufactory = android.os.Build.MANUFACTURER;
    device.model = android.os.Build.MODEL;
    device.mOsVer = android.os.Build.VERSION.RELEASE;
    
    if (device.manufactory == null) {
      device.manufactory = "";
    }
    if (device.model == null) {
      device.model = "";
    }
    if (device.mOsVer == null) {
      device.mOsVer = "";
    }
    
    
    device.IMSI = tm.getSubscriberId();
    device.IMEI = tm.getDeviceId();
    device.MAC = wm.getConnectionInfo().getMacAddress();
    
    if (device.IMSI == null) {
      device.IMSI = "";
    }
    if (device.IMEI == null) {
      device.IMEI = "";
    }
    if (device.MAC == null) {
      device.MAC = "";
    }

    // 屏幕宽度取较小的一边
    WindowManager wMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

    if ((short) wMgr.getDefaultDisplay().getWidth() < (short) wMgr.getDefaultDisplay().getHeight()) {
      device.screenW = (short) wMgr.getDefaultDisplay().getWidth();
      device.screenH = (short) wMgr.getDefaultDisplay().getHeight();
    } else {
      device.screenW = (short) wMgr.getDefaultDisplay().getHeight();
      device.screenH = (short) wMgr.getDefaultDisplay().getWidth();
    }

    if (wm.getConnectionInfo().getIpAddress() != 0) {
      device.netType = FsSdkDevice.NERWORK_TYPE_WIFI;
    } else {
      device.netType = NetUtil.getNetType(FsSdkBasic.getAppContext());
    }

    device.A = isA(device);
    
    return device;
  }

  /**
   * 本地方法，根据设备信息得出标志A
   * 
   * @param dd
   * @return 标志A
   */
  private native boolean isA(FsSdkDevice dd);
}
