package com.mellario.freesky.basic;

import android.util.Log;
import android.widget.Toast;

/**
 * SDK日志：调试模式（外部存储上有freesky/debug）时输出，错误总是输出
 */
final class FsSdkLog {
  private FsSdkLog() {
  }

  static void d(String tag, String msg) {
    if (FsSdkBasic.isDebugOpen) {
      Log.d(tag, msg);
    }
  }

  static void i(String tag, String msg) {
    if (FsSdkBasic.isDebugOpen) {
      Log.i(tag, msg);
    }
  }

  static void e(String tag, String msg) {
    Log.e(tag, msg);
  }

  /**
   * 调试模式下在屏幕上提示
   */
  static void showScreenLog(String msg) {
    Log.w("FreeSky", msg);
    if (FsSdkBasic.isDebugOpen && FsSdkBasic.getAppContext() != null) {
      Toast.makeText(FsSdkBasic.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
  }
}
