/*
 * Drives the SkyPay payment flow under Robolectric, against the shared SdkServer and the
 * SkyPayPluginServer test class. Each test resets the SDK through SdkTestEnv.setUp, opens a plain
 * host Activity and registers a main-looper Handler with SkyPayServer, so messages for the app are
 * kept in toApp as "what:obj" strings. A payment starts with startActivityAndPay; the Intent it
 * starts is replayed into a SkyPayActivity, the plugin answers by message, and the test runs the
 * looper with SdkTestEnv.await until the answer lands. The plugin jar must be set on the server
 * before the screen loads it, and the plugin's static paid flag is reset after every test.
 */
package com.mellario.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.mellario.freesky.basic.SdkTestEnv;
import com.mellario.pay.ChannelUtil;
import com.mellario.pay.MapUtil;
import com.mellario.pay.PluginLoader;
import com.mellario.pay.app.PayApplication;
import com.mellario.pay.common.service.PayCtrlService;
import com.mellario.pay.plugin.sdk.SkyPayPluginServer;
import com.mellario.payjar.R;
import com.mellario.stubs.SdkServer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkyPayTest {
    private SdkServer server;
    private Activity app;
    /**
     * Messages reach this list only while the main looper runs, which is why every check on it is
     * wrapped in SdkTestEnv.await.
     */
    private final List<String> toApp = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // For example, what 1000 with obj "msg_code=100&pay_status=101&pay_price=200" is
            // stored as "1000:msg_code=100&pay_status=101&pay_price=200".
            toApp.add(msg.what + ":" + msg.obj);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Returns the one static server shared by all tests, with its received requests and
        // plugins cleared and the SDK's setting pointing at it again.
        server = SdkTestEnv.setUp();
        app = Robolectric.buildActivity(Activity.class).setup().get();
        SkyPayServer.getInstance().init(handler);
    }

    @After
    public void tearDown() {
        // SkyPayPluginServer.answerPaid sets a static flag, so a test that turned it on would
        // otherwise make the payments of later tests answer paid.
        SkyPayPluginServer.answerPaid(false);
    }

    /**
     * A null type clears the active network so the screen finds none; any other type becomes a
     * connected network of that type.
     */
    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Expects 0, the accepted answer, then builds the screen from the very Intent the server
     * started, so the order reaches the screen as it would on a device.
     */
    private ActivityController<SkyPayActivity> open(String order) {
        assertEquals(0, SkyPayServer.getInstance().startActivityAndPay(app, order));
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SkyPayActivity.class, started).setup();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void payScreenLoadsThePluginWhichAnswersUnpaidUnlessATestPays() throws Exception {
        server.setPlugin("skypayplugin", "plugin jar".getBytes());
        ActivityController<SkyPayActivity> screen = open("price=200&orientation=landscape");
        SkyPayActivity pay = screen.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pay.getRequestedOrientation());
        // While the first screen is open, a second request is refused with 1.
        assertEquals(1, SkyPayServer.getInstance().startActivityAndPay(app, "price=1"));
        // The price hint appears only after the plugin jar has been fetched and the plugin's pay
        // has run, so the looper must be driven until it does.
        SdkTestEnv.await(() -> text(pay, R.id.hint_tv).equals("支付金额：200分"));

        pay.findViewById(R.id.comfirm_btn).performClick();
        SdkTestEnv.await(() -> toApp.size() == 1);
        assertEquals("1000:msg_code=100&pay_status=101&pay_price=200", toApp.get(0));
        assertTrue(pay.isFinishing());
        screen.destroy();
        // Once the screen is destroyed the status is idle again; the next open depends on this,
        // since it must return 0.
        assertEquals(SkyPayServer.PAY_STATUS_IDLE, SkyPayServer.getInstance().getmPayStatus());

        // From here confirm answers pay_status 102 instead of 101.
        SkyPayPluginServer.answerPaid(true);
        SkyPayActivity paid = open("price=300").get();
        SdkTestEnv.await(() -> text(paid, R.id.hint_tv).equals("支付金额：300分"));
        paid.findViewById(R.id.comfirm_btn).performClick();
        SdkTestEnv.await(() -> toApp.size() == 2);
        assertEquals("1000:msg_code=100&pay_status=102&pay_price=300", toApp.get(1));
    }

    @Test
    public void withoutNetworkThePromptsButtonsWorkAndTheCountdownRetries() throws Exception {
        network(null);
        ActivityController<SkyPayActivity> first = open("price=5");
        // With no network the plugin is not loaded; the hint asks for a network and the confirm
        // button turns into an exit button that closes the screen.
        assertEquals("当前无网络连接，请您设置网络后重试！", text(first.get(), R.id.hint_tv));
        assertEquals("退出", text(first.get(), R.id.comfirm_btn));
        first.get().findViewById(R.id.comfirm_btn).performClick();
        assertTrue(first.get().isFinishing());
        first.destroy();

        ActivityController<SkyPayActivity> screen = open("price=5");
        SkyPayActivity pay = screen.get();
        Button settings = (Button) pay.findViewById(R.id.cancel_btn);
        assertEquals("设置网络", settings.getText().toString());
        settings.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(pay).getNextStartedActivity().getAction());

        // back from the settings, still no network: the countdown runs, then retries
        screen.pause().resume();
        // A countdown of 2 makes the first tick show 1 second, as the awaited hint expects.
        SkyPayActivity.setCountdown(pay, 2);
        SdkTestEnv.await(() -> text(pay, R.id.hint_tv).equals("当前无网络连接，1秒后重试"));
        network(ConnectivityManager.TYPE_WIFI);
        // Network and plugin are both made available during the countdown, so the retry that
        // follows it finds them and shows the price.
        server.setPlugin("skypayplugin", "plugin jar".getBytes());
        SdkTestEnv.await(() -> text(pay, R.id.hint_tv).equals("支付金额：5分"));

        // The screen listens for this broadcast action and closes on it.
        app.sendBroadcast(new Intent("exit_ation_sdk"));
        SdkTestEnv.await(() -> pay.isFinishing());
    }

    @Test
    public void aPluginThatCannotBeLoadedEndsInError210() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<SkyPayActivity> screen = open("price=5");
        // The app's message and the report to /usertest arrive independently, so both are awaited
        // together.
        SdkTestEnv.await(() -> toApp.size() == 1 && server.received("/usertest").size() == 1);
        assertEquals("1000:msg_code=101&error_code=210", toApp.get(0));
        assertTrue(screen.get().isFinishing());
        // The report to the server carries error_code 20, while the app gets 210.
        assertTrue(server.received("/usertest").get(0).body.contains("error_code=20&"));
        // The order names no orientation, so the screen stays in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.get().getRequestedOrientation());
        screen.destroy();
        assertEquals(SkyPayServer.PAY_STATUS_IDLE, SkyPayServer.getInstance().getmPayStatus());
    }

    @Test
    public void startActivityAndPayRefusals() {
        // Marks the SDK as not set up, which refuses the payment with -1 and a toast; it is set
        // back to true at once because the flag is static.
        PayApplication.initialized = false;
        assertEquals(-1, SkyPayServer.getInstance().startActivityAndPay(app, "price=1"));
        assertEquals("尚未加载so，请配置PayApplication!", ShadowToast.getTextOfLatestToast());
        PayApplication.initialized = true;
        assertEquals(-1, SkyPayServer.getInstance().init(null));
        SkyPayServer.getInstance().setmCallbackHandler(null);
        // With the handler cleared directly, startActivityAndPay answers 2.
        assertEquals(2, SkyPayServer.getInstance().startActivityAndPay(app, "price=1"));
        SkyPayServer.getInstance().init(handler);
        assertEquals(-1, SkyPayServer.getInstance().startActivityAndPay(null, "price=1"));
        assertEquals(-1, SkyPayServer.getInstance().startActivityAndPay(app, null));
        // None of the refused calls started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String md5(String s) throws Exception {
        // BigInteger drops leading zeros, so %032x pads the hex back to 32 digits; a digest whose
        // first byte is 0x00 would otherwise print only 30.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void signatureAndSignedOrderString() throws Exception {
        // The signature is the MD5 of order, key and number joined: "price=1" + "key" + 7 gives
        // md5("price=1key7").
        assertEquals(md5("price=1key7"), SkyPayServer.getInstance().getSignature("price=1", "key", 7));
        SkyPaySignerInfo signer = new SkyPaySignerInfo("secret");
        signer.setParam("price", "200");
        signer.setParam("orientation", "portrait");
        // Parameters are joined with & in the order they were set, and merchantSign is the MD5 of
        // that string followed by the secret.
        assertEquals("price=200&orientation=portrait&merchantSign=" + md5("price=200&orientation=portraitsecret"),
                SkyPayServer.getInstance().getSignOrderString(signer));
    }

    @Test
    public void orderParsingAndOrientationRules() {
        // From "a=1&b=&c&=x", a=1 is kept, b keeps an empty value, c has no '=' and =x has no key,
        // so both are dropped.
        assertEquals("{a=1, b=}", MapUtil.parseMap("a=1&b=&c&=x").toString());
        assertNull(MapUtil.parseMap(null));
        // Orientation names match regardless of case; an unknown name gives -1.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ChannelUtil.parseOrientation("PORTRAIT"));
        assertEquals(-1, ChannelUtil.parseOrientation("up"));
    }

    @Test
    public void payCtrlServiceForwardsToThePluginService() {
        server.setPlugin("skypayplugin", "plugin jar".getBytes());
        // Puts the jar where PayCtrlService loads its plugin from, before the service is created.
        PluginLoader.extractPlugin(app, ChannelUtil.getPluginPath(app), true);
        // The start id 4 given here is the one that appears in "onStart 4".
        ServiceController<PayCtrlService> sc = Robolectric.buildService(PayCtrlService.class).create().startCommand(0, 4);
        sc.get().onBind(new Intent());
        sc.destroy();
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PayCtrlAPKService")) {
            msgs.add(item.msg);
        }
        // onCreate logs the class of the service that forwarded it, here PayCtrlService.
        assertEquals("[onCreate PayCtrlService, onStart 4, onBind, onDestroy]", msgs.toString());
    }
}
