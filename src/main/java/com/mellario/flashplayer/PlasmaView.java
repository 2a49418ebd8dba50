package com.mellario.flashplayer;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * 引擎显示影片的视图。影片的宽、高与帧频取自影片（SWF）的文件头。
 */
public class PlasmaView extends View {
	static final String MOVIE = "main.swf";

	FlashplayerProp mFlashProp = new FlashplayerProp();

	public PlasmaView(Context context) {
		super(context);
		try {
			InputStream in = FlashplayerProp.nativeResouceDir == FlashplayerConst.NATIVE_RESOURCE_FROM_ASSET
					? context.getAssets().open(MOVIE) : new FileInputStream(FlashplayerConst.SDCARD_DIR + MOVIE);
			readHeader(in);
			in.close();
		} catch (Exception e) {
			Log.e("PlasmaView", "movie " + MOVIE + " not read: " + e);
		}
	}

	/**
	 * SWF文件头："FWS"或压缩的"CWS"、版本、长度，然后是以缇为单位的影片矩形和8.8定点的帧频（取整数部分）
	 */
	private void readHeader(InputStream in) throws Exception {
		byte[] head = new byte[8];
		new DataInputStream(in).readFully(head);
		DataInputStream body = new DataInputStream(head[0] == 'C' ? new InflaterInputStream(in) : in);
		int first = body.readUnsignedByte();
		int nbits = first >> 3;
		byte[] rect = new byte[(5 + 4 * nbits + 7) / 8];
		rect[0] = (byte) first;
		body.readFully(rect, 1, rect.length - 1);
		int[] v = new int[4];
		for (int i = 0; i < 4; i++) {
			for (int b = 5 + i * nbits; b < 5 + (i + 1) * nbits; b++) {
				v[i] = (v[i] << 1) | ((rect[b / 8] >> (7 - b % 8)) & 1);
			}
			v[i] = v[i] << (32 - nbits) >> (32 - nbits);
		}
		mFlashProp.mFlashWidth = (v[1] - v[0]) / 20;
		mFlashProp.mFlashHeight = (v[3] - v[2]) / 20;
		body.readUnsignedByte();
		mFlashProp.mFrameRate = body.readUnsignedByte();
	}
}
