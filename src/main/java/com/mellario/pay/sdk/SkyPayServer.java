/*
 * Process-wide singleton holding the state shared between the app and SkyPayActivity: the pay
 * status, the pending order string and the app's callback Handler. The app calls init with its
 * Handler, then startActivityAndPay, which checks preconditions, records the order, marks the
 * status as paying and launches the activity. The activity reads the order and handler back
 * through the getters and resets the status to idle when it is destroyed. The constants define the
 * status values, the return codes and the key=value message format sent to the callback handler.
 */
package com.mellario.pay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.mellario.pay.LogUtil;
import com.mellario.pay.SignHelper;
import com.mellario.pay.app.PayApplication;

public class SkyPayServer {
    private static LogUtil logger = LogUtil.getLogger("[SkyPayServer]");

    public static final int ANDROID_PAY_SDK_VERSION = 1100;

    /**
     * IDLE is the only status in which startActivityAndPay accepts a new request.
     * PAY_STATUS_SMS_CANCEL below has the same value 0, so a status comparison cannot tell the two
     * apart.
     */
    public static final int PAY_STATUS_IDLE = 0;

    public static final int PAY_STATUS_IS_PAYING = 1;

    public static final int PAY_STATUS_NETWORK_NOT_AVAIL = 2;

    public static final int PAY_STATUS_DOWNLOAD_APK_ERROR = 3;

    public static final int PAY_STATUS_ERROR = 4;
    
    // 计费点发送短信完成
    public static final int PAY_STATUS_SMS_SEND_FINISH = 102;
	
    // 计费短信同步完成
    public static final int PAY_STATUS_SMS_SYN_FINISH = 104;

	
    // cancel payment
    public static final int PAY_STATUS_SMS_CANCEL = 0;

    // SMS PAY COMFIRM FINISH
    public static final int PAY_STATUS_SMS_CONFRIM_FINISH = 100;

    public static final int PAY_STATUS_SMS_SEND_FAILED = 101;

    // third pay status define
    // result after submit order

    // 已经受理交易请求
    public static final int THIRD_PAY_STATUS_SUBMIT_SUCCESS = 201;
    
    // 交易请求受理失败
    public static final int THIRD_PAY_STATUS_SUBMIT_FAILED = 202;

    // 支付成功
    public static final int THIRD_PAY_STATUS_PAY_SUCCESS = 203;

    // 支付失败
    public static final int THIRD_PAY_STATUS_PAY_FAILED = 204;
    
    // 不需要处理
    public static final int THIRD_PAY_STATUS_DO_NOTHING = 200;
    
    // 同步失败！
    public static final int PAY_STATUS_SMS_SYN_FAILED = 103;
    
    // 接口返回码
    public static final int PAY_RETURN_SUCCESS = 0;

    /**
     * startActivityAndPay returns -1 when native setup is missing or an argument is null, 1 when
     * another payment is in progress, and 2 when init has not supplied a handler.
     */
    public static final int PAY_RETURN_FAILED = -1;

    public static final int PAY_RETURN_PAYING_ERROR = 1;

    public static final int PAY_RETURN_UNINIT_ERROR = 2;

    /**
     * The what value of messages posted to the app's callback handler. Their obj is a string such
     * as "msg_code=101&error_code=210", built from the PARAM_NAME keys below.
     */
    public static final int MSG_WHAT_TO_APP = 1000;

    public static final String PARAM_NAME_PAY_STATUS = "pay_status";
    
    public static final String PARAM_NAME_PAY_PRICE = "pay_price";
    
    public static final String PARAM_NAME_3RDPAY_STATUS= "3rdpay_status";
    
    public static final String PARAM_NAME_ERROR_CODE = "error_code";

    public static final String PARAM_NAME_MSG_CODE = "msg_code";

    // 消息类型，包括支付结果和出错消息
    public static final int MSG_CODE_PAY_RESULT = 100;

    public static final int MSG_CODE_ERROR = 101;

    // 常用错误码，需与错误消息对照

    public static final int ERROR_CODE_CTRL_SERVICE_ORDER_INFO_LACK_PARAM = 401;

    public static final int ERROR_CODE_CTRL_SERVICE_NETWORK_TIMEOUT = 402;

    public static final int ERROR_CODE_CTRL_SERVICE_CHANNEL_INFO_ERROR = 403;

    public static final int ERROR_CODE_REMOTE_SERVICE_EXCEPTION = 300;

    public static final int ERROR_CODE_REMOTE_SERVICE_ORDER_INFO_LEGAL = 301;

    public static final int ERROR_CODE_REMOTE_SERVICE_NO_NETWORK = 302;

    public static final int ERROR_CODE_REMOTE_SERVICE_NO_SIM = 303;

    public static final int ERROR_CODE_REMOTE_SERVICE_NO_MEMORY = 304;

