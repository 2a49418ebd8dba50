/*
 * Checks SdkProxy's payment, login and start-up calls, GameLoginActivity and the online help
 * against the shared SdkServer, with FreePaymentReal and FreeAccount answering as tests set them
 * through static calls. Those answers arrive later on the main looper, so the listeners append to
 * events and each test waits with SdkTestEnv.await. setUp writes FreePayment's private static
 * pluginState by reflection, and tearDown clears the static paid flag and account so no test leaks
 * into the next.
 */
package com.mellario.sdkproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.mellario.flashplayer.GameLoginActivity;
import com.mellario.free.FreePayment;
import com.mellario.free.FreePaymentReal;
import com.mellario.free.account.FreeAccount;
import com.mellario.freesky.basic.SdkTestEnv;
import com.mellario.freesky.onlinehelp.FreeSkyOnlineHelpMain;
import com.mellario.stubs.SdkServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkProxyTest {
    private SdkServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field state = FreePayment.class.getDeclaredField("pluginState");
        state.setAccessible(true);
        // The field is static, so the target is null; being private, it needs setAccessible first.
        state.setInt(null, 1);
    }

    @After
    public void tearDown() {
        FreePaymentReal.answerPaid(false);
        // A null user name makes FreeAccount answer later logins as not signed in.
        FreeAccount.setAccount(0, null, null);
    }

    private final OnPayListener payListener = new OnPayListener() {
        public void onPaySuccess(PayOrder order) {
            // Records a success as "paid" followed by the order's trade code.
            events.add("paid " + order.tradeCode);
        }

        public void onPayFailure(int code, String message) {
            events.add("failed " + code + " " + message);
        }
    };

    private final OnLoginListener loginListener = new OnLoginListener() {
        public void onLoginSuccess(String userId, String loginName, String nickName, String sessionId) {
            // Joins the four fields with commas in the listener's parameter order.
            events.add(userId + "," + loginName + "," + nickName + "," + sessionId);
        }

        public void onLoginFailure(int code, String message) {
            events.add("failed " + code);
        }
    };

    @Test
    public void payEndsUnpaidUnlessTheStandInPaysAndFailsWithoutAPlugin() throws Exception {
        // No plugin is set yet, so the server answers 404 for it and the payment fails with -1.
        SdkProxy.pay(activity, new PayOrder("gem", 2, "7", "d", "http://n"), payListener);
        SdkTestEnv.await(() -> events.size() == 1);
        assertEquals("failed -1 计费插件加载失败", events.get(0));

        server.setPlugin("freepayment", "plugin jar".getBytes());
        SdkProxy.pay(activity, new PayOrder("gem", 2, "7", "d", "http://n"), payListener);
        SdkTestEnv.await(() -> events.size() == 2);
        // With the jar served, FreePaymentReal's unpaid answer comes back as -1 with a different
        // message.
        assertEquals("failed -1 计费出错", events.get(1));

        FreePaymentReal.answerPaid(true);
        SdkProxy.pay(activity, new PayOrder("gem", 2, "8", "d", "http://n"), payListener);
        SdkTestEnv.await(() -> events.size() == 3);
        // The success carries the trade code "8" given to this order.
        assertEquals("paid 8", events.get(2));
    }

    @Test
    public void loginFailsUnlessAnAccountIsSet() throws Exception {
        SdkProxy.login(activity, loginListener);
        SdkTestEnv.await(() -> events.size() == 1);
        // FreeAccount answers 2 while no account is set, and the proxy passes that code on.
        assertEquals("failed 2", events.get(0));

        FreeAccount.setAccount(42L, "ticket", "ann");
        SdkProxy.login(activity, loginListener);
        SdkTestEnv.await(() -> events.size() == 2);
        // FreeAccount's user name "ann" arrives as both login and nick name, and its ticket as the
        // session id.
        assertEquals("42,ann,ann,ticket", events.get(1));
    }

    @Test
    public void gameLoginActivityReturnsTheAccountOrCancels() throws Exception {
        FreeAccount.setAccount(42L, "ticket", "ann");
        GameLoginActivity signedIn = Robolectric.buildActivity(GameLoginActivity.class, new Intent()).setup().get();
        SdkTestEnv.await(() -> signedIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signedIn).getResultCode());
        Intent result = shadowOf(signedIn).getResultIntent();
        assertEquals("42", result.getStringExtra("skyId"));
        assertEquals("ticket", result.getStringExtra("ticketId"));
        assertEquals("ann", result.getStringExtra("userName"));

        FreeAccount.setAccount(0, null, null);
        GameLoginActivity notSignedIn = Robolectric.buildActivity(GameLoginActivity.class, new Intent()).setup().get();
        SdkTestEnv.await(() -> notSignedIn.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notSignedIn).getResultCode());

        // Built with create() only and then given result 1 directly: the result is canceled, yet
        // the activity does not finish.
        GameLoginActivity stays = Robolectric.buildActivity(GameLoginActivity.class, new Intent()).create().get();
        stays.loginResult(1, 0, null, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stays).getResultCode());
        assertFalse(stays.isFinishing());
    }

    @Test
    public void initUpdateAndActivationReachTheServer() throws Exception {
        SdkProxy.init(activity);
        SdkProxy.onCreate(activity);
        SdkProxy.checkUpdate(activity);
        SdkProxy.activeReport(activity);
        // The four requests may arrive in any order, so all four counts are awaited together.
        SdkTestEnv.await(() -> server.received("/appactivationservice").size() == 1 && server.received("/lbs").size() == 1
                && server.received("/appupdate").size() == 1 && server.received("/appsuccessservice").size() == 1);
    }

    @Test
    public void helpOpensForTheUserOrReportsAnError() {
        final boolean[] error = { false };
        // No activity can handle the help URL yet, so Show calls the error callback.
        FreeSkyOnlineHelpMain.getInstance().Show(activity, () -> error[0] = true, "42", "ann", "city");
        assertTrue(error[0]);

        Uri help = Uri.parse(server.url() + "onlinehelp?skyId=42&userName=ann&addressName=city");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for exactly the help URL Show builds from the server's address and
        // the three values, so the next Show finds a handler.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, help), browser);
        error[0] = false;
        FreeSkyOnlineHelpMain.getInstance().Show(activity, () -> error[0] = true, "42", "ann", "city");
        assertFalse(error[0]);
        // The started activity carries the help URL as its data.
        assertEquals(help, shadowOf(activity).getNextStartedActivity().getData());
    }
}
