/*
 * Loads a payment plugin from a dex jar once per process and forwards payment calls to it by
 * reflection. The constructor is driven by a shared static state: 1 starts an asynchronous load
 * through DexJarLoader, 3 reuses the loaded class and instance, and 2 (a load under way) does
 * nothing further. Each load or reuse calls the plugin's set method with the activity and order,
 * then posts the outcome to the order's notify.jarLoadResult through a Handler. Every other public
 * method logs a data point, then invokes the plugin method of the same name and returns 0, or -1
 * when pluginState is not 3 or the call throws.
 */
package com.mellario.free;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mellario.freesky.FreeSkySdk;
import com.mellario.freesky.basic.FsSdkBasic;
import com.mellario.freesky.dynamicload.ClassLoadNotify;
import com.mellario.freesky.dynamicload.DexJarLoader;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class FreePayment {
    public static final int FREE_PAYMENT_RESULT_CANCEL_BY_USER = -2; // 用户取消
    public static final int FREE_PAYMENT_RESULT_FAIL = -1; // 计费出错
    public static final int FREE_PAYMENT_RESULT_SUCCESS = 0; // 计费成功
    public static final int FREE_PAYMENT_RESULT_WAIT = -3; // 等待结果反馈

    /**
     * These are the values posted as msg.what and so passed to jarLoadResult after a load or init
     * attempt.
     */
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_SUCCESS = 0;

    /**
     * In this class only jarLoadResult is called, from CallbackHandler; the other two callbacks
     * are left to the plugin.
     */
    public static interface payEventNotify
    {
        public void payResult(int result, PayOrder pord);
        public void jarLoadResult(int result);
        public void payChannelInfo(String[] cis);
    }

    /**
     * The order is passed to the plugin's set method, and notify must be non-null, because
     * CallbackHandler calls it without a check.
     */
    public static final class PayOrder
    {
        public String orderCode = "";
        public String tradeCode = "";
        public int channelId = -1;
        public int payAmount = 0;
        public String title = "";
        public String description = "";
        public payEventNotify notify = null;
        public String notifyUrl = "";
    }

    /**
     * This field is static, so each new FreePayment replaces the activity that every instance uses
     * for toasts, data points and later set calls.
     */
    private static Activity activity = null;
    /**
     * The Handler is created with no Looper argument, so it binds to the Looper of the thread
     * running the constructor, and that thread must have one.
     */
    Handler handler = null;
    
    /**
     * Diagnostic toasts are shown only when this is true; it is fixed once at class load.
     */
    static boolean debugMode = false;
    /**
     * It is filled after a load by reading DexJarLoader's declared dcl field, and it stays null if
     * that reflection fails.
     */
    public static DexClassLoader pluginClassLoader = null;

    static
    {
        // debugMode becomes true only when external storage is mounted and the freesky/URLManager
        // file exists there.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File file = new File(Environment.getExternalStorageDirectory() + "/freesky/URLManager");
            if (file.exists()) debugMode = true;
        }
    }

    private static class CallbackHandler extends Handler
    {
        /**
         * The jarLoadResult callback runs on the thread that built the FreePayment, with the order
         * and code taken from the posted Message.
         */
        public void handleMessage(Message msg)
        {
            PayOrder org = (PayOrder)(msg.obj);
            org.notify.jarLoadResult(msg.what);
        }
    }

    /**
     * These fields are shared by all instances: once pluginState is 3, every FreePayment uses the
     * same class and instance.
     */
    static Class pluginClass = null;
    static Object pluginInstance = null;
    static int pluginState = 1;
    // 1 插件未加载 2插件正在加载 3插件已加载，加载OK或者失败

    public FreePayment(final Activity m, final PayOrder org)
    {
    	handler = new CallbackHandler();
        activity = m;

        FsSdkBasic.setAppContext(activity);

        if (debugMode) Toast.makeText(activity, "call FreePayment Class constructor. plugin load status=" + pluginState, Toast.LENGTH_SHORT).show();
        FreeSkySdk.getInstance().setDataPoint(m, "freepayment_lib_v4.0", "AppCallFreePaymentConstructor", "", "");

        // One Message is built per constructor call and sent at most once, by whichever branch
        // runs. In state 2 it is never sent, so that order gets no jarLoadResult.
        final Message message = new Message();
        message.obj = org;

        // The state is set to 2 before the load starts, so a constructor called during the load
        // takes the last branch instead of starting a second load.
        if (pluginState == 1)
        {
            // 未加载，加载
            pluginState = 2;

            final DexJarLoader loader = new DexJarLoader(m);
            loader.setLoadingStrategy(false, true);
            // The loader returns the plugin class and an instance of it in result, and both are
            // stored for reuse by later constructors and calls.
            loader.load("freepayment", "com.mellario.free.FreePaymentReal", new ClassLoadNotify() {

                public void result(String name, long time, Class cls, Object obj) {

                    try
                    {
                        // 获取插件JAR的ClassLoader，使用反射读取
                        Field f = Class.forName("com.mellario.freesky.dynamicload.DexJarLoader").getDeclaredField("dcl");
                        // getDeclaredField can return a non-public field, so access is opened
                        // before the value is read.
                        f.setAccessible(true);
                        pluginClassLoader = (DexClassLoader)(f.get(loader));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                    // 开始初始化支付框架
                    pluginState = 3;
                    // State 3 is set before set is invoked; if set throws, the catch below puts
                    // the state back to 1.
                    pluginClass = cls;
                    pluginInstance = obj;

                    try
                    {
                        // The lookup must match Activity, PayOrder and the boxed Float exactly;
                        // 4.0f is autoboxed to Float to fit it.
                        Method md = cls.getMethod("set", Activity.class, PayOrder.class, Float.class);
                        md.invoke(obj, m, org, 4.0f);

                        message.what = RESULT_SUCCESS;

                        handler.sendMessage(message);

                        if (debugMode) Toast.makeText(m, "load and init plugin success.", Toast.LENGTH_SHORT).show();

                        FreeSkySdk.getInstance().setDataPoint(m, "freepayment_lib_v4.0", "AppLoadAndInitPluginSuccess", "", "");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Resetting to 1 lets a later constructor retry the whole load;
                        // pluginClass and pluginInstance keep their old values but are unused
                        // until the state is 3 again.
                        pluginState = 1;
                        message.what = RESULT_FAILURE;
                        handler.sendMessage(message);
                        if (debugMode) Toast.makeText(m, "load and init plugin fail.", Toast.LENGTH_SHORT).show();

                        FreeSkySdk.getInstance().setDataPoint(m, "freepayment_lib_v4.0", "AppLoadOrInitPluginFail", e.getMessage(), "");
                    }
                }
            });
        }
        else if (3 == pluginState)
        {
            // 加载好了，开始初始化支付框架
            try
            {
                // The loaded instance is reused, and set is called again so the plugin receives
                // this constructor's activity and order.
                Method md = pluginClass.getMethod("set", Activity.class, PayOrder.class, Float.class);
                md.invoke(pluginInstance, activity, org, 4.0f);

                message.what = RESULT_SUCCESS;
                handler.sendMessage(message);

                if (debugMode) Toast.makeText(activity, "init plugin success.", Toast.LENGTH_SHORT).show();

                FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppInitPluginSuccess", "", "");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                message.what = RESULT_FAILURE;
                handler.sendMessage(message);
                // A failed set here also forces a full reload on the next constructor, even though
                // the class had loaded.
                pluginState = 1;
                if (debugMode) Toast.makeText(activity, "init plugin fail.", Toast.LENGTH_SHORT).show();

                FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppInitPluginFail", e.getMessage(), "");
            }
        }
        else
        {
            // This branch is reached only in state 2, while a load is still under way.
            if (debugMode) Toast.makeText(activity, "plugins is loding.", Toast.LENGTH_SHORT).show();

            FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "FreePaymentClassIsLoading", "", "");
        }
    }

    /**
     * Invokes any public plugin method by name. Parameter types come from each argument's runtime
     * class, so primitives arrive boxed: c("foo", 5) looks up foo(Integer), not foo(int), and a
     * null argument throws and yields -1. The plugin method's return value is discarded.
     */
    public final int c(String m, Object... array)
    {
        if (debugMode) Toast.makeText(activity, "app call c method.m=" + m, Toast.LENGTH_SHORT).show();

    	// The data point is recorded before the state check, so calls made while pluginState is
    	// not 3 are still logged; every wrapper below follows this order.
    	FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppCallCMethod", m, "");

        if (3 != pluginState) return -1;
        try
        {
            Class[] parameterTypes = new Class[array.length];
            for(int i = 0 ; i < parameterTypes.length;i++)
            {
                parameterTypes[i] = array[i].getClass();
            }

            Method md = pluginClass.getMethod(m, parameterTypes);
            md.invoke(pluginInstance, array);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public final int onConfigurationChanged(Configuration cf)
    {
        if (debugMode) Toast.makeText(activity, "app call onConfigurationChanged method.", Toast.LENGTH_SHORT).show();

    	FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppCallOnConfigurationChangedMethod", "", "");

        if (3 != pluginState) return -1;
        try
        {
            // The Configuration is passed through unchanged, and the call returns -1 if the plugin
            // lacks a public onConfigurationChanged(Configuration).
            Method md = pluginClass.getMethod("onConfigurationChanged", Configuration.class);
            md.invoke(pluginInstance, cf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * onDestroy, onPause and onResume share one pattern, each invoking a no-argument plugin method
     * of the same name.
     */
    public final int onDestroy()
    {
        if (debugMode) Toast.makeText(activity, "app call onDestroy method.", Toast.LENGTH_SHORT).show();

    	FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppCallOnDestroyMethod", "", "");

        if (3 != pluginState) return -1;
        try
        {
            Method md = pluginClass.getMethod("onDestroy");
            md.invoke(pluginInstance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public final int onPause()
    {
        if (debugMode) Toast.makeText(activity, "app call onPause method.", Toast.LENGTH_SHORT).show();

    	FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppCallOnPauseMethod", "", "");

        if (3 != pluginState) return -1;
        try
        {
            Method md = pluginClass.getMethod("onPause");
            md.invoke(pluginInstance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public final int onResume()
    {
        if (debugMode) Toast.makeText(activity, "app call onResume method.", Toast.LENGTH_SHORT).show();

    	FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppCallOnResumeMethod", "", "");

        if (3 != pluginState) return -1;
        try
        {
            Method md = pluginClass.getMethod("onResume");
            md.invoke(pluginInstance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Only a String order code is forwarded; the query result itself is not returned by this
     * wrapper.
     */
    public final int queryCardPaymentResult(String orderCode)
    {
        if (debugMode) Toast.makeText(activity, "app call queryCardPaymentResult method.", Toast.LENGTH_SHORT).show();

    	FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppCallQueryPaymentResultMethod", "", "");

        if (3 != pluginState) return -1;
        try
        {
            Method md = pluginClass.getMethod("queryCardPaymentResult", String.class);
            md.invoke(pluginInstance, orderCode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * The lookup uses primitive int parameters, unlike c, so the plugin method must declare int
     * rather than Integer.
     */
    public final int startChannel(int channelId, String title, int payAmount)
    {
        if (debugMode) Toast.makeText(activity, "app call startChannel method. id=" + channelId, Toast.LENGTH_SHORT).show();

    	FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppCallStartChannelMethod", String.valueOf(channelId), "");

        if (3 != pluginState) return -1;
        try
        {
            Method md = pluginClass.getMethod("startChannel", int.class, String.class, int.class);
            md.invoke(pluginInstance, channelId, title, payAmount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Delegates with orderCode 0 and timeout 7; this int orderCode is separate from
     * PayOrder.orderCode.
     */
    public final int startPayment()
    {
    	return startPaymentEx(0, 7);
    }

    public final int startPaymentEx(int orderCode, int timeout)
    {
        if (debugMode) Toast.makeText(activity, "app call startPayment method.", Toast.LENGTH_SHORT).show();

    	FreeSkySdk.getInstance().setDataPoint(activity, "freepayment_lib_v4.0", "AppCallStartPaymentMethod", "", "");

        if (3 != pluginState) return -1;
        try
        {
            // The lookup uses two primitive int parameters, matching the autoboxed arguments
            // passed to invoke.
            Method md = pluginClass.getMethod("startPaymentEx", int.class, int.class);
            md.invoke(pluginInstance, orderCode, timeout);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
}
