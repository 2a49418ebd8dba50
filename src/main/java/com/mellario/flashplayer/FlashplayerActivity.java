/*
 * Hosts a Flash engine from the native library plasma in one activity and passes work both ways
 * between it and Android. onCreate sets the resource dir, audio and gravity sensor, calls
 * native_globalInit, and adds a PlasmaView whose Flash width and height choose landscape or
 * portrait; 100 ms later it initializes SdkProxy through handleMessage. processNativeCommand turns
 * NATIVE_COMMAND codes into delayed messages for FlashPlayerHandler, which runs the input dialog,
 * payment, login, sounds, browser and exit. Results return through native_processJavaCommand with
 * JAVA_COMMAND codes. onPause and onResume pause and resume audio, the sensor and the engine
 * together.
 */
package com.mellario.flashplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mellario.flashplayer.FlashplayerAudio.AudioInfo;
import com.mellario.flashplayer.FlashplayerConst.FlashMessage;
import com.mellario.freesky.onlinehelp.FreeSkyOnlineHelpMain;
import com.mellario.freesky.onlinehelp.FreeskyOnlineListener;
import com.mellario.payjar.R;
import com.mellario.sdkproxy.OnLoginListener;
import com.mellario.sdkproxy.OnPayListener;
import com.mellario.sdkproxy.PayOrder;
import com.mellario.sdkproxy.SdkProxy;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlashplayerActivity extends Activity implements
		SensorEventListener, Handler.Callback {
	
	private static final String TAG = "FlashPlayer.Activity";
	/**
	 * Written only by the STARTGESTURE and STOPGESTURE branches of processNativeCommand; being
	 * static, it outlives a single activity instance.
	 */
	public static boolean SUPPORT_GESTURE = false;
	public String path;
	public String appId = "YOUR_APP_ID";

	/**
	 * Created on the first edit request and reused afterwards, as is dialog; each request only
	 * resets the text and sets it again as the dialog view.
	 */
	public EditText inputServer = null;
	public AlertDialog dialog = null;
	/**
	 * Doubles as a flag: the button and back-key handlers set it to null once they hide the
	 * keyboard, and the back handler sends the abort only when it is already null.
	 */
	private InputMethodManager imm;
	public String mIMSI;
	public String mIMEI;
	/**
	 * Built during field initialization, so its constructor sets sContext before onCreate runs;
	 * that object is the lock for the native_processJavaCommand calls in the dialog listeners.
	 */
	FlashPlayerHandler mHandler = new FlashPlayerHandler(this);
	private MediaPlayer mMediaPlayer;
	private FlashplayerAudio mAudioManager;

	protected RelativeLayout relativeLayout;
	
	public static Context sContext;

	static {

		// Runs when the class loads, before any of the native methods declared at the end can be
		// called.
		System.loadLibrary("plasma");
	}

	/**
	 * Opens a partly transparent dialog at the top of the screen, holding an EditText prefilled
	 * with inputString; the buttons or the back key report the outcome to native as
	 * JAVA_COMMAND_EXITEDIT.
	 */
	private void createEditText(String inputString) {

		if (inputServer == null) {

			inputServer = new EditText(this);
		}
		// Keeps the keyboard from switching to its full-screen extract editor, so typing stays
		// visible in the dialog.
		inputServer.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputServer.setText(inputString);
		if (imm == null) {

			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}

		// The keyboard is forced up 500 ms later, after dialog.show has run; the task runs on a
		// timer thread and fetches imm again if a button cleared it. The timer ends with its task.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			public void run() {

				timer.cancel();
				InputMethodManager manager = imm;
				if (manager == null) {

					imm = manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				}

				manager.showSoftInput(inputServer, InputMethodManager.SHOW_FORCED);
			}
		}, 500);

		if (dialog == null) {

			dialog = new AlertDialog.Builder(FlashplayerActivity.this).create();
		}
		android.view.Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.alpha = 0.8f;
		window.setGravity(Gravity.TOP);
		window.setAttributes(layoutParams);
		dialog.setTitle("");
		dialog.setView(inputServer);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if ((imm != null) && (imm.isActive())) {

					imm.hideSoftInputFromWindow(inputServer.getWindowToken(),
							0);
					imm = null;
				}

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// JAVA_COMMAND_EXITEDIT with 1 carries the entered text; with 0 it aborts the
					// input.
					synchronized (sContext) {
						
						// "OK"按钮被点击后，向Flash传递网络地址
						native_processJavaCommand(
								FlashplayerConst.JAVA_COMMAND_EXITEDIT, 1, 0,
								inputServer.getText().toString());
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					synchronized (sContext) {						
						// "Cancel"按钮被点击后，通知FLASH程序中止网络地址的输入。
						native_processJavaCommand(
								FlashplayerConst.JAVA_COMMAND_EXITEDIT, 0, 0, null);
					}
					break;
				}
			}
		};

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
				.getString(R.string.button_ok), listener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
				.getString(R.string.button_cancel), listener);

		// Outside touches cannot close the dialog, so input ends through OK, Cancel or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (KeyEvent.KEYCODE_BACK == keyCode) {

					// Back with the keyboard up hides it and clears imm; the abort (EXITEDIT, 0) is
					// sent once, on the key's release, when imm is null.
					if (null == imm && KeyEvent.ACTION_UP == event.getAction()) {

						synchronized (sContext) {
							
							// 返回键按下后，通知FLASH程序中止网络地址的输入。
							native_processJavaCommand(
									FlashplayerConst.JAVA_COMMAND_EXITEDIT, 0, 0,
									null);
						}
					}

					if ((imm != null) && (imm.isActive())) {

						imm.hideSoftInputFromWindow(inputServer
								.getWindowToken(), 0);
						imm = null;
					}
				}
				// Returning false lets the dialog's own back handling run after this listener.
				return false;
			}
		});

		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 初始化资源目录
		FlashplayerProp.nativeResouceDir = FlashplayerConst.NATIVE_RESOURCE_FROM_ASSET;

		// 初始化MediaPlayer
		mAudioManager = new FlashplayerAudio(this);

		// 初始化gravity sensor
		GravitySensor.initGravitySensor(this);

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		mIMSI = tm.getSubscriberId();
		mIMEI = tm.getDeviceId();

		// getSubscriberId can return null; a fixed fallback keeps mIMSI non-null, while mIMEI gets
		// no fallback.
		if (null == mIMSI) {

			mIMSI = "000000000000000";
		}

		// GravitySensor.sSupportSensor is read after initGravitySensor has run, and the resource
		// dir is the one set at the top of onCreate.
		native_globalInit(this, getAssets(), GravitySensor.sSupportSensor,
				FlashplayerProp.nativeResouceDir);

		// ADJUST_RESIZE shrinks the window when the keyboard opens instead of letting it cover the
		// content.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 初始化主布局和控件
		this.relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams flashViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		PlasmaView plasmaView = new PlasmaView(this);

		// An 800 by 480 movie locks landscape; equal sides or a taller movie lock portrait.
		if (plasmaView.mFlashProp.mFlashWidth > plasmaView.mFlashProp.mFlashHeight) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		this.relativeLayout.addView(plasmaView, flashViewParams);

		setContentView(relativeLayout, mainLayoutParams);
		// handleMessage ignores msg.what, so this single message, sent 100 ms after the view is
		// set, runs the SdkProxy init, onCreate and update check once.
		initHandler = new Handler(this);
		initHandler.sendEmptyMessageDelayed(0, 100);

	}

	private Handler initHandler;
	
	
	
	@Override
	public boolean handleMessage(Message msg) {
		
		SdkProxy.init(this);
		SdkProxy.onCreate(this);
		SdkProxy.checkUpdate(this);
		
		// false lets Handler go on to its own handleMessage.
		return false;
	}

	@Override
	protected void onPause() {
		// SdkProxy hears of the pause before super.onPause, and the engine gets event 0 after
		// audio and sensor stop; onResume mirrors this with event 1.
		SdkProxy.onPause(this);
		super.onPause();

		mAudioManager.PauseAll();

		GravitySensor.stopSensor(0);

		native_handleSystemEvent(0);
	}

	@Override
	protected void onResume() {
		SdkProxy.onResume(this);
		super.onResume();

		mAudioManager.ResumeAll();

		// 重新启动传感器
		GravitySensor.ReviewSensor(0);

		// 设置了传递事件
		native_handleSystemEvent(1);
	}

	@Override
	protected void onDestroy() {
		SdkProxy.onDestroy();
		super.onDestroy();
	}

	private int processNativeCommand(int nCommand, int nData1, int nData2,
			String strData1, String strData2, Object obj) {
		
		// Each command code becomes a handler message posted 10 ms later, so the work runs on the
		// thread that created the activity. Stopping sounds, sensors, gestures and vibration act at
		// once instead.
		// Always returns 0.
		if (FlashplayerConst.NATIVE_COMMAND_FINISH == nCommand) {

			// 延迟10ms后，send执行退出
			mHandler.sendEmptyMessageDelayed(FlashplayerConst.EVENT_FINISH,
					10);
		} else if (FlashplayerConst.NATIVE_COMMAND_STARTEDIT == nCommand) {

			// 获取网络地址
			Message txtMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_STARTEDIT, strData1);
			mHandler.sendMessageDelayed(txtMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_GAMECHARGE_PAYPOINT == nCommand) {

			// 请求计费
			FlashMessage pMsg = new FlashMessage(nData1, strData1, strData2);

			// When obj is given, its text is carried as strData3, so the handler reads all three
			// strings from one FlashMessage; a null obj gives an empty string.
			String addressName = "";

			if (null != obj) {

				addressName = obj.toString();
			}

			pMsg.setStrData3(addressName);
			Message flashPayMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_GAMECHARGE_PAYPOINT, pMsg);
			mHandler.sendMessageDelayed(flashPayMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_STARTSOUNDPLAYER == nCommand) {

			//去播放声音
			Message audioMsg;
			// A supplied AudioInfo keeps its fields and only gets a source domain:
			// nativeResouceDir when strData2 is null, otherwise sdcard. Without one, an AudioInfo is
			// built with loopCount from nData1 and volume from nData2.
			if (null != obj)
			{
				if(strData2 == null)
				{
					((AudioInfo)obj).srcDomin = FlashplayerProp.nativeResouceDir;
					audioMsg = Message.obtain(mHandler, FlashplayerConst.EVENT_START_SOUNDPLAYER,
						obj);
				}
				else
				{
					// 播放网络声音以3为标志
					((AudioInfo)obj).srcDomin = FlashplayerConst.NATIVE_RESOURCE_FROM_SDCARD;
					audioMsg = Message.obtain(mHandler,
							FlashplayerConst.EVENT_START_SOUNDPLAYER, obj);
				}
			}
			else
			{
				AudioInfo audioInfo = mAudioManager.CreateAudioInfo();
				// Here nData1 is the loop count and nData2 the volume; UniquePlaying false is the
				// only difference from the STARTUNIQUESOUNDPLAYER branch below.
				audioInfo.AudioURL = strData1;
				audioInfo.volume = nData2;
				audioInfo.loopCount = nData1;
				audioInfo.UniquePlaying = false;
				audioInfo.srcDomin = FlashplayerConst.NATIVE_RESOURCE_FROM_SDCARD;
				audioMsg = Message.obtain(mHandler, FlashplayerConst.EVENT_START_SOUNDPLAYER,
						audioInfo);
			}

			mHandler.sendMessageDelayed(audioMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_STARTUNIQUESOUNDPLAYER == nCommand) {

			//播放单一的声音
			AudioInfo audioInfo = mAudioManager.CreateAudioInfo();
			audioInfo.AudioURL = strData1;
			audioInfo.volume = nData2;
			audioInfo.loopCount = nData1;
			audioInfo.UniquePlaying = true;
			audioInfo.srcDomin = FlashplayerConst.NATIVE_RESOURCE_FROM_SDCARD;
			Message audioMsg = Message.obtain(mHandler, FlashplayerConst.EVENT_START_SOUNDPLAYER,
					audioInfo);

			mHandler.sendMessageDelayed(audioMsg, 10);

		} else if (FlashplayerConst.NATIVE_COMMAND_STOPSOUNDPLAYER == nCommand) {

			//停止声音


			if(3 == nData1 && strData2 == null)
			{
				mAudioManager.stopSoundPlayer(strData1, FlashplayerProp.nativeResouceDir);
			}
			else
			{
				mAudioManager.stopSoundPlayer(strData1, FlashplayerConst.NATIVE_RESOURCE_FROM_SDCARD);
			}
		} else if (FlashplayerConst.NATIVE_COMMAND_STOPALLSOUNDPLAYER == nCommand) {

			//停止所有的声音
			mAudioManager.StopAll();

		} else if (FlashplayerConst.NATIVE_COMMAND_VOLUMECTRSOUNDPLAYER == nCommand) {

			// 调节音量
			AudioInfo audioInfo = mAudioManager.CreateAudioInfo();
			// Only the URL and volume are filled; the handler passes exactly these two to
			// SetSoundPlayerVolume.
			audioInfo.AudioURL = strData1;
			audioInfo.volume = nData2;

			Message audioMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_VOLUMECTR_SOUNDPLAYER, 0, 0, audioInfo);
			mHandler.sendMessageDelayed(audioMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_GAME_LOGIN == nCommand) {

			// 计费登陆
			Message audioMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_GAME_LOGIN, nData1, nData2);
			mHandler.sendMessageDelayed(audioMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_STARTWEBROWSER == nCommand) {

			// 打开URL地址
			Message movMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_START_WEBBROWSER, 0, 0, strData1);
			mHandler.sendMessageDelayed(movMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_GAME_DOWNLOAD == nCommand) {

			// 更新
			Message movMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_GAME_DOWNLOAD, nData1, nData2);
			mHandler.sendMessageDelayed(movMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_GAME_ACTIVEREPORT == nCommand) {

			// 点击量激活
			Message movMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_GAME_ACTIVEREPORT, nData1, nData2);
			mHandler.sendMessageDelayed(movMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_GAME_PLATFORM == nCommand) {

			// 获取所在平台
			Message movMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_GAME_PLATFORM, nData1, nData2);
			mHandler.sendMessageDelayed(movMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_GAME_SDKINIT == nCommand) {

			// 框架初始化
			Message movMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_GAME_SDKINIT, nData1, nData2);
			mHandler.sendMessageDelayed(movMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_GAME_SERVICE == nCommand) {

			// 中心客服
			FlashMessage pMsg = new FlashMessage(nData1, strData1, strData2);

			String addressName = "";

			if (null != obj) {

				addressName = obj.toString();
			}

			pMsg.setStrData3(addressName);
			Message flashPayMsg = Message.obtain(mHandler,
					FlashplayerConst.EVENT_GAME_SERVICE, pMsg);
			mHandler.sendMessageDelayed(flashPayMsg, 10);
		} else if (FlashplayerConst.NATIVE_COMMAND_STOPSENSOR == nCommand) {

			// 停止重力感应
			GravitySensor.stopSensor(0);
		} else if (FlashplayerConst.NATIVE_COMMAND_STARTSENSOR == nCommand) {

			// 开启重力感应
			GravitySensor.startSensor(0);
		} else if (FlashplayerConst.NATIVE_COMMAND_STOPGESTURE == nCommand) {

			// 停止手势操作
			SUPPORT_GESTURE = false;
		} else if (FlashplayerConst.NATIVE_COMMAND_STARTGESTURE == nCommand) {

			// 开启手势操作
			SUPPORT_GESTURE = true;
		} else if (FlashplayerConst.NATIVE_COMMAND_VIBRATOR == nCommand) {

			// 震动
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// nData1 is the vibration length in milliseconds.
			vibrator.vibrate(nData1);
		}

		return 0;
	}

	/**
	 * 游戏计费
	 * 
	 * @param nPayData
	 *            计费金额(元)
	 * @param strTitle
	 *            计费标题
	 * @param strDescription
	 *            计费描述
	 */
	protected void handleGameCharge_payPoint(final int nPayData,
			final String strTitle, final String strDescription,String infos) {
		
		// infos has the form tradeCode,notifyUrl: "7,X" gives trade code 7 and URL X, "7" keeps
		// the default URL, and "" gives trade code "" because split returns one empty piece.
		// Fields past the second are ignored.
		String notifyUrl = "http://notify.example:2395";
		String tradeCode = "0";
		if(infos !=null){
			String[] info = infos.split(",");
			if(info.length > 0){
				tradeCode = info[0];
				if(info.length >1){
					notifyUrl = info[1];
				}
			}
		}
		// nPayData goes in as the amount, between the title and the trade code.
		PayOrder order = new PayOrder(strTitle, nPayData, tradeCode, strDescription, notifyUrl);
		SdkProxy.pay(this, order, new OnPayListener() {

			
			@Override
			public void onPaySuccess(PayOrder order) {
				// The result returns as PAYPOINTCALLBACK: 0 with a fixed text on success, -1 with
				// the SDK's message on failure.
				FlashplayerActivity.native_processJavaCommand(
						FlashplayerConst.JAVA_COMMAND_GAMECHARGE_PAYPOINTCALLBACK, 0, 0, "支付成功");
			}
			
			@Override
			public void onPayFailure(int code, String message) {
				FlashplayerActivity.native_processJavaCommand(
						FlashplayerConst.JAVA_COMMAND_GAMECHARGE_PAYPOINTCALLBACK, -1, 0, message);
			}
		});

	}

	protected void handleGameLogin() {
		SdkProxy.login(this, new OnLoginListener() {
			
			@Override
			public void onLoginSuccess(String userId, String loginName,
					String nickName, String sessionId) {
				// Sent as GAMEALOGIN_INITADVCALLBACK in the order userId, nickName, loginName,
				// appId; failure sends -1 with null.
				StringBuffer sb = new StringBuffer();
				// StringBuffer writes a null argument as the text null, so a missing field still
				// leaves four comma-separated parts.
				sb.append(userId).append(",").append(nickName)
						.append(",").append(loginName).append(",").append(appId);
				FlashplayerActivity.native_processJavaCommand(
						FlashplayerConst.JAVA_COMMAND_GAMEALOGIN_INITADVCALLBACK, 0, 0, sb.toString());
			}
			
			@Override
			public void onLoginFailure(int code, String message) {
				FlashplayerActivity.native_processJavaCommand(
						FlashplayerConst.JAVA_COMMAND_GAMEALOGIN_INITADVCALLBACK, -1, 0, null);
			}
		});
	}
	
	protected void handleDownLoad(){
		SdkProxy.checkUpdate(this);
	}
	
	protected void handleActiverport(){
		SdkProxy.activeReport(this);
	}
	
	protected void handleSdkInit(){
		
	}
	
	/**
	 * Replies at once with code 0 and no text.
	 */
	protected void handlePlatform(){
		FlashplayerActivity.native_processJavaCommand(
				FlashplayerConst.JAVA_COMMAND_GAMEPLATFORM_CALLBACK, 0, 0, null);
	}

	/**
	 * 帮助中心
	 * @param skyId
	 * @param userName
	 * @param addressName
	 */
	protected void handleService(String skyId, String userName, String addressName){
		FreeSkyOnlineHelpMain.getInstance().Show
		(this, new FreeskyOnlineListener() {
			
			@Override
			public void onError() {
				
			}
		},skyId, userName, addressName);
		// GAMESERVICE_CALLBACK is sent as soon as the help screen is requested, not when it closes.
		FlashplayerActivity.native_processJavaCommand(
				FlashplayerConst.JAVA_COMMAND_GAMESERVICE_CALLBACK, 0, 0, null);
	}
	

	/**
	 * Returns the first substring of strData1 that matches the regex strData2, or null if there is
	 * none: ("ab12cd", "\\d+") gives "12". An invalid pattern throws PatternSyntaxException.
	 */
	private String FlashplayerMatch(String strData1, String strData2) {

		String ret = null;

		Pattern p = Pattern.compile(strData2);
		Matcher m = p.matcher(strData1);

		if (m.find()) {

			ret = m.group();
		}

		return ret;
	}

	/**
	 * The no-argument Handler constructor binds to the creating thread's looper, so every message
	 * here runs on the thread that built the activity.
	 */
	private class FlashPlayerHandler extends Handler {

		private Context mContext;

		public FlashPlayerHandler(Context context) {

			mContext = context;
			sContext = context;
		}

		public void handleMessage(Message msg) {

			// mContext is the same object as sContext, so this block and the dialog listeners'
			// native calls share one lock.
			synchronized (mContext) {
				if (FlashplayerConst.EVENT_STARTEDIT == msg.what) {

					// 获取网络地址
					createEditText((String) msg.obj);
				} else if (FlashplayerConst.EVENT_FINISH == msg.what) {

					// 执行退出，释放mediaplayer
					mAudioManager.releasePlayer();

					GravitySensor.stopSensor(0);

					// The engine is uninitialized after audio and the sensor stop and before
					// finish; the process is then killed as well.
					FlashplayerActivity.native_globalUninit();
					finish();

					android.os.Process.killProcess(android.os.Process.myPid());
				} else if (FlashplayerConst.EVENT_GAMECHARGE_PAYPOINT == msg.what) {

					// 请求计费
					FlashMessage pMsg = (FlashMessage) msg.obj;
					handleGameCharge_payPoint(pMsg.getIntData(), pMsg
							.getStrData1(), pMsg.getStrData2(), pMsg.getStrData3());
				} 
				else if(FlashplayerConst.EVENT_START_SOUNDPLAYER==msg.what)
				{
					//播放声音
					mAudioManager.startSoundPlayer((AudioInfo) msg.obj);
				}
				else if (FlashplayerConst.EVENT_VOLUMECTR_SOUNDPLAYER == msg.what) {

					// 调节声音
					AudioInfo audioInfo = (AudioInfo) msg.obj;
					mAudioManager.SetSoundPlayerVolume(audioInfo.AudioURL,
							audioInfo.volume);
				} else if (FlashplayerConst.EVENT_GAME_LOGIN == msg.what) {

					// 计费登陆
					handleGameLogin();
				} else if (FlashplayerConst.EVENT_GAME_SERVICE == msg.what) {

					FlashMessage pMsg = (FlashMessage) msg.obj;
					handleService(pMsg.getStrData1(), pMsg
							.getStrData2(), pMsg.getStrData3());
				}else if (FlashplayerConst.EVENT_GAME_ACTIVEREPORT == msg.what) {	
					handleActiverport();
				} else if (FlashplayerConst.EVENT_START_WEBBROWSER == msg.what) {

					// 执行Intent将会打开指定网址
					Intent mIntent = new Intent("android.intent.action.VIEW",
							Uri.parse((String) msg.obj));
					// startActivity throws ActivityNotFoundException if no app handles the URI.
					startActivity(mIntent);
				} else if (FlashplayerConst.EVENT_GAME_DOWNLOAD == msg.what) {

					// 更新
					handleDownLoad();
				} else if (FlashplayerConst.EVENT_GAME_PLATFORM == msg.what) {

					// 获取所在平台
					handlePlatform();
				} else if (FlashplayerConst.EVENT_GAME_SDKINIT == msg.what) {

					// 初始化框架
					handleSdkInit();
				} 
				
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键弹出窗口提示是否退出程序
			// Back never closes the activity directly; OK posts the same exit message EVENT_FINISH
			// that NATIVE_COMMAND_FINISH uses.
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(R.string.information);
			alert.setMessage(getResources().getString(R.string.confirm_exit));
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						mHandler
								.sendEmptyMessageDelayed(
										FlashplayerConst.EVENT_FINISH, 10);
						
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// Cancel only closes the prompt; the activity keeps running.
						alert.cancel();
						break;
					}
				}
			};

			alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
					.getString(R.string.button_ok), listener);
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
					.getString(R.string.button_cancel), listener);
			alert.show();
			// 已处理，避免默认的返回键行为关闭界面
			return true;
		}
		// Other keys keep the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {

		float[] values = event.values;
		// values[1] is passed as x and values[0] as y, which swaps the first two sensor axes.
		synchronized (this) {

			// 将重力数据传递到NDK
			FlashplayerActivity.native_onSensorEvent(values[1], values[0],
					values[2]);
		}
	}

	/**
	 * Receives the activity, its AssetManager, the sensor support flag and the resource dir chosen
	 * in onCreate.
	 */
	private static native void native_globalInit(FlashplayerActivity activity,
			AssetManager assetManager, int bSupportSensor, int nResouceDir);

	private static native void native_globalUninit();

	public native static void native_handleSystemEvent(int setupFlash);

	public native static int native_getEngineVersion();

	public native static String native_getVersion();

	public native static int native_getAppId(String strFixedAppId);

	/**
	 * Carries JAVA_COMMAND codes back to the engine; in the calls shown here nData1 is 1 or 0 for
	 * the edit result and 0 or -1 for success or failure, with strData1 as payload text.
	 */
	public native static void native_processJavaCommand(int nCommand,
			int nData1, int nData2, String strData1);

	public native static void native_onSensorEvent(float x, float y, float z);
	
	
	
}
