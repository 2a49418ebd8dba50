package com.mellario.flashplayer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 重力感应：设备的加速度传感器，事件交给FlashplayerActivity
 */
class GravitySensor {
	/**
	 * 设备有加速度传感器时为1，传给本地引擎
	 */
	static int sSupportSensor = 0;

	private static SensorManager sSensorManager = null;
	private static Sensor sSensor = null;
	private static SensorEventListener sListener = null;
	private static boolean sRunning = false;
	// 最近一次停止时传感器是否开着，暂停后据此恢复
	private static boolean sRunningBeforeStop = false;

	static void initGravitySensor(FlashplayerActivity activity) {
		sListener = activity;
		sSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		sSensor = sSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sSupportSensor = sSensor == null ? 0 : 1;
		sRunning = false;
		sRunningBeforeStop = false;
	}

	static void startSensor(int type) {
		if (sSensor != null && !sRunning) {
			sRunning = sSensorManager.registerListener(sListener, sSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	static void stopSensor(int type) {
		sRunningBeforeStop = sRunning;
		if (sRunning) {
			sSensorManager.unregisterListener(sListener);
			sRunning = false;
		}
	}

	/**
	 * 暂停后恢复：停止前开着的传感器重新打开
	 */
	static void ReviewSensor(int type) {
		if (sRunningBeforeStop) {
			startSensor(type);
		}
	}
}
