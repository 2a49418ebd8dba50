/*
 * Shows the payment prompt screen and hands the actual payment to a plugin class loaded at
 * runtime. onCreate reads the order string and callback handler that
 * SkyPayServer.startActivityAndPay stored in the singleton, fixes the orientation and wires up the
 * views. checkNetworkAndPay then does one of three things: prompts the user to enable networking,
 * starts a PayThread, or calls loadPlugin, which instantiates SkyPayPluginServer and calls its
 * init and pay by reflection. Once a plugin is loaded, lifecycle, key, touch and result callbacks
 * are forwarded to it by reflection. Errors are reported on a background thread, sent to the app's
 * callback handler as a key=value string, and then close the screen.
 */
package com.mellario.pay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.pay.CancelListener;
import com.mellario.pay.ChannelUtil;
import com.mellario.pay.ConfirmListener;
import com.mellario.pay.CountdownTask;
import com.mellario.pay.ErrorReporter;
import com.mellario.pay.ExitReceiver;
import com.mellario.pay.LogUtil;
import com.mellario.pay.MapUtil;
import com.mellario.pay.NetworkUtil;
import com.mellario.pay.PayException;
import com.mellario.pay.PayStatusHandler;
import com.mellario.pay.PayThread;
import com.mellario.pay.PluginHandler;
import com.mellario.pay.PluginLoader;
import com.mellario.pay.UiHandler;
import com.mellario.pay.UiUpdater;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Timer;

public class SkyPayActivity extends Activity {
    private static LogUtil logger = LogUtil.getLogger("[SkyPayActivity]");

    // 调用app端传入的订单信息
    private String orderInfo = null;

    // 回调handler
    private Handler callbackHandler = null;

    // 提示文本
    private TextView hintText = null;

    // 加载图标
    private ProgressBar progressBar = null;

    // 确认按钮
    private Button confirmButton = null;

    // 取消按钮
    private Button cancelButton = null;

    // 上下文
    private Context appContext;

    // 支付服务
    private SkyPayServer payServer = null;

    // 插件主类
    private Class<?> pluginClass = null;

    // 插件实例对象
    private Object pluginInstance = null;

    /**
     * Receives UI messages through postToUi. It stays null if onCreate stopped early, and postToUi
     * then drops messages.
     */
    private PayStatusHandler payHandler;
    
    /**
     * Passed to the plugin's init as its second Handler, next to the app's callbackHandler.
     */
    private PluginHandler pluginHandler = null;

    /**
     * Set in onPause and cleared in onDestroy. onResume only considers a network retry when this
     * is true, so the first onResume after onCreate never retries.
     */
    private boolean paused;
    /**
     * Seconds left on the retry countdown. resumePay sets it to 5, and helpers read and write it
     * through getCountdown and setCountdown.
     */
    private int countdown;
    /**
     * Non-null only while a countdown is scheduled. stopTimer cancels it and sets it back to null,
     * and startCountdown relies on that.
     */
    private Timer timer;
    private CountdownTask timerTask;
    /**
     * Created when the object is constructed, so unlike payHandler it exists even before onCreate
     * runs.
     */
    private Handler uiHandler = new UiHandler(this);

    /**
     * Only set from outside through setPayData, and passed unchanged as the third argument of the
     * plugin's pay method. It is null if nothing set it.
     */
    private String payData;

    private Activity hostActivity;
    
    /**
     * Registered only at the end of a complete onCreate setup. onDestroy unregisters it only when
     * it is non-null, which covers the early-exit path that never registers it.
     */
    private ExitReceiver exitReceiver;

    // 以下静态方法供外部辅助类访问本Activity的状态与方法
    public static String getOrderInfo(SkyPayActivity activity) {
        return activity.orderInfo;
    }

    public static Context getAppContext(SkyPayActivity activity) {
        return activity.appContext;
    }

    public static TextView getHintText(SkyPayActivity activity) {
        return activity.hintText;
    }

    public static ProgressBar getProgressBar(SkyPayActivity activity) {
        return activity.progressBar;
    }

    public static Button getConfirmButton(SkyPayActivity activity) {
        return activity.confirmButton;
    }

    public static Button getCancelButton(SkyPayActivity activity) {
        return activity.cancelButton;
    }

    public static SkyPayServer getPayServer(SkyPayActivity activity) {
        return activity.payServer;
    }

