/*
 * Static facade the game calls for SDK work. init, the update check and the activation report go
 * to the FreeSky singleton. pay builds a FreePayment and keeps it, so the lifecycle calls reach
 * it. login builds a FreeAccount. Results come back later through the listeners passed in.
 */
package com.mellario.sdkproxy;

import android.app.Activity;

import com.mellario.free.FreePayment;
import com.mellario.free.account.FreeAccount;
import com.mellario.freesky.FreeSkySdk;

/**
 * 游戏与各SDK之间的连接：FreeSky的上报与更新、FreePayment计费、FreeAccount登录
 */
public final class SdkProxy {
	// 最近一次计费的FreePayment，界面生命周期转给它
	private static FreePayment sPayment = null;

	/**
	 * No instances are made; the only state is the static sPayment.
	 */
	private SdkProxy() {
	}

	public static void init(Activity activity) {
		FreeSkySdk.getInstance().init(activity);
	}

	public static void onCreate(Activity activity) {
		// 各SDK在界面创建时没有要做的事
	}

	/**
	 * Before the first pay call there is no payment, so this and the other lifecycle methods do
	 * nothing.
	 */
	public static void onPause(Activity activity) {
		if (sPayment != null) {
			sPayment.onPause();
		}
	}

	public static void onResume(Activity activity) {
		if (sPayment != null) {
			sPayment.onResume();
		}
	}

	public static void onDestroy() {
		if (sPayment != null) {
			sPayment.onDestroy();
		}
	}

	public static void checkUpdate(Activity activity) {
		FreeSkySdk.getInstance().doCheckUpdate();
	}

	public static void activeReport(Activity activity) {
		FreeSkySdk.getInstance().doActiveReoprt();
	}

	/**
	 * 加载计费插件后开始支付，结果交给listener；插件加载失败也是支付失败
	 */
	public static void pay(Activity activity, final PayOrder order, final OnPayListener listener) {
		// The game's order is copied field by field into the SDK's order, and the notify object
		// below gets the plugin-load and payment callbacks.
		final FreePayment.PayOrder fpOrder = new FreePayment.PayOrder();
		fpOrder.title = order.title;
		fpOrder.payAmount = order.price;
		fpOrder.tradeCode = order.tradeCode;
		fpOrder.description = order.description;
		fpOrder.notifyUrl = order.notifyUrl;
		fpOrder.notify = new FreePayment.payEventNotify() {
			public void jarLoadResult(int result) {
				if (result != FreePayment.RESULT_SUCCESS) {
					listener.onPayFailure(result, "计费插件加载失败");
				} else if (sPayment.startPayment() != 0) {
					listener.onPayFailure(FreePayment.FREE_PAYMENT_RESULT_FAIL, "计费启动失败");
				}
			}

			public void payResult(int result, FreePayment.PayOrder pord) {
				// Only FREE_PAYMENT_RESULT_SUCCESS counts as paid. Cancel, wait and any other
				// result go to onPayFailure with the raw result code, so a result still pending is
				// reported as a failure.
				switch (result) {
				case FreePayment.FREE_PAYMENT_RESULT_SUCCESS:
					listener.onPaySuccess(order);
					break;
				case FreePayment.FREE_PAYMENT_RESULT_CANCEL_BY_USER:
					listener.onPayFailure(result, "用户取消");
					break;
				case FreePayment.FREE_PAYMENT_RESULT_WAIT:
					listener.onPayFailure(result, "等待结果反馈");
					break;
				default:
					listener.onPayFailure(result, "计费出错");
					break;
				}
			}

			public void payChannelInfo(String[] cis) {
			}
		};
		sPayment = new FreePayment(activity, fpOrder);
	}

	/**
	 * 账号登录，成功时以账号ID、用户名与票据回调
	 */
	public static void login(Activity activity, final OnLoginListener listener) {
		// A one-element array lets the anonymous listener reach the account built on the next line
		// and call login on it once the plugin loads.
		final FreeAccount[] account = new FreeAccount[1];
		account[0] = new FreeAccount(activity, new FreeAccount.LoginEventListener() {
			public void pluginLoadResult(int result) {
				if (result == 0) {
					account[0].login(2);
				} else {
					listener.onLoginFailure(result, "登录插件加载失败");
				}
			}

			public void loginResult(int result, long skyId, String ticket, String userName) {
				if (result == 0) {
					// The account ID becomes text, the user name fills both the login name and the
					// nickname, and the ticket is passed as the session ID.
					listener.onLoginSuccess(String.valueOf(skyId), userName, userName, ticket);
				} else {
					listener.onLoginFailure(result, "登录失败");
				}
			}
		});
	}
}
