package com.mellario.freesky.basic;

import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.mellario.fsutil.cmmn.CmmnFile;
import com.mellario.fsutil.cmmn.CmmnNet;

import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SDK的MID处理部分，本类中包含异步请求机制。
 * 
 * 对外尽量不开放方法，否则多进程情况下同步很难做
 * 
 */
final class BasicMid implements CmmnNet.CmmnNetChange {
  // 临时变量，用于MID未拿到时临时使用
  static private int mTempMid = 0;

  // 互斥锁
  FileLock mFileLock = null;
  private List mCallBackArray = null;
  // 线程运行状态
  boolean isRunning = false;
  // MID申请请求明文
  String mReqStr = null;
  private Handler mHandler;

  private int mRetryTimes;
  // md5校验
  String mMd5Chk;
  // 未取到MID且没有请求数据时置位
  private boolean misNetClosed = false;
  static final String LOG_TAG = BasicMid.class.getName();

  public BasicMid() {
    this.mCallBackArray = new ArrayList();
    this.mHandler = new Handler();
    // 注册网络变化监听
    CmmnNet.registerNotifier(this);
  }

  /**
   * Method invoked via C/C++ to collect devices information currently phone
   * 
   * @return MID: uniquely identify user's phone
   */
  private native int j2nGetMID(FsSdkDevice dd);

  final native int j2nSetNetBytes(String jstr);

  // 由本地代码回调，设置MID请求数据
  private void n2jSetRequestBytes(String jstr) {
    mReqStr = jstr;
    mMd5Chk = FsSdkTools.md5(mReqStr.getBytes());
    FsSdkLog.e(LOG_TAG, "ready to set mid request data~ md5chk: " + mMd5Chk);

  }

  /**
   * 将MID回调给队列中所有的回调对象，然后清空队列
   * 
   * @param mid
   */
  final public void callBackAll(int mid) {
    Log.d(LOG_TAG, "into function callBackAll");
    Iterator it = mCallBackArray.iterator();
    while (it.hasNext()) {
      ((IFsSdkMidCb) it.next()).onReceiveMid(mid);
    }
    mCallBackArray.clear();
  }

  /**
   * 
   * 本函数异步，本函数带有回调函数,请注意
   * 
   * 此方法不可依靠回调函数直接返回MID，可能导致死锁，如果要直接获取，可以自行生成MID，然后在回调中重新赋值
   * 
   * @param dd
   * @param cb
   * @return MID，请求线程运行中时返回-1
   * 
   */
  final synchronized public int jniGetDeviceID(FsSdkDevice dd, IFsSdkMidCb cb) {
    FsSdkLog.d(LOG_TAG, "mid request current thread: " + Thread.currentThread().getId());

    int ret = 0;
    // 先判断是否有运行中的线程
    if (isRunning) {
      FsSdkLog.d(LOG_TAG, "mid request thread is running now. add to cb queue");
      // 由于是循环线程，所以回调函数不管怎样都需要记录在队列中
      if (null != cb) {
        this.mCallBackArray.add(cb);
      }
      return -1;
    }
    // 在无工作线程的情况下，本地首先查询
    ret = j2nGetMID(dd);
    FsSdkLog.i(LOG_TAG, "j2nGetMID mid = " + ret);
    if (!CmmnFile.isSdExist()) {
      String tss = FsSdkBasic.getInstance().getDeviceInfo().IMSI;
      if (tss == null || tss == "") {

        ret = 0;
        FsSdkLog.i(LOG_TAG, "-----SD not exsit, and IMSI is null!");

      } else {

        if (mTempMid == 0) {
          MidRequester mr = new MidRequester(this);
          String reqStr = "" + FsSdkTools.getRandom();
          mTempMid = mr.request(reqStr);
        }

        ret = mTempMid;

        FsSdkLog.i(LOG_TAG, "-----SD not exsit, but IMSI is not null!");

      }
      return ret;
    }
    // 本地查询到MID不为0，且没有请求数据，那么直接返回MID
    if (ret != 0 && mReqStr == null) {
      return ret;
    }
    // 有MID请求数据时，启动请求线程；如果另一进程正在请求，只将回调函数加入队列
    if ((ret == 0 && mReqStr != null) || (ret != 0 && mReqStr != null)) {
      CmmnFile.makeDirs(CmmnFile.sdPath + "freesky");
      mFileLock = CmmnFile.lockFile(CmmnFile.sdPath + "freesky/mid.lck");
      // 锁定成功，那么启动线程；如果锁定失败，那么说明另一进程正在执行MID请求
      if (mFileLock != null) {
        isRunning = true;
        if (ret == 0 && cb != null) {
          mCallBackArray.add(cb);
        }
        // open the thread
        MidRequester mr = new MidRequester(this);
        new Thread(mr).start();
        FsSdkLog.i(LOG_TAG, "start mid request thread~");
      } else {
        // 文件在被锁定的状态下，添加回调函数
        if (ret == 0 && cb != null) {
          mCallBackArray.add(cb);
        }
        FsSdkLog.d(LOG_TAG, "another process is requesting mid now. add to cb queue");
      }
    } else if (ret == 0 && mReqStr == null) {
      // 没有MID，也没有拿到MID请求数据，将回调函数加入队列（不重复添加）
      if (cb != null) {
        if (!mCallBackArray.contains(cb)) {
          this.mCallBackArray.add(cb);
        }
      }
      misNetClosed = true;
    }
    return ret;
  }

    /**
     * 网络连接后重新请求MID
     */
    @Override
    public void cmmnNetOnChange(NetworkInfo.State state) {
      if (state == NetworkInfo.State.CONNECTED) {
        Log.d(LOG_TAG, "net available now, retry to get mid~");
        int tmp = jniGetDeviceID(FsSdkBasic.getInstance().getDeviceInfo(), null);
        Log.d(LOG_TAG, "net available now, retry to get mid~ : " + tmp);
      }
    }
}
