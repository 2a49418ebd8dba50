/*
 * Forwards this Android service's lifecycle to a plugin class that PluginLoader loads at runtime,
 * calling each plugin method by reflection. loadPlugin runs lazily from onCreate and onStart. Each
 * callback looks up the plugin method by name and parameter types at the moment it is called, and
 * passes this service wherever the plugin signature asks for a Service. If the class cannot be
 * loaded, pluginClass stays null and every callback does only its superclass work, with onBind
 * returning null.
 */
package com.mellario.pay.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mellario.pay.LogUtil;
import com.mellario.pay.PluginLoader;

public class PayCtrlService extends Service {
    private static LogUtil logger = LogUtil.getLogger("[PayCtrlService]");

    /**
     * Set together with pluginInstance by loadPlugin. Null means the class could not be loaded,
     * which reduces each callback to its superclass call.
     */
    private Class<?> pluginClass = null;

    private Object pluginInstance = null;

    private void loadPlugin() {
        // Loading is retried while either field is null. A successful load therefore happens once
        // per service instance, and a failed one is tried again on the next onCreate or onStart.
        if (pluginClass == null || pluginInstance == null) {
            try {
                pluginClass = PluginLoader
                        .loadClass("com.mellario.pay.plugin.common.service.PayCtrlAPKService");
                pluginInstance = pluginClass.newInstance();
            } catch (Exception e) {
                logger.e("PayCtrlAPKService not loaded: " + e);
            }
        }
    }

    @Override
    public void onCreate() {
        loadPlugin();
        if (pluginClass != null) {
            try {
                // The plugin's onCreate must take a single Service parameter. Any exception from
                // the lookup or the invocation is caught and ignored, so super.onCreate still
                // runs.
                pluginClass.getMethod("onCreate", Service.class).invoke(
                        pluginInstance, this);
            } catch (Exception e) {
            }
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onDestroy").invoke(pluginInstance);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        loadPlugin();
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onStart", Service.class, Intent.class,
                        int.class).invoke(pluginInstance, this, intent, startId);
            } catch (Exception e) {
            }
        }
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onBind does not call loadPlugin, so it depends on onCreate having loaded the plugin
        // already. The plugin's return value is cast to IBinder.
        if (pluginClass != null) {
            try {
                return (IBinder) pluginClass
                        .getMethod("onBind", Intent.class).invoke(
                                pluginInstance, intent);
            } catch (Exception e) {
            }
        }
        return null;
    }
}
