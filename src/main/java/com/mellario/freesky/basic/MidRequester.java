package com.mellario.freesky.basic;

import android.content.Context;
import android.content.Intent;

/**
 * 向服务器请求MID：在线程中运行时使用本地代码给出的请求数据，结果交给本地代码保存，
 * 然后回调队列并广播给其他进程
 */
final class MidRequester implements Runnable {
  static final String ACTION_MID = "com.mellario.freesky.MID";
  private static final String LOG_TAG = MidRequester.class.getName();
  private final BasicMid mBasicMid;

  MidRequester(BasicMid basicMid) {
    mBasicMid = basicMid;
  }

  @Override
  public void run() {
    int mid = request(mBasicMid.mReqStr);
    synchronized (mBasicMid) {
      try {
        mBasicMid.mFileLock.release();
        mBasicMid.mFileLock.channel().close();
      } catch (Exception e) {
        FsSdkLog.e(LOG_TAG, "mid lock not released: " + e);
      }
      mBasicMid.mFileLock = null;
      mBasicMid.isRunning = false;
      if (mid > 0) {
        mBasicMid.mReqStr = null;
        mBasicMid.callBackAll(mid);
      }
    }
    Context ctx = FsSdkBasic.getAppContext();
    if (mid > 0 && ctx != null) {
      ctx.sendBroadcast(new Intent(ACTION_MID).setPackage(ctx.getPackageName()).putExtra("FREESKY_SDK_MID", mid));
    }
  }

  /**
   * 发送MID请求数据
   * 
   * @return 服务器给出的MID，失败时为0
   */
  int request(String reqStr) {
    byte[] body = reqStr.getBytes();
    String res = NetUtil.post(BasicConst.getInstance().DEVICE_ID_URL, body, FsSdkTools.md5(body));
    if (res == null) {
      return 0;
    }
    int mid = mBasicMid.j2nSetNetBytes(res);
    FsSdkLog.i(LOG_TAG, "mid from server: " + mid);
    return mid;
  }
}
