package com.mellario.pay.app;

import android.app.Application;

/**
 * The app's Application. Once it has started, the payment SDK may be used: SkyPayServer checks
 * initialized before it opens the payment screen.
 */
public class PayApplication extends Application {
    public static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        initialized = true;
    }
}
