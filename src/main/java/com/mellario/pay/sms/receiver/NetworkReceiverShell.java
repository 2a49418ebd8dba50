package com.mellario.pay.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import com.mellario.free.FreePayment;

public class NetworkReceiverShell extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Loads the class and creates a new instance for every broadcast, so no delegate state
			// lasts between broadcasts.
			Class<?> clazz = FreePayment.pluginClassLoader.loadClass("com.mellario.pay.sms.receiver.NetworkReceiver");
			Object instance = clazz.newInstance();
			
			Method onReceive = clazz.getMethod("onReceive", BroadcastReceiver.class, Context.class, Intent.class);
			onReceive.invoke(instance, this, context, intent);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
