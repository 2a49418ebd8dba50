package com.mellario.freesky.dynamicload;

import android.content.Context;
import android.os.Handler;

import com.mellario.freesky.basic.BasicConst;
import com.mellario.freesky.basic.NetUtil;

import dalvik.system.DexClassLoader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 动态加载插件JAR：按加载策略从assets或服务器取得JAR，存入应用自己的目录，
 * 在后台线程中用DexClassLoader加载指定的类并创建实例，结果回调到调用load的线程
 */
public class DexJarLoader {
	private final Context mContext;
	private boolean mFromAssets = true;
	private boolean mFromServer = false;
	private DexClassLoader dcl = null;

	public DexJarLoader(Context context) {
		mContext = context;
	}

	/**
	 * @param fromAssets 从assets中的"名字.jar"取
	 * @param fromServer 从服务器的插件地址下载
	 */
	public void setLoadingStrategy(boolean fromAssets, boolean fromServer) {
		mFromAssets = fromAssets;
		mFromServer = fromServer;
	}

	public void load(final String name, final String className, final ClassLoadNotify notify) {
		final Handler caller = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final long start = System.currentTimeMillis();
				Class cls = null;
				Object obj = null;
				try {
					File jar = fetchJar(name);
					dcl = new DexClassLoader(jar.getPath(), mContext.getDir("dex", Context.MODE_PRIVATE).getPath(),
							null, mContext.getClassLoader());
					cls = dcl.loadClass(className);
					obj = cls.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Class loaded = cls;
				final Object instance = obj;
				caller.post(new Runnable() {
					public void run() {
						notify.result(name, System.currentTimeMillis() - start, loaded, instance);
					}
				});
			}
		}).start();
	}

	/**
	 * @return assets中文件的内容，没有该文件时为null
	 */
	public static byte[] readAsset(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			byte[] data = new byte[in.available()];
			new DataInputStream(in).readFully(data);
			in.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	private File fetchJar(String name) throws Exception {
		File jar = new File(mContext.getDir("plugins", Context.MODE_PRIVATE), name + ".jar");
		byte[] data = null;
		if (mFromAssets) {
			data = readAsset(mContext, name + ".jar");
		}
		if (data == null && mFromServer) {
			data = NetUtil.postForBytes(BasicConst.getInstance().PLUGIN_SERVER_URL, ("name=" + name).getBytes(), null);
		}
		if (data == null) {
			throw new FileNotFoundException("plugin " + name + " not available");
		}
		OutputStream out = new FileOutputStream(jar);
		out.write(data);
		out.close();
		return jar;
	}
}
