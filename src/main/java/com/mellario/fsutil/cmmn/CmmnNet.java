package com.mellario.fsutil.cmmn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态变化的接收器，将变化通知给所有注册的对象
 */
public class CmmnNet extends BroadcastReceiver {
  private static final List<CmmnNetChange> sNotifiers = new ArrayList<CmmnNetChange>();

  public interface CmmnNetChange {
    void cmmnNetOnChange(NetworkInfo.State state);
  }

  public static void registerNotifier(CmmnNetChange notifier) {
    synchronized (sNotifiers) {
      if (!sNotifiers.contains(notifier)) {
        sNotifiers.add(notifier);
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    NetworkInfo.State state = info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
    List<CmmnNetChange> notifiers;
    synchronized (sNotifiers) {
      notifiers = new ArrayList<CmmnNetChange>(sNotifiers);
    }
    for (CmmnNetChange notifier : notifiers) {
      notifier.cmmnNetOnChange(state);
    }
  }
}
