package com.mellario.freesky.basic;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.mellario.fsutil.cmmn.CmmnNet;

/**
 * SDK初始化：注册网络变化的接收器，网络连上后重新请求MID
 */
public final class SdkInitializer {
  private static final SdkInitializer sInstance = new SdkInitializer();
  private CmmnNet mNetReceiver = null;

  public static SdkInitializer getInstance() {
    return sInstance;
  }

  public synchronized void init(Context context) {
    if (mNetReceiver == null) {
      mNetReceiver = new CmmnNet();
      context.getApplicationContext().registerReceiver(mNetReceiver,
          new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }
}