    public static void setPluginClass(SkyPayActivity activity, Class pluginClass) {
        activity.pluginClass = pluginClass;
    }

    public static void setPluginInstance(SkyPayActivity activity, Object pluginInstance) {
        activity.pluginInstance = pluginInstance;
    }

    public static void setPayData(SkyPayActivity activity, String payData) {
        activity.payData = payData;
    }

    public static void onConfirmClick(SkyPayActivity activity) {
        activity.invokePluginConfirm();
    }

    public static void onCancelClick(SkyPayActivity activity) {
        activity.invokePluginCancel();
    }

    public static void finishActivity(SkyPayActivity activity) {
        activity.closeActivity();
    }

    public static Handler getUiHandler(SkyPayActivity activity) {
        return activity.uiHandler;
    }

    /**
     * context is used only by loadPlugin's fallback extraction; the first extraction attempt
     * always uses appContext.
     */
    public static void startPluginLoad(SkyPayActivity activity, Context context, boolean isReqPlugin) {
        activity.loadPlugin(context, isReqPlugin);
    }

    public static String[] createPrompt(SkyPayActivity activity, String hint, String confirmText,
            String cancelText) {
        return activity.makeStringArray(hint, confirmText, cancelText);
    }

    public static void retryPay(SkyPayActivity activity) {
        activity.checkNetworkAndPay();
    }

    public static void setCountdown(SkyPayActivity activity, int countdown) {
        activity.countdown = countdown;
    }

    public static int getCountdown(SkyPayActivity activity) {
        return activity.countdown;
    }

    public static void cancelTimer(SkyPayActivity activity) {
        activity.stopTimer();
    }

    public static void sendToUi(SkyPayActivity activity, Message msg) {
        activity.postToUi(msg);
    }

    public static void sendToCallback(SkyPayActivity activity, Message msg) {
        activity.postToCallback(msg);
    }
    