    public static final int ERROR_CODE_REMOTE_SERVICE_IS_PAYING = 305;

    public static final int ERROR_CODE_SKYPAY_SERVER_IS_PAYING = 201;

    public static final int ERROR_CODE_SKYPAY_SERVER_DOWNLOAD_FAILED = 202;

    public static final int ERROR_CODE_SKYPAY_SERVER_NETWORK_TIMEOUT = 204;

    public static final int ERROR_CODE_SKYPAY_SERVER_NO_NETWORK = 200;

    public static final int ERROR_CODE_SKYPAY_SERVER_NO_MEMORY = 203;
    
    public static final int ERROR_CODE_SKYPAY_SERVER_ERROR_REFLECT_FAILED = 210;
    
    public static final int ERROR_CODE_SKYPAY_SERVER_EXCEPTION = 205;

    /**
     * Created lazily in getInstance under the class lock and never replaced afterwards.
     */
    private static SkyPayServer instance = null;

    /**
     * Written by init and startActivityAndPay, and by SkyPayActivity through setmPayStatus. Only
     * IDLE allows a new payment.
     */
    private int payStatus;

    private String orderInfo;

    /**
     * Null until init succeeds; startActivityAndPay reports that case as PAY_RETURN_UNINIT_ERROR.
     */
    private Handler callbackHandler;

    private SkyPayServer() {
    }

    public synchronized static SkyPayServer getInstance() {
        if (instance == null) {
            instance = new SkyPayServer();
        }

        return instance;
    }

    /**
     * 根据用户信息，生成签名，获取订单信息
     * 
     * @param signer
     * @return
     */
    public String getSignOrderString(SkyPaySignerInfo signer) {
        // No signing happens here; the result comes entirely from the signer.
        return signer.getOrderString();
    }

    /**
     * 初始化，主要是设置callbackHandler
     */
    public int init(final Handler callbackHandler) {
        // A null handler returns -1 and leaves the stored handler and status untouched. Otherwise
        // the handler is stored and the status reset to IDLE, so calling init again also clears a
        // leftover paying status.
        int result = PAY_RETURN_SUCCESS;

        do {
            // callbackHandler是必须的，否则返回失败
            if (callbackHandler == null) {
                result = PAY_RETURN_FAILED;

                break;
            }

            this.callbackHandler = callbackHandler;

            // 重置支付状态为空闲
            this.payStatus = PAY_STATUS_IDLE;
        } while (false);

        return result;
    }

    /**
     * 启动支付界面并进行支付
     * 
     * @param activity
     *            启动支付界面的activity
     * @param orderInfo
     *            生成的签名，由getSignOrderString获得
     * @return 如果返回0，说明支付请求成功，否则，参考错误返回
     */
    public synchronized int startActivityAndPay(Activity activity, final String orderInfo) {
        int result = PAY_RETURN_SUCCESS;

        // The checks run in a fixed order and the first failure decides the result. For example,
        // with no handler from init and a null orderInfo, the result is 2, not -1.
        do {
            // 是否已经初始化，没有则表明未初始化
        	if (!PayApplication.initialized) {
        		Toast.makeText(activity, "尚未加载so，请配置PayApplication!", Toast.LENGTH_LONG).show();
        		
        		result = PAY_RETURN_FAILED;
        		
        		break;
        	}
            if (callbackHandler == null) {
                result = PAY_RETURN_UNINIT_ERROR;

                break;
            }

            // 参数不能为空
            if ((activity == null) || (orderInfo == null)) {
                result = PAY_RETURN_FAILED;

                break;
            }

            // Because the method is synchronized, two concurrent calls cannot both pass this IDLE
            // check and both launch the activity.
            if (this.payStatus != PAY_STATUS_IDLE) {
                result = PAY_RETURN_PAYING_ERROR;

                break;
            }

            // The status and order are set before startActivity, so SkyPayActivity.onCreate finds
            // both in the singleton.
            this.payStatus = PAY_STATUS_IS_PAYING;

            this.orderInfo = orderInfo;

            Intent newIntent = new Intent(activity, SkyPayActivity.class);

            activity.startActivity(newIntent);

        } while (false);

        return result;
    }

    /**
     * 开发包对外签名
     * @param orderInfo 支付信息
     * @param args 签名参数
     * @return 签名结果
     */
    public String getSignature(final String orderInfo, final Object...args) {
        // Signing is delegated to SignHelper, with the varargs passed through as given.
        return SignHelper.sign(orderInfo, args);
    }

    public int getmPayStatus() {
        return payStatus;
    }

    /**
     * SkyPayActivity uses this to set NETWORK_NOT_AVAIL, IS_PAYING and IDLE as the payment
     * progresses.
     */
    public void setmPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getmOrderInfo() {
        return orderInfo;
    }

    public void setmOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public Handler getmCallbackHandler() {
        return callbackHandler;
    }

    public void setmCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }
}
