package com.mellario.freesky.onlinehelp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mellario.freesky.basic.BasicConst;

/**
 * 在线帮助：在浏览器中打开SDK服务器上该用户的帮助中心
 */
public final class FreeSkyOnlineHelpMain {
	private static final FreeSkyOnlineHelpMain sInstance = new FreeSkyOnlineHelpMain();

	public static FreeSkyOnlineHelpMain getInstance() {
		return sInstance;
	}

	public void Show(Activity activity, FreeskyOnlineListener listener, String skyId, String userName,
			String addressName) {
		Uri help = Uri.parse(BasicConst.getInstance().REQUEST_HOST + "onlinehelp").buildUpon()
				.appendQueryParameter("skyId", skyId).appendQueryParameter("userName", userName)
				.appendQueryParameter("addressName", addressName).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, help);
		if (activity == null || activity.getPackageManager().resolveActivity(intent, 0) == null) {
			listener.onError();
			return;
		}
		activity.startActivity(intent);
	}
}
