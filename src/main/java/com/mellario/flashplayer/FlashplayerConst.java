/*
 * Integer codes used across the player: activity request codes, handler event ids, gesture types
 * and swipe subtypes, resource source domains, and command ids for native-to-Java and
 * Java-to-native calls. Most groups are offsets from a private base, so a value equals the base
 * plus its offset. FlashMessage bundles one int and up to three strings.
 */
package com.mellario.flashplayer;

public class FlashplayerConst {
	/**
	 * The request codes resolve to 17, 18 and 20.
	 */
	private static final int REQUEST_CODE_START = 16;
	public static final int REQUEST_CODE_STARTEDIT = REQUEST_CODE_START + 1;
	public static final int REQUEST_CODE_STARTPAYPOINTCHARGE = REQUEST_CODE_START + 2;
	public static final int REQUEST_CODE_GAMELOGIN = REQUEST_CODE_START + 4;

	/**
	 * The public event ids below are written as literals, not as offsets from this base.
	 */
	private static final int EVENT_START = 256;
	public static final int EVENT_STARTEDIT = 513;
	public static final int EVENT_FINISH = 514;
	public static final int EVENT_GAMECHARGE_PAYPOINT = 515;
	public static final int THREAD_EVENT_REFRESH = 512;
	public static final int EVENT_START_SOUNDPLAYER = 517;
	public static final int EVENT_VOLUMECTR_SOUNDPLAYER = 520;
	public static final int EVENT_GAME_LOGIN = 521;
	public static final int EVENT_START_WEBBROWSER = 522;
	public static final int EVENT_GAME_DOWNLOAD = 523;
	public static final int EVENT_GAME_SERVICE = 524;
	public static final int EVENT_GAME_ACTIVEREPORT = 525;
	public static final int EVENT_GAME_PLATFORM = 526;
	public static final int EVENT_GAME_SDKINIT = 527;
	
	/**
	 * Gesture types resolve to 2 through 5.
	 */
	private static final int NATIVE_GESTUREEVENT_TYPE_START = 1;
	public static final int NATIVE_GESTUREEVENT_TYPE_PAN = 2;
	public static final int NATIVE_GESTUREEVENT_TYPE_ROTATE = 3;
	public static final int NATIVE_GESTUREEVENT_TYPE_SWIPE = 4;
	public static final int NATIVE_GESTUREEVENT_TYPE_ZOOM = 5;
	/**
	 * Swipe subtypes resolve to 257 through 260, a range separate from the gesture types.
	 */
	private static final int NATIVE_GESTUREEVENT_SUBTYPE_START = 256;
	public static final int NATIVE_GESTUREEVENT_SUBTYPE_SWIPE_UP = NATIVE_GESTUREEVENT_SUBTYPE_START + 1;
	public static final int NATIVE_GESTUREEVENT_SUBTYPE_SWIPE_LEFT = NATIVE_GESTUREEVENT_SUBTYPE_START + 2;
	public static final int NATIVE_GESTUREEVENT_SUBTYPE_SWIPE_RIGHT = NATIVE_GESTUREEVENT_SUBTYPE_START + 3;
	public static final int NATIVE_GESTUREEVENT_SUBTYPE_SWIPE_DOWN = NATIVE_GESTUREEVENT_SUBTYPE_START + 4;
	
	/**
	 * This prefix is stripped from asset URLs before they are opened, so "/sdcard/bgm.mp3" opens
	 * the asset "bgm.mp3".
	 */
	public static final String SDCARD_DIR = "/sdcard/";
	private static final int NATIVE_RESOURCE_FROM_START = 1;
	/**
	 * ASSET is 2 and SDCARD is 3.
	 */
	public static final int NATIVE_RESOURCE_FROM_ASSET = NATIVE_RESOURCE_FROM_START + 1;
	public static final int NATIVE_RESOURCE_FROM_SDCARD = NATIVE_RESOURCE_FROM_START + 2;
	
//////////// native call Java command /////////////////////
	private static final int NATIVE_COMMAND_START = 48;
	public static final int NATIVE_COMMAND_STARTEDIT = NATIVE_COMMAND_START + 1;
	public static final int NATIVE_COMMAND_TIMERCREATE = NATIVE_COMMAND_START + 2;
	public static final int NATIVE_COMMAND_TIMERSTART = NATIVE_COMMAND_START + 3;
	public static final int NATIVE_COMMAND_TIMERDELETE = NATIVE_COMMAND_START + 4;
	public static final int NATIVE_COMMAND_FINISH = NATIVE_COMMAND_START + 5;
	public static final int NATIVE_COMMAND_STARTSOUNDPLAYER = NATIVE_COMMAND_START + 6;
	public static final int NATIVE_COMMAND_STOPSOUNDPLAYER = NATIVE_COMMAND_START + 7;
	public static final int NATIVE_COMMAND_GAMECHARGE_PAYPOINT = NATIVE_COMMAND_START + 8;
	
