package com.mellario.free.account;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the FreeAccount client of the sign-in service (not available here). It reports its
 * plugin as loaded (0), and answers a login as not signed in (2) unless a test's own call to
 * setAccount has given it the account to sign in. Both answers arrive later on the main thread, as
 * the service's would.
 */
public class FreeAccount {
    public interface LoginEventListener {
        void pluginLoadResult(int result);

        void loginResult(int result, long skyId, String ticket, String userName);
    }

    private static long sSkyId;
    private static String sTicket;
    private static String sUserName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LoginEventListener listener;

    /** For tests only: the account the next logins sign in; a null user name signs in none. */
    public static void setAccount(long skyId, String ticket, String userName) {
        sSkyId = skyId;
        sTicket = ticket;
        sUserName = userName;
    }

    public FreeAccount(Activity activity, final LoginEventListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            public void run() {
                listener.pluginLoadResult(0);
            }
        });
    }

    public void login(int type) {
        handler.post(new Runnable() {
            public void run() {
                if (sUserName == null) {
                    listener.loginResult(2, 0, null, null);
                } else {
                    listener.loginResult(0, sSkyId, sTicket, sUserName);
                }
            }
        });
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
