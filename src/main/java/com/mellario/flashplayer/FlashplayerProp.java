/*
 * Holds Flash width, height, frame rate and default resource source.
 */
package com.mellario.flashplayer;

class FlashplayerProp {
	public int mFlashWidth;
	public int mFlashHeight;
	public int mFrameRate;
	
	public static int nativeResouceDir = FlashplayerConst.NATIVE_RESOURCE_FROM_SDCARD;
}