	public static final int NATIVE_COMMAND_STOPALLSOUNDPLAYER = NATIVE_COMMAND_START + 12;
	public static final int NATIVE_COMMAND_VOLUMECTRSOUNDPLAYER = NATIVE_COMMAND_START + 13;
	public static final int NATIVE_COMMAND_STARTUNIQUESOUNDPLAYER = NATIVE_COMMAND_START + 14;
	public static final int NATIVE_COMMAND_GAME_LOGIN = NATIVE_COMMAND_START + 15;
	public static final int NATIVE_COMMAND_TIMERSETDELAY = NATIVE_COMMAND_START + 16;
	public static final int NATIVE_COMMAND_STARTWEBROWSER = NATIVE_COMMAND_START + 17;
	public static final int NATIVE_COMMAND_GAME_DOWNLOAD = NATIVE_COMMAND_START + 18;
	public static final int NATIVE_COMMAND_STARTSENSOR = NATIVE_COMMAND_START + 20;
	public static final int NATIVE_COMMAND_STOPSENSOR = NATIVE_COMMAND_START + 19;
	public static final int NATIVE_COMMAND_GAME_SERVICE = NATIVE_COMMAND_START + 24;
	public static final int NATIVE_COMMAND_GAME_PLATFORM = NATIVE_COMMAND_START + 26;
	public static final int NATIVE_COMMAND_GAME_SDKINIT = NATIVE_COMMAND_START + 27;
	public static final int NATIVE_COMMAND_GAME_ACTIVEREPORT = NATIVE_COMMAND_START + 25;
	public static final int NATIVE_COMMAND_STARTGESTURE = NATIVE_COMMAND_START + 22;
	public static final int NATIVE_COMMAND_STOPGESTURE = NATIVE_COMMAND_START + 21;
	public static final int NATIVE_COMMAND_VIBRATOR = NATIVE_COMMAND_START + 23;
	
	
//////////// Java call native command /////////////////////
	private static final int JAVA_COMMAND_START = 16;
	public static final int JAVA_COMMAND_EXITEDIT = JAVA_COMMAND_START + 1;
	public static final int JAVA_COMMAND_GAMECHARGE_PAYPOINTCALLBACK = JAVA_COMMAND_START + 3;
	public static final int JAVA_COMMAND_TIMERCALLBACK = JAVA_COMMAND_START + 2;
	public static final int JAVA_COMMAND_GAMEALOGIN_INITADVCALLBACK = JAVA_COMMAND_START + 7;
	public static final int JAVA_COMMAND_GAMESERVICE_CALLBACK = JAVA_COMMAND_START + 9;
	public static final int JAVA_COMMAND_GAMEPLATFORM_CALLBACK = JAVA_COMMAND_START + 10;

	/**
	 * Only mStrData3 changes after construction: the constructor leaves it null, and setStrData3
	 * fills it in.
	 */
	public final static class FlashMessage {
		int mData;
		String mStrData1;
		String mStrData2;
		String mStrData3;
		
		int getIntData() {
			return mData;
		}

		String getStrData1() {
			return mStrData1;
		}

		String getStrData2() {
			return mStrData2;
		}
		
		void setStrData3(String StrData3) {
			mStrData3 = StrData3;
		}
		
		String getStrData3() {
			return mStrData3;
		}
		
		public FlashMessage(int nData, String strData1, String strData2) {
			mData = nData;
			mStrData1 = strData1;
			mStrData2 = strData2;
		}
	}

}
