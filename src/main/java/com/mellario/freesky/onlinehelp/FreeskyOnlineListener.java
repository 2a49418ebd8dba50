package com.mellario.freesky.onlinehelp;

/**
 * 帮助中心不能显示时的回调
 */
public interface FreeskyOnlineListener {
	public void onError();
}