    /**
     * Does nothing when no plugin is loaded. Otherwise the plugin must expose a public no-argument
     * dealConfirmBtnOnClick, and lookup or invocation exceptions are ignored.
     */
    private void invokePluginConfirm() {
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("dealConfirmBtnOnClick").invoke(
                        pluginInstance);
            } catch (Exception ex) {
            }
        }
    }

    
    private void invokePluginCancel() {
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("dealCancelBtnOnClick").invoke(
                        pluginInstance);
            } catch (Exception ex) {
            }
        }
    }

    
    /**
     * The isFinishing guard lets several paths, such as reportError and finishActivity from
     * helpers, ask to close without calling finish a second time.
     */
    private void closeActivity() {
        if (!isFinishing()) {
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order string and handler come from the singleton that startActivityAndPay filled in.
        // A freshly created singleton has both null, which sends onCreate to the restart toast.
        payServer = SkyPayServer.getInstance();

        orderInfo = payServer.getmOrderInfo();
        callbackHandler = payServer.getmCallbackHandler();
        hostActivity = this;
        appContext = getApplicationContext();
        boolean isReady = true;

        // The do-while(false) block lets each missing prerequisite break straight out to the
        // isReady check.
        do {
            if (orderInfo == null) {
                isReady = false;
                break;
            }

            if (callbackHandler == null) {
                isReady = false;
                break;
            }

            // 获取设置的orientation参数，可以不设置
            String orientation = null;
            // orderInfo is parsed as key-value pairs only to read the optional orientation. A null
            // map or a missing key leaves screenOrientation at -1.
            Map<String, String> reqMap = MapUtil.parseMap(orderInfo);

            if (reqMap != null) {
                orientation = reqMap.get("orientation");
            }

            int screenOrientation = -1;

            if (orientation != null) {
                screenOrientation = ChannelUtil.parseOrientation(orientation);
            }

            // 如果没有指定屏幕方向或者解析出错，则方向按照启动SkyPayActivity时候的方向来
            if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // Any value other than the two accepted constants, for example -1 from a missing
                // key, falls back to the orientation the activity opened in, and that orientation
                // is then locked.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }

            setRequestedOrientation(screenOrientation);

            // 从资源文件加载布局
            setContentView(ChannelUtil.getIdentifier(this,
                            "R.layout.main_sm_sky_pay"));
            View resultView = this.findViewById(ChannelUtil.getIdentifier(this,
                            "R.id.main_sky_pay_ll"));

            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            int width = defaultDisplay.getWidth();
            int height = defaultDisplay.getHeight();
            // The root view is sized to the full display and padded on each side by dpToPx(width /
            // 24). For a 720-pixel-wide display that is dpToPx(30) on the left and on the right.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,
                    height);
            resultView.setLayoutParams(layoutParams);
            resultView.setPadding(MapUtil.dpToPx(appContext, width / 24), 0,
                    MapUtil.dpToPx(appContext, width / 24), 0);

            progressBar = (ProgressBar) findViewById(ChannelUtil
                    .getIdentifier(this, "R.id.hint_progressBar"));

            hintText = (TextView) findViewById(ChannelUtil.getIdentifier(this,
                    "R.id.hint_tv"));

            confirmButton = (Button) findViewById(ChannelUtil.getIdentifier(this,
                    "R.id.comfirm_btn"));
            confirmButton.setTextColor(Color.BLACK);
            cancelButton = (Button) findViewById(ChannelUtil.getIdentifier(this,
                    "R.id.cancel_btn"));
            cancelButton.setTextColor(Color.BLACK);
            
            // payHandler must exist before checkNetworkAndPay runs, because postToUi silently
            // drops messages while it is null.
            this.payHandler = new PayStatusHandler(this, null);

            confirmButton
                    .setOnClickListener(new ConfirmListener(this, null));
            cancelButton
                    .setOnClickListener(new CancelListener(this, null));

     	   // Must be assigned before any loadPlugin call, since loadPlugin passes it to the
     	   // plugin's init.
     	   this.pluginHandler = new PluginHandler(this, null);
            
            // 注册退出广播接受者
            registerExitReceiver();
        } while (false);

        // Only a complete setup goes on to the network check. Otherwise the user sees a toast and
        // the activity finishes without sending anything to callbackHandler.
        if (isReady) {
            // 先检测网络状态
            checkNetworkAndPay();
        } else {
            Toast.makeText(this, "付费页面重启！请重新请求付费！",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 注册退出广播接受者
     */
    private void registerExitReceiver(){
    	// Senders must broadcast exactly the action string exit_ation_sdk for this receiver to
    	// fire.
    	this.exitReceiver = new ExitReceiver(this, null);
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("exit_ation_sdk");
    	registerReceiver(exitReceiver, filter);
    }

    /**
     * Extracts the plugin file and loads SkyPayPluginServer. If that fails, it extracts again with
     * isReqPlugin forced to true and retries once. A second failure reports code 20 with reload,
     * which deletes the file at ChannelUtil.getPluginPath. After a successful load, init and pay
     * must each return 0; a nonzero result reports 22 or 23 and keeps the file, while a reflection
     * failure reports 21 and deletes it. Only a fully successful pay marks the server as paying.
     */
    private void loadPlugin(Context context, boolean isReqPlugin) {
        PluginLoader.extractPlugin(appContext, ChannelUtil.getPluginPath(appContext),
                isReqPlugin);

        try {
            pluginClass = PluginLoader
                    .loadClass("com.mellario.pay.plugin.sdk.SkyPayPluginServer");
            pluginInstance = pluginClass.newInstance();
        } catch (Exception e) {
            // 加载插件失败，请求插件接口
            PluginLoader.extractPlugin(context,
                    ChannelUtil.getPluginPath(context), true);
            try {
                pluginClass = PluginLoader
                        .loadClass("com.mellario.pay.plugin.sdk.SkyPayPluginServer");
                pluginInstance = pluginClass.newInstance();
            } catch (Exception ex) {
                // pluginClass is cleared after reportError so that every forwarding method treats
                // the plugin as absent. reportError has already asked the activity to finish.
                reportError(20, "20：加载插件失败" + ex.getMessage(), true);
                pluginClass = null;
            }
        }

        if (pluginClass != null) {
            try {
                // init receives the app's callbackHandler and this activity's pluginHandler. Its
                // result is unboxed from Integer, so a null return throws and lands in the catch
                // as error 21.
                int initRet = (Integer) pluginClass.getMethod("init",
                        Handler.class, Handler.class)
                        .invoke(this.pluginInstance, callbackHandler, this.pluginHandler);
                // pay is looked up before init's result is checked. A plugin without a matching
                // pay method therefore reports 21 even when init also returned nonzero.
                Method pluginPayMethod = pluginClass.getMethod("pay",
                        Activity.class, String.class, String.class, TextView.class, Button.class, Button.class);

                do {
                    if (initRet != 0) {
                        reportError(22, "22：初始化失败！", false);
                        break;
                    }

                    int payRet = (Integer) pluginPayMethod.invoke(
                            this.pluginInstance, this.hostActivity, this.orderInfo, this.payData, this.hintText,
                            this.confirmButton, this.cancelButton);

                    if (payRet != 0) {
                        reportError(23, "23：启动失败！", false);
                        break;
                    }

                    // On the normal path the status is already IS_PAYING from startActivityAndPay.
                    // This call matters after checkNetworkAndPay has changed it to
                    // NETWORK_NOT_AVAIL and the payment is being resumed.
                    payServer.setmPayStatus(SkyPayServer.PAY_STATUS_IS_PAYING);
                } while (false);
            } catch (Exception ex) {
                reportError(21, "21：调用插件方法失败" + ex.getMessage(), true);
            }
        }
    }

    /**
     * 检查网络状态，执行pay方法
     */
    private void checkNetworkAndPay() {
        // Marking NETWORK_NOT_AVAIL is what makes onResume retry after a pause, for example on
        // return from network settings. A MSG_PROMPT message carries three strings: the prompt
        // and two button labels.
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            payServer
                    .setmPayStatus(SkyPayServer.PAY_STATUS_NETWORK_NOT_AVAIL);
            String[] promptInfo = makeStringArray("当前无网络连接，请您设置网络后重试！", "退出", "设置网络");
            Message msg = new Message();
            msg.what = PayStatusHandler.MSG_PROMPT;
            msg.obj = promptInfo;
            postToUi(msg);
        } else {
            int type = 0;

            try {
                type = NetworkUtil.getNetworkStatus(appContext);
            } catch (PayException pe) {

                // When the status check throws, the error is reported in the background and a
                // PayThread starts either way. Only error code 10 passes reloadFlag true: code 10
                // leads to startPayThread(true), and any other code, say 3, leads to
                // startPayThread(false).
                int errorCode = pe.getErrorCode();

                reportPayResult(appContext, orderInfo,
                        appContext.getPackageName(), errorCode, pe.getMessage());

                if (errorCode == 10) {
                    startPayThread(true);
                    return;
                } else {
                    startPayThread(false);
                    return;
                }
            }

            // 根据网络状态码决定加载插件或启动支付线程
            switch (type) {
            // Status 0 loads the plugin without requesting it, 2 loads it with isReqPlugin true,
            // and 1 starts a PayThread without reload. Any other value does nothing and leaves the
            // screen as it is.
            case 0:
                loadPlugin(appContext, false);
                break;
            case 1:
                startPayThread(false);
                break;
            case 2:
                loadPlugin(appContext, true);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The plugin is notified first. Then the receiver is removed and the singleton is reset to
        // IDLE with no order, which is what lets startActivityAndPay accept the next payment.
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onDestroy").invoke(pluginInstance);
            } catch (Exception e) {
            }
        }
        
        if (this.exitReceiver != null){
        	unregisterReceiver(this.exitReceiver);
        	this.exitReceiver = null;
        }
        
        payServer.setmPayStatus(SkyPayServer.PAY_STATUS_IDLE);
        payServer.setmOrderInfo(null);
        paused = false;
        appContext = null;
        callbackHandler = null;
        // Cancels any pending countdown ticks so none fire after the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a plugin, its Boolean result decides whether the key is consumed, and a throwing
        // call falls through to super. Without a plugin, BACK is consumed, so it does not close
        // the screen.
        if (pluginClass != null) {
            try {
                return (Boolean) pluginClass.getMethod("onKeyDown",
                        int.class, KeyEvent.class).invoke(pluginInstance,
                        keyCode, event);
            } catch (Exception ex) {
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onPause").invoke(pluginInstance);
            } catch (Exception e) {
            }
        }
        // Stops any running countdown. paused tells onResume that a resume check is due.
        stopTimer();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onResume").invoke(pluginInstance);
            } catch (Exception e) {
            }
        }

        if (paused) {
            // Other statuses, such as IS_PAYING, are left to the plugin's own onResume.
            if (payServer.getmPayStatus() == SkyPayServer.PAY_STATUS_NETWORK_NOT_AVAIL) {
                this.resumePay();
            }
        }
    }

    /**
     * Starts one new thread per call, so reporting does not block the caller. Note that
     * ErrorReporter takes packageName as its last argument, after the error fields.
     */
    public static void reportPayResult(Context context, String orderInfo, String packageName,
            int errorCode, String errorMsg) {
        new Thread(new ErrorReporter(context, orderInfo, errorCode, errorMsg, packageName)).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onConfigurationChanged",
                        Configuration.class).invoke(pluginInstance, newConfig);
            } catch (Exception e) {
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onActivityResult", int.class,
                        int.class, Intent.class).invoke(pluginInstance,
                        requestCode, resultCode, data);
            } catch (Exception ex) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Like onKeyDown, the plugin's Boolean result is returned directly, and super runs only
        // when there is no plugin or the call threw.
        if (pluginClass != null) {
            try {
                return (Boolean) pluginClass.getMethod("onTouchEvent",
                        MotionEvent.class).invoke(pluginInstance, event);
            } catch (Exception e) {
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onRestart").invoke(pluginInstance);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onStart").invoke(pluginInstance);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onStop").invoke(pluginInstance);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onRestoreInstanceState", Bundle.class)
                        .invoke(pluginInstance, savedInstanceState);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pluginClass != null) {
            try {
                pluginClass.getMethod("onSaveInstanceState", Bundle.class)
                        .invoke(pluginInstance, outState);
            } catch (Exception e) {
            }
        }
    }

    /**
     * UiUpdater is queued for the UI thread before the PayThread starts. reloadFlag is passed
     * through unchanged.
     */
    private void startPayThread(boolean reloadFlag) {
        runOnUiThread(new UiUpdater(this));
        new Thread(new PayThread(this, reloadFlag)).start();
    }

    
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    
    /**
     * If a timer already exists it is only cancelled and no new one starts. resumePay calls
     * stopTimer first, so on that path the else branch always runs. The task first fires after 1
     * second and then every second.
     */
    private void startCountdown() {
        if (timer != null) {
            stopTimer();
        } else {
            timer = new Timer();
            timerTask = new CountdownTask(this, null);
            timer.schedule(timerTask, 1000L, 1000L);
        }
    }

    /**
     * Without network, the countdown restarts from 5; with network, the whole check runs again,
     * including the status switch.
     */
    private void resumePay() {
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            stopTimer();
            countdown = 5;

            startCountdown();
        } else {
            checkNetworkAndPay();
        }
    }

    private void postToUi(Message msg) {
        if (payHandler != null) {
            payHandler.sendMessage(msg);
        }
    }

    
    private void postToCallback(Message msg) {
        if (this.callbackHandler != null) {
            this.callbackHandler.sendMessage(msg);
        }
    }

    /**
     * The order hint, confirm, cancel matches the MSG_PROMPT payload. For the no-network prompt,
     * "退出" is the confirm label and "设置网络" is the cancel label.
     */
    private String[] makeStringArray(String hint, String confirmText, String cancelText) {
        return new String[] { hint, confirmText, cancelText };
    }

    
    /**
     * Runs in a fixed order: report in the background, optionally delete the plugin file, notify
     * the app, then close. The app always receives error_code 210 whatever errorCode is. For
     * example, for code 22 the app sees "msg_code=101&error_code=210", and 22 goes only to
     * ErrorReporter.
     */
    private void reportError(int errorCode, String errMsg, boolean reloadFlag) {
        reportPayResult(appContext, this.orderInfo,
                appContext.getPackageName(), errorCode, errMsg);

        // 仅对接口加载错误reload

        if (reloadFlag) {
            File file = new File(ChannelUtil.getPluginPath(appContext));
            if (file.exists()) {
                file.delete();
            }
        }

        Message msg = new Message();
        msg.what = SkyPayServer.MSG_WHAT_TO_APP;
        msg.obj = SkyPayServer.PARAM_NAME_MSG_CODE + "=" + SkyPayServer.MSG_CODE_ERROR + "&"
                + SkyPayServer.PARAM_NAME_ERROR_CODE + "="
                + SkyPayServer.ERROR_CODE_SKYPAY_SERVER_ERROR_REFLECT_FAILED;
        postToCallback(msg);

        closeActivity();
    }
}
