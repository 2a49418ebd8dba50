package com.mellario.freesky.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 给MID广播用的接收器
 *
 */
public class BasicReceiver extends BroadcastReceiver{
  private static final String LOG_TAG = BasicReceiver.class.getName();

  

  @Override
  public void onReceive(Context context, Intent intent) {
    // 接收到广播，那么将MID返回给各自的队列
    FsSdkLog.i(LOG_TAG, android.os.Process.myPid()+ " | receive mid broadcast~");
    BasicMid bm = FsSdkBasic.getInstance().mBasicMid;
    if (null != bm) {
      bm.callBackAll(intent.getIntExtra("FREESKY_SDK_MID", 0));
    }
  }
}
