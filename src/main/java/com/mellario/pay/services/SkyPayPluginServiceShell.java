package com.mellario.pay.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;

import com.mellario.free.FreePayment;

/**
 * Each lifecycle call goes by reflection to a plugin-loaded delegate. Exceptions are printed,
 * never rethrown.
 */
public class SkyPayPluginServiceShell extends Service {
	
	// Source of callback 
	private Class delegateClass = null;
	
	// Instance of callback
	private Object delegate = null;

	@Override
	public IBinder onBind(Intent intent) {
		IBinder iBinder = null;
		try {
			Method method = delegateClass.getMethod("onBind", Intent.class);
			iBinder = (IBinder) method.invoke(delegate, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iBinder;
	}
	
	@Override
	public void onCreate() {
		try {
			delegateClass = FreePayment.pluginClassLoader.loadClass("com.mellario.pay.services.SkyPayPluginService");
			// A new delegate replaces any earlier one each time this runs. super.onCreate runs
			// even if loading fails.
			delegate = delegateClass.newInstance();
			Method method = delegateClass.getMethod("onCreate", Service.class);
			method.invoke(delegate, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		try {
			Method method = delegateClass.getMethod("onDestroy");
			method.invoke(delegate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			if (delegateClass == null) {
				// Reloads when onCreate left no delegate. If that fails too, getMethod throws and
				// the catch swallows it.
				onCreate();
			}
			Method method = delegateClass.getMethod("onStart", Intent.class, int.class);
			method.invoke(delegate, intent, startId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart(intent, startId);
	}
}
