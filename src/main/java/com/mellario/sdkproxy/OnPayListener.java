/*
 * Callback for payment results: success with the order paid, or failure with a code and a message.
 */
package com.mellario.sdkproxy;

public interface OnPayListener {
	public void onPaySuccess(PayOrder order);

	public void onPayFailure(int code, String message);
}
