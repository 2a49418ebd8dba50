package com.mellario;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mellario.flashplayer.FlashplayerActivity;
import com.mellario.freesky.basic.SdkTestEnv;
import com.mellario.stubs.SdkServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app in its host: FlashplayerActivity launched in Robolectric on a device with external storage and
 * an accelerometer, with the SDK server stand-in on this machine and the SDK's URLManager setting pointing at
 * it. Prints what the screen shows and, after the deferred SDK set-up, what reached the server and the engine.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        SdkServer server = SdkTestEnv.setUp();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        FlashplayerActivity screen = Robolectric.buildActivity(FlashplayerActivity.class).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName() + ", requested orientation "
                + (screen.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "portrait"));
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SdkTestEnv.await(() -> !server.received("/appupdate").isEmpty() && !server.received("/lbs").isEmpty());
        System.out.println("SDK server received:");
        for (String path : new String[] { "/midservice", "/appactivationservice", "/lbs", "/appupdate" }) {
            for (SdkServer.Request r : server.received(path)) {
                System.out.println("  " + path + " " + r.body);
            }
        }
        System.out.println("engine was told:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("plasma")) {
            System.out.println("  " + item.msg);
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
