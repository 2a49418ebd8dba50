/*
 * Robolectric tests for AppUpdateManger's APK download against a local HttpServer. The server
 * serves a fixed 20000-byte file with Range support, plus one path that ignores Range and one that
 * refuses. Each test runs a task and checks the saved file, the temp file, the stored total size,
 * the listeners and the installer intent. The download helper idles the main looper until a
 * completed listener reports, with System.exit blocked by a security manager.
 */
package com.mellario.download.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mellario.download.Async.AsyncNoCompletedException;
import com.mellario.download.Async.AsyncProgressListener;
import com.mellario.download.Async.AsyncTaskListener;
import com.mellario.download.Async.AsyncTaskManger;
import com.mellario.download.Async.IAsyncResult;
import com.mellario.download.ResultEventArgs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateMangerTest {
    /**
     * setUp fills each byte with i*31 cut to a byte, so every offset has a known value and a
     * resumed file can be compared byte for byte. For example, index 9 gives 279, stored as 23.
     */
    private static final byte[] APK = new byte[20000];
    private HttpServer server;
    /**
     * The Range header of each /app.apk request, with null when none was sent, so the resume test
     * can check exactly what was asked for.
     */
    private final List<String> ranges = new ArrayList<>();
    private Activity activity;
    private AppUpdateManger manager;
    private ProgressDialog dialog;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Takes every digit in the header as the start offset, so "bytes=7000-" gives 7000.
            // This holds only for open-ended ranges like that.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A ranged request gets 206 with the rest of the file; otherwise it gets 200 with all
            // of it. The second argument is the body length.
            ex.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(APK, from, APK.length - from);
            }
        });
        server.createContext("/whole.apk", ex -> {
            ex.sendResponseHeaders(200, APK.length); // a server that ignores Range
            try (OutputStream out = ex.getResponseBody()) {
                out.write(APK);
            }
        });
        server.createContext("/refused.apk", ex -> {
            // A length of -1 tells HttpServer to send no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new AppUpdateManger();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Runs Update and returns what the completed listeners were given; InstallApk's exit is stopped. */
    private Object download(AppUpdateManger.AppUpdateTask task) throws Exception {
        // "none" means not completed yet. The listener replaces it with EndInvoke's result, which
        // is null for a failed download, or with the exception EndInvoke throws.
        final Object[] result = { "none" };
        task.AddCompletedListener(new AsyncTaskListener() {
            @Override
            public void Update(Object sender, ResultEventArgs<IAsyncResult> args) {
                try {
                    result[0] = AsyncTaskManger.getInstance().EndInvoke(args.getResult());
                } catch (AsyncNoCompletedException e) {
                    result[0] = e;
                }
            }
        });
        // A security manager that allows everything except exit turns the exit during install into
        // a SecurityException, which is caught while idling, so the test JVM keeps running. The
        // earlier manager is restored in the finally block.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            manager.Update(activity, dialog, task);
            // Waits up to 500 rounds of 10 ms, about five seconds, idling the main looper each
            // round so work posted there can run.
            for (int i = 0; i < 500 && "none".equals(result[0]); i++) {
                Thread.sleep(10);
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (SecurityException expectedExit) {
                }
            }
        } finally {
            System.setSecurityManager(before);
        }
        return result[0];
    }

    /**
     * The next activity started from the application, where the install intent is expected; null
     * when none was started.
     */
    private Intent installer() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void downloadsWholeApkAndOpensInstaller() throws Exception {
        AppUpdateManger.AppUpdateTask task = manager.Create(url("app.apk"));
        assertEquals("OK", download(task));

        // getDownLoadPath gives a base path; the finished file adds ".apk" and the partial one
        // ".temp".
        File apk = new File(manager.getDownLoadPath(task) + ".apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertFalse(new File(manager.getDownLoadPath(task) + ".temp").exists());
        // After a full download, the total size is stored in the "Size" preferences under
        // TotalSize.
        assertEquals(APK.length, activity.getSharedPreferences("Size", 0).getLong("TotalSize", -1));
        Intent intent = installer();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(apk.getPath(), intent.getData().getPath());
    }

    @Test
    public void resumesFromTempFileWithRangeRequest() throws Exception {
        AppUpdateManger.AppUpdateTask task = manager.Create(url("app.apk"));
        String path = manager.getDownLoadPath(task);
        // A 7000-byte partial file plus the stored total is what an interrupted download leaves
        // behind, so the manager should ask only for the rest.
        Files.write(new File(path + ".temp").toPath(), Arrays.copyOf(APK, 7000));
        activity.getSharedPreferences("Size", 0).edit().putLong("TotalSize", APK.length).commit();

        assertEquals("OK", download(task));

        // Exactly one request, starting at the partial file's length.
        assertEquals(Arrays.asList("bytes=7000-"), ranges);
        assertArrayEquals(APK, Files.readAllBytes(new File(path + ".apk").toPath()));
        assertNotNull(installer());

        // a whole file sent in answer to the range is written from the start
        task = manager.Create(url("whole.apk"));
        path = manager.getDownLoadPath(task);
        // The same 7000-byte partial file again. /whole.apk answers with 200 and the full body,
        // and the byte comparison below fails if those 7000 bytes were kept in front.
        Files.write(new File(path + ".temp").toPath(), Arrays.copyOf(APK, 7000));
        assertEquals("OK", download(task));
        assertArrayEquals(APK, Files.readAllBytes(new File(path + ".apk").toPath()));
    }

    @Test
    public void refusedOrDroppedDownloadShowsFailureAndInstallsNothing() throws Exception {
        AppUpdateManger.AppUpdateTask task = manager.Create(url("refused.apk"));
        // A 404 still completes the task instead of leaving it pending; EndInvoke gives null.
        assertNull(download(task));

        assertFalse(new File(manager.getDownLoadPath(task) + ".apk").exists());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(installer());

        // the connection is reset after 7000 bytes
        try (ServerSocket dropping = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    // One read takes in the request before the reply; its content is not checked.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + APK.length + "\r\n\r\n").getBytes());
                    out.write(APK, 0, 7000);
                    out.flush();
                    // The pause gives the client time to read the 7000 bytes before the reset.
                    Thread.sleep(200);
                    socket.setSoLinger(true, 0);
                } catch (Exception e) {
                }
            }).start();
            task = manager.Create("http://127.0.0.1:" + dropping.getLocalPort() + "/app.apk");
            assertNull(download(task));
        }
        assertFalse(new File(manager.getDownLoadPath(task) + ".apk").exists());
        assertNull(installer());
    }

    @Test
    public void aTaskRunByItselfHandsItsResultToTheListeners() throws Exception {
        // _context is set by hand because Update, which takes the activity, is not called in this
        // test.
        manager._context = activity;
        AppUpdateManger.AppUpdateTask task = manager.Create(url("app.apk"));
        final List<Object> results = new ArrayList<>();
        task.AddCompletedListener(new AsyncTaskListener() {
            @Override
            public void Update(Object sender, ResultEventArgs<IAsyncResult> args) {
                // getResult on the async result gives the raw value, "OK" for a finished download,
                // without going through EndInvoke.
                results.add(args.getResult().getResult());
            }
        });
        task.Run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OK"), results);
    }

    @Test
    public void progressReachesDialogAndEndInvokeWaitsForCompletion() throws Exception {
        AppUpdateManger.AppUpdateTask task = manager.Create(url("app.apk"));
        try {
            // EndInvoke on a task that has not finished must throw AsyncNoCompletedException at
            // once; the fail call catches a return instead.
            AsyncTaskManger.getInstance().EndInvoke(task.getResult());
            fail("EndInvoke before completion");
        } catch (AsyncNoCompletedException expected) {
        }
        final List<Double> progress = new ArrayList<>();
        task.AddProgressHandler(new AsyncProgressListener() {
            @Override
            public void Update(Object sender, Double value) {
                progress.add(value);
            }
        });
        download(task);
        assertTrue(progress.size() > 0);
        // The last progress value is 100.0, and the dialog shows 100, so the listener and the
        // dialog get the same percentage scale.
        assertEquals(100.0, progress.get(progress.size() - 1), 0);
        assertEquals(100, dialog.getProgress());
        assertTrue(task.getIsCompleted());
    }
}
