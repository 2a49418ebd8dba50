package com.mellario.stubs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the billing plugin's services (not available here), whose classes the app's service
 * shells load and call by reflection: it logs each forwarded call under its class name and binds to a
 * plain Binder.
 */
public class PluginService {
    private final String tag = getClass().getSimpleName();

    public void onCreate(Service shell) {
        Log.i(tag, "onCreate " + shell.getClass().getSimpleName());
    }

    public void onStart(Intent intent, int startId) {
        Log.i(tag, "onStart " + startId);
    }

    public IBinder onBind(Intent intent) {
        Log.i(tag, "onBind");
        return new Binder();
    }

    public void onDestroy() {
        Log.i(tag, "onDestroy");
    }
}
