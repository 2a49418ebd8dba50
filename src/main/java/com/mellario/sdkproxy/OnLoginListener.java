/*
 * Callback for login results: success with account details, or failure with a code and a message.
 */
package com.mellario.sdkproxy;

public interface OnLoginListener {
	public void onLoginSuccess(String userId, String loginName, String nickName, String sessionId);

	public void onLoginFailure(int code, String message);
}
