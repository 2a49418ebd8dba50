package com.mellario.freesky.basic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.mellario.fsutil.cmmn.CmmnFile;
import com.mellario.stubs.SdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Test set-up shared by the SDK tests: the SDK server stand-in and the SDK's per-process state. */
public final class SdkTestEnv {
    public static SdkServer server;
    public static File updateDir;

    /** Mounts external storage, points the SDK at the server stand-in and resets the SDK's per-process state. */
    public static SdkServer setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        CmmnFile.sdPath = sd.getPath() + "/";
        if (server == null) {
            updateDir = Files.createTempDirectory("apk").toFile();
            server = new SdkServer(updateDir);
        }
        for (File f : updateDir.listFiles()) {
            f.delete();
        }
        server.clear();
        server.writeSetting(RuntimeEnvironment.getApplication().getFilesDir());
        // the app's start (FreeSkySdk.init) gives the SDK the context whose files folder holds the setting
        FsSdkBasic.setAppContext(RuntimeEnvironment.getApplication());
        BasicConst.mBasicConst = null;
        FsSdkBasic.getInstance().mBasicReport = null;
        return server;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
