package com.mellario.freesky.basic;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * 获取位置信息：WIFI下异步请求网络定位，移动网络下直接取基站
 */
final class LbsProvider {
  private LbsProvider() {
  }

  static void requestLbs(Context ctx, final LbsReportListener listener) {
    try {
      LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
      lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
        public void onLocationChanged(Location location) {
          BasicLBS lbs = new BasicLBS();
          lbs.latitude = location.getLatitude();
          lbs.longitude = location.getLongitude();
          listener.setLbs(lbs);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
      }, Looper.getMainLooper());
    } catch (Exception e) {
      FsSdkLog.showScreenLog("LBS获取失败: " + e);
    }
  }

  static BasicLBS getLbs(Context ctx) {
    BasicLBS lbs = new BasicLBS();
    try {
      TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm.getCellLocation() instanceof GsmCellLocation) {
        GsmCellLocation cell = (GsmCellLocation) tm.getCellLocation();
        lbs.cid = cell.getCid();
        lbs.lac = cell.getLac();
      }
    } catch (Exception e) {
      FsSdkLog.showScreenLog("LBS获取失败: " + e);
    }
    return lbs;
  }
}
