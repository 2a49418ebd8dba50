package com.mellario.pay.third.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;

import com.mellario.free.FreePayment;

/**
 * Forwards each lifecycle call by reflection to a plugin-loaded delegate. Errors are only printed.
 */
public class CheckResultBackgroundServiceShell extends Service {
	
	// Source of callback 
	private Class delegateClass = null;
	
	// Instance of callback
	private Object delegate = null;

	@Override
	public IBinder onBind(Intent intent) {
		IBinder iBinder = null;
		try {
			// A failed load leaves delegateClass null, so this throws and null is returned,
			// meaning no binding.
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
			delegateClass = FreePayment.pluginClassLoader.loadClass("com.mellario.pay.third.service.CheckResultBackgroundService");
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
				// Retries a load that failed in onCreate. A repeat failure is caught and only
				// printed.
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
