package com.mellario.freesky.basic;

import android.content.Context;
import android.util.Log;

import com.mellario.fsutil.cmmn.CmmnFile;

import java.io.File;

import org.json.JSONObject;

/**
 * SDK公共的常量定义
 */
public class BasicConst {
  static final String FREESKY_SDK_PROVER_JSTR = "protocolVer";
  static final private String TAG = BasicConst.class.getName();
  private final static String DEFAULT_HOST = "http://api.sdkhost.example/";

  static final public String JSON_KEY_FREESKY = "asset";
  static final public String JSON_KEY_MID = "mid";
  static final public String JSON_KEY_APPID = "appId";
  static final public String JSON_KEY_CHNID = "chnId";
  static final public String JSON_KEY_PAPPID = "pAppId";
  static final public String JSON_KEY_PCHNID = "pChnId";
  static final public String JSON_KEY_APPVER = "appVer";
  static final public String JSON_KEY_SKYVER = "afid";
  static final public String JSON_KEY_PROVER = "proVer";
  static final public String JSON_KEY_NETTPYE = "netType";

  public static BasicConst mBasicConst = null;

  public String REQUEST_HOST;
  public String PLUGIN_SERVER_URL;
  public String REPORT_SYSACT_URL;
  public String REPORT_USRACT_URL;
  public String REPORT_LBS_URL;
  public String DEVICE_ID_URL;
  public String NET_DEBUG_URL;
  public String APK_UPDATA_URL;
  public String DATAPOINT_REQ_URL;

  // FreeSky SDK版本号，用于标识FreeSky SDK的大版本号
  public final static int FREESKY_SDK_VERSION = 1003;

  public static int getFreeSkySdkVersion() {
    return FREESKY_SDK_VERSION;
  }

  private BasicConst() {
    String str = "";
    // 配置文件在应用私有目录中，其他应用不能改写；还没有应用Context时用默认地址
    Context context = FsSdkBasic.getAppContext();
    File file = context == null ? null : new File(context.getFilesDir(), "freesky/URLManager");
    REQUEST_HOST = DEFAULT_HOST;
    if (file == null || !file.exists()) {
      REQUEST_HOST = DEFAULT_HOST;
      str = REQUEST_HOST;
      Log.i(TAG, "-------------network:" + str);
    } else {
      try {
        // 配置文件中指定的服务器地址
        String s = CmmnFile.readFile(file);
        JSONObject jsonObj = new JSONObject(s);
        str = jsonObj.getString("REQ_SDK_HOST");
        REQUEST_HOST = str;
        Log.i(TAG, "-------------network:" + str);
      } catch (Exception e) {
        e.printStackTrace();
        REQUEST_HOST = DEFAULT_HOST;
      }
    }
    if (!REQUEST_HOST.endsWith("/"))
      REQUEST_HOST += "/";
    // 提出来公共部分

    PLUGIN_SERVER_URL = REQUEST_HOST + "plusupdate";
    REPORT_SYSACT_URL = REQUEST_HOST + "appactivationservice";
    REPORT_USRACT_URL = REQUEST_HOST + "appsuccessservice";
    REPORT_LBS_URL = REQUEST_HOST + "lbs";
    DEVICE_ID_URL = REQUEST_HOST + "midservice";
    NET_DEBUG_URL = REQUEST_HOST + "usertest";
    APK_UPDATA_URL = REQUEST_HOST + "appupdate";
    DATAPOINT_REQ_URL = REQUEST_HOST + "uact";
  }

  public static BasicConst getInstance() {
    if (mBasicConst == null) {
      mBasicConst = new BasicConst();
    }
    return mBasicConst;
  }
}
