package com.mellario.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.mellario.freesky.basic.SdkTestEnv;
import com.mellario.pay.services.SkyPayPluginServiceShell;
import com.mellario.pay.sms.receiver.NetworkReceiverShell;
import com.mellario.pay.sms.service.SmsServiceShell;
import com.mellario.pay.sms.service.SynServiceShell;
import com.mellario.pay.third.service.CheckResultBackgroundServiceShell;
import com.mellario.stubs.SdkServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FreePaymentTest {
    private SdkServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FreePayment.pluginState = 1;
        FreePayment.pluginClassLoader = null;
    }

    @After
    public void tearDown() {
        FreePaymentReal.answerPaid(false);
    }

    private FreePayment.PayOrder order() {
        FreePayment.PayOrder order = new FreePayment.PayOrder();
        order.payAmount = 2;
        order.notify = new FreePayment.payEventNotify() {
            public void payResult(int result, FreePayment.PayOrder pord) {
                events.add("pay " + result);
            }

            public void jarLoadResult(int result) {
                events.add("load " + result + (Thread.currentThread() == activity.getMainLooper().getThread() ? "" : " elsewhere"));
            }

            public void payChannelInfo(String[] cis) {
            }
        };
        return order;
    }

    private FreePayment loaded() throws Exception {
        server.setPlugin("freepayment", "plugin jar".getBytes());
        FreePayment payment = new FreePayment(activity, order());
        SdkTestEnv.await(() -> events.contains("load 0"));
        return payment;
    }

    @Test
    public void firstPaymentLoadsThePluginAndALaterOneReusesIt() throws Exception {
        server.setPlugin("freepayment", "plugin jar".getBytes());
        new FreePayment(activity, order());
        assertEquals(2, FreePayment.pluginState);
        SdkTestEnv.await(() -> events.size() == 1);
        assertEquals("load 0", events.get(0));
        assertEquals(3, FreePayment.pluginState);
        assertNotNull(FreePayment.pluginClassLoader);
        assertSame(FreePaymentReal.class, FreePayment.pluginClass);

        new FreePayment(activity, order());
        SdkTestEnv.await(() -> events.size() == 2);
        assertEquals("load 0", events.get(1));
        assertEquals(1, server.received("/plusupdate").size());
        SdkTestEnv.await(() -> server.received("/uact").size() >= 4);
        String points = bodies();
        assertTrue(points.contains("AppLoadAndInitPluginSuccess"));
        assertTrue(points.contains("AppInitPluginSuccess"));
    }

    private String bodies() {
        StringBuilder sb = new StringBuilder();
        for (SdkServer.Request r : server.received("/uact")) {
            sb.append(r.body);
        }
        return sb.toString();
    }

    @Test
    public void paymentAnswersUnpaidUnlessATestPays() throws Exception {
        FreePayment payment = loaded();
        assertEquals(0, payment.startPayment());
        SdkTestEnv.await(() -> events.contains("pay " + FreePayment.FREE_PAYMENT_RESULT_FAIL));

        FreePaymentReal.answerPaid(true);
        assertEquals(0, payment.startPaymentEx(5, 7));
        SdkTestEnv.await(() -> events.contains("pay " + FreePayment.FREE_PAYMENT_RESULT_SUCCESS));
        assertEquals(0, payment.startChannel(1, "t", 2));
        assertEquals(0, payment.queryCardPaymentResult("o"));
        assertEquals(0, payment.onPause());
        assertEquals(0, payment.onResume());
        assertEquals(0, payment.onConfigurationChanged(new Configuration()));
        assertEquals(0, payment.c("onDestroy"));
        assertEquals(0, payment.onDestroy());
    }

    @Test
    public void callsThatDoNotReachThePluginGiveMinusOne() throws Exception {
        FreePayment before = new FreePayment(activity, order());
        // loading: a second payment gets no load result
        new FreePayment(activity, order());
        assertEquals(-1, before.startPayment());
        assertEquals(-1, before.startChannel(1, "t", 2));
        assertEquals(-1, before.queryCardPaymentResult("o"));
        assertEquals(-1, before.c("onPause"));
        assertEquals(-1, before.onPause());
        assertEquals(-1, before.onResume());
        assertEquals(-1, before.onDestroy());
        assertEquals(-1, before.onConfigurationChanged(new Configuration()));

        // the server had no plugin: the load failed
        SdkTestEnv.await(() -> !events.isEmpty());
        Thread.sleep(200);
        SdkTestEnv.await(() -> true);
        assertEquals("[load -1]", events.toString());
        assertEquals(1, FreePayment.pluginState);

        FreePayment payment = loaded();
        assertEquals(-1, payment.c("noSuchMethod"));
        assertEquals(-1, payment.c("startPaymentEx", 1, 7)); // Integer arguments find no int method
        assertEquals(-1, payment.c("queryCardPaymentResult", (Object) null));
    }

    @Test
    public void shellsForwardToTheirPluginDelegates() throws Exception {
        Class<?>[] shells = { SkyPayPluginServiceShell.class, SmsServiceShell.class, SynServiceShell.class,
                CheckResultBackgroundServiceShell.class };
        // before a plugin is loaded a shell prints and goes on
        ServiceController<SmsServiceShell> early = Robolectric.buildService(SmsServiceShell.class).create();
        assertNull(early.get().onBind(new Intent()));

        loaded();
        for (Class<?> shell : shells) {
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> sc = Robolectric.buildService((Class<? extends Service>) shell);
            sc.create().startCommand(0, 3);
            assertNotNull(sc.get().onBind(new Intent()));
            sc.destroy();
            String delegate = shell.getSimpleName().replace("Shell", "");
            assertEquals("[onCreate " + shell.getSimpleName() + ", onStart 3, onBind, onDestroy]", logged(delegate));
        }
        new NetworkReceiverShell().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("[onReceive " + ConnectivityManager.CONNECTIVITY_ACTION + "]", logged("NetworkReceiver"));
    }

    private String logged(String tag) {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs.toString();
    }
}
