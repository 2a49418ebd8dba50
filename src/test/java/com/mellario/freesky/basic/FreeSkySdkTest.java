package com.mellario.freesky.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.mellario.freesky.FreeSkySdk;
import com.mellario.freesky.IFreeSkyAppInfo;
import com.mellario.freesky.IFreeSkyAppUpdate;
import com.mellario.freesky.aidl.DownParce;
import com.mellario.freesky.service.FsSdkService;
import com.mellario.fsutil.cmmn.CmmnFile;
import com.mellario.stubs.SdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreeSkySdkTest {
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FsSdkBasic.setAppContext(activity);
    }

    private int storedMid() throws Exception {
        return Integer.parseInt(CmmnFile.readFile(new File(CmmnFile.sdPath + "freesky/mid")));
    }

    @Test
    public void initSendsActivationAndLocationReportsWithTheMid() throws Exception {
        FreeSkySdk.getInstance().init(activity);
        SdkTestEnv.await(() -> server.received("/appactivationservice").size() == 1 && server.received("/lbs").size() == 1);

        // both reports waited for the one MID request and went once it arrived
        assertEquals(1, server.received("/midservice").size());
        int mid = storedMid();
        JSONObject act = new JSONObject(server.received("/appactivationservice").get(0).body);
        assertEquals(mid, act.getInt("mid"));
        assertEquals(1001, act.getInt("appId"));
        assertEquals("com.mellario.payjar", act.getString("package"));
        assertEquals("robolectric", act.getString("model"));
        assertTrue(server.received("/lbs").get(0).body.startsWith("mid=" + mid + "&"));
        Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(mid, broadcast.getIntExtra("FREESKY_SDK_MID", 0));
    }

    @Test
    public void initTakesAnApplicationContextAndKeepsTheActivity() throws Exception {
        FreeSkySdk.getInstance().init(activity.getApplication());
        SdkTestEnv.await(() -> server.received("/appactivationservice").size() == 1);
        assertSame(activity, FsSdkBasic.getAppActivity());
    }

    @Test
    public void callbacksQueuedDuringARequestAllGetTheMidAndADeviceKeepsItsMid() throws Exception {
        final List<Integer> got = new ArrayList<Integer>();
        IFsSdkMidCb cb1 = mid -> got.add(mid);
        IFsSdkMidCb cb2 = mid -> got.add(mid);
        BasicMid bm = FsSdkBasic.getInstance().mBasicMid;
        assertEquals(0, bm.jniGetDeviceID(FsSdkBasic.getInstance().getDeviceInfo(), cb1));
        bm.jniGetDeviceID(FsSdkBasic.getInstance().getDeviceInfo(), cb2);
        SdkTestEnv.await(() -> got.size() == 2);
        int mid = storedMid();
        assertEquals(mid, (int) got.get(0));
        assertEquals(mid, (int) got.get(1));

        // the same device asks again with its MID gone: the server gives it the same one
        new File(CmmnFile.sdPath + "freesky/mid").delete();
        bm.jniGetDeviceID(FsSdkBasic.getInstance().getDeviceInfo(), cb1);
        // the first request's MID broadcast may still be pending and reach cb1 first
        SdkTestEnv.await(() -> got.size() == 3 && server.received("/midservice").size() == 2);
        assertEquals(mid, (int) got.get(2));
        assertEquals(2, server.received("/midservice").size());
    }

    @Test
    public void noReportWithMidZero() throws Exception {
        // no external storage and no IMSI: the MID stays 0
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FreeSkySdk.getInstance().doActiveReoprt();
        Thread.sleep(300);
        SdkTestEnv.await(() -> true);
        assertTrue(server.received("/appsuccessservice").isEmpty());
    }

    @Test
    public void networkComingBackRetriesTheMidRequest() throws Exception {
        server.stop();
        try {
            FsSdkBasic.getInstance().userReportActive();
            SdkTestEnv.await(() -> !FsSdkBasic.getInstance().mBasicMid.isRunning);
        } finally {
            SdkTestEnv.server = null;
            server = SdkTestEnv.setUp();
        }
        new com.mellario.fsutil.cmmn.CmmnNet().onReceive(activity, new Intent());
        SdkTestEnv.await(() -> server.received("/appsuccessservice").size() == 1);
        assertEquals(storedMid(), new JSONObject(server.received("/appsuccessservice").get(0).body).getInt("mid"));
    }

    @Test
    public void doActiveReoprtSendsTheUserActivation() throws Exception {
        FreeSkySdk.getInstance().doActiveReoprt();
        SdkTestEnv.await(() -> server.received("/appsuccessservice").size() == 1);
        assertEquals(storedMid(), new JSONObject(server.received("/appsuccessservice").get(0).body).getInt("mid"));
    }

    @Test
    public void updateNotificationTapDownloadsTheApkAndOpensTheInstaller() throws Exception {
        byte[] apk = "new version".getBytes();
        Files.write(new File(SdkTestEnv.updateDir, "2.apk").toPath(), apk);
        FreeSkySdk.getInstance().doCheckUpdate();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        SdkTestEnv.await(() -> shadowOf(nm).getNotification(2001) != null);

        Notification n = shadowOf(nm).getNotification(2001);
        assertEquals("<com.mellario.payjar>检测到新版本", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击下载(文件大小:0KB)", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("更新提示", n.tickerText);
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        assertEquals(activity.getApplicationInfo().icon, n.icon);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        DownParce dp = tap.getParcelableExtra("SERVICE_DOWNLOAD");
        assertEquals(server.url() + "appupdate/2.apk", dp.downURL);

        Robolectric.buildService(FsSdkService.class, tap).create().startCommand(0, 1);
        File saved = new File(CmmnFile.sdPath + "freesky/2.apk");
        SdkTestEnv.await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getPath(), shadowOf(activity.getApplication()).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void customUiGetsTheOfferAndStartsTheDownloadService() throws Exception {
        Files.write(new File(SdkTestEnv.updateDir, "3.apk").toPath(), new byte[2048]);
        final List<BasicAppUpdataInfo> offers = new ArrayList<BasicAppUpdataInfo>();
        FreeSkySdk.getInstance().doCheckUpdate((IFreeSkyAppUpdate) info -> offers.add(info));
        SdkTestEnv.await(() -> offers.size() == 1);
        assertEquals("3", offers.get(0).appVerCode);
        assertEquals(2048, offers.get(0).appSize);

        DownParce dp = new DownParce();
        dp.downURL = offers.get(0).appUrl;
        dp.downName = "3.apk";
        FsSdkBasic.getInstance().startDownloadService(dp);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(FsSdkService.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + "appupdate/3.apk", ((DownParce) started.getParcelableExtra("SERVICE_DOWNLOAD")).downURL);
    }

    @Test
    public void noUpdateOfferedWhenTheVersionIsNotNewer() throws Exception {
        Files.write(new File(SdkTestEnv.updateDir, "1.apk").toPath(), new byte[10]);
        final List<BasicAppUpdataInfo> offers = new ArrayList<BasicAppUpdataInfo>();
        FsSdkBasic.getInstance().checkUpdate(info -> offers.add(info));
        SdkTestEnv.await(() -> !FsSdkBasic.getInstance().mBasicUpdate.isRunning());
        SdkTestEnv.await(() -> true);
        assertEquals(1, server.received("/appupdate").size());
        assertTrue(offers.isEmpty());
        FreeSkySdk.getInstance().doCheckUpdate();
        SdkTestEnv.await(() -> !FsSdkBasic.getInstance().mBasicUpdate.isRunning());
        SdkTestEnv.await(() -> true);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(2001));
    }

    @Test
    public void setDataPointSendsThePoint() throws Exception {
        FreeSkySdk.getInstance().setDataPoint(activity, "round", "inner", "p", "unit");
        SdkTestEnv.await(() -> server.received("/uact").size() == 1);
        JSONObject point = new JSONObject(server.received("/uact").get(0).body);
        assertEquals("round", point.getString("roundName"));
        assertEquals("inner", point.getString("innerName"));
        assertEquals(1001, point.getInt("appId"));
    }

    @Test
    public void appInfoAndUserFieldsComeFromTheAssetAndPackage() {
        IFreeSkyAppInfo info = FreeSkySdk.getInstance().getAppInfo();
        assertEquals(1001, info.getAppId());
        assertEquals(1, info.getChnId());
        assertEquals("com.mellario.payjar", info.getPackageName());
        assertEquals("1.0", info.getAppVerName());
        assertEquals(1, info.getAppVerCode());
        assertEquals("Flashplayer", FsSdkBasic.getInstance().getUsrField("gameName"));
        assertNull(FsSdkBasic.getInstance().getUsrField("noSuchField"));
        assertNotNull(FsSdkBasic.getInstance().getUsrField("appId"));
    }
}
