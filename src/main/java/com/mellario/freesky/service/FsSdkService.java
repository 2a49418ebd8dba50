package com.mellario.freesky.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.mellario.freesky.aidl.DownParce;
import com.mellario.fsutil.cmmn.CmmnFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载服务：下载"SERVICE_DOWNLOAD"所给的APK到外部存储的freesky目录，然后打开安装界面
 */
public class FsSdkService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final DownParce dp = intent == null ? null : (DownParce) intent.getParcelableExtra("SERVICE_DOWNLOAD");
		if (dp != null) {
			new Thread(new Runnable() {
				public void run() {
					download(dp);
					stopSelf(startId);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void download(DownParce dp) {
		File apk = new File(CmmnFile.sdPath + "freesky/" + dp.downName);
		try {
			CmmnFile.makeDirs(apk.getParent());
			InputStream in = new URL(dp.downURL).openStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buff = new byte[4096];
			int count;
			while ((count = in.read(buff)) != -1) {
				out.write(buff, 0, count);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(install);
	}
}
