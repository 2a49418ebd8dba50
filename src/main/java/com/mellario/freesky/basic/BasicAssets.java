package com.mellario.freesky.basic;

import java.io.InputStream;

final class BasicAssets {

	private BasicAssets() {
		doAsset(readAssetFile());

	}

	public static BasicAssets getInstance() {
		
		return BasicAssetsHolder.instance;
	}

	private static class BasicAssetsHolder {

		public static BasicAssets instance = new BasicAssets();

	}

	public final native void doAsset(String jstr);

	final native public String getUsrField(String key);

	final native public int getA();

	final native public int getB();

	final native public int getC();

	final native public int getD();

	final native public int getE();

	/**
	 * 读取assets目录下的freesky文件内容
	 * 
	 * @return 文件内容，读取失败时为已读到的部分
	 */
	public static String readAssetFile() {
		StringBuffer buffer = new StringBuffer();
		try {

			byte[] buff = new byte[1024];
			InputStream is = FsSdkBasic.getAppContext().getAssets().open("freesky");
			int count = 0;
			while ((count = is.read(buff, 0, buff.length)) != -1) {
				buffer.append(new String(buff, 0, count));
			}
			is.close();
		} catch (Exception e) {
		}

		return buffer.toString();
	}
}
