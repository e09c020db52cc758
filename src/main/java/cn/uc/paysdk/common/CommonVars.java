/*
 * Holds SDK-wide state in mutable static fields that other classes read and write directly.
 * initVars fills the device fields from Build, TelephonyManager and ConnectivityManager, then
 * copies the game's values out of the caller's Bundle through readGameVars. Any Throwable along
 * the way is turned into an SDKError return value instead of propagating. setContext and initVars
 * both store the application context, and setContext also keeps the Activity through a weak
 * reference. isLoginSDKInit looks only at the Bundle it is given and ignores the stored fields.
 */
package cn.uc.paysdk.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.Logger;

import java.lang.ref.WeakReference;

/**
 * SDK全局进行引用的变量放这个
 * 
 */
public class CommonVars {
    /**
     * The application context, so it does not tie the SDK to one screen; null until setContext or
     * initVars runs, and DexLoader.initPaths reads it and gives up while it is null.
     */
    public static Context context;

    /**
     * Weakly held, so a finished Activity can still be collected; callers must expect get() to
     * return null.
     */
    public static WeakReference<Activity> activity;

    /** SDK版本号 */
    public static String SDK_VERSION = "7.0.3.0";

    /**
     * Final, unlike SDK_VERSION; UpgradeController.getInstalledVersion falls back to SDK_VERSION,
     * not to this constant.
     */
    public static final String SDK_SHELL_VERSION = "7.0.3.0";

    public static final String BIZ_AP = "AP";
    public static final String BIZ_PP = "PP";
    public static final String BIZ_FT = "FT";
    public static final String BIZ_JY = "JY";
    public static final String BIZ_DAS = "DAS";
    public static final String BIZ_DAO = "DAO";
    public static final int GUI_STYLE_0 = 0;
    public static final int GUI_STYLE_1 = 1;
    
    public static String UMID = "";
    public static String UTDID = "";
    public static final int MODE_SINGLE_INTEGRATION = 0;//SDK独立接入
    public static final int MODE_MUTIL_INTEGRATION = 1;

    public static String GAME_SDK_VER = "";
    public static String GAME_SDK_CI = "";
    /** 手机品牌和型号 */
    public static String EQUIPMENT_MODEL;
    /** 手机Android OS版本 */
    public static String EQUIPMENT_OS;
    /** 设备os名Android */
    public static String EQUIPMENT_OS_NAME = "Android";
    /** 手机imsi */
    public static String PHONE_IMSI = "";
    /** 手机电话号码 */
    public static String PHONE_NUMBER = "";
    /** 运营商 */
    public static String SIM_OPERATOR;
    /** SIM卡ICCID */
    public static String SIM_ICCID = "";
    /** 手机IMEI */
    public static String EQUIPMENT_IMEI = "";
    /** 手机Mac地址 */
    public static String EQUIPMENT_MAC;
    /** 网络类型 */
    public static String NETWORK_TYPE;
    /** 渠道Id */
    public static String CHANNEL_ID = "";
    /** 用户ID */
    public static String USER_ID = "";
    public static String UCID = "";

    /**
     * Defaults to BIZ_JY; readGameVars replaces it only when the bundle carries "biz_id".
     */
    public static String GAME_BIZ_ID = BIZ_JY;
    
    public static String GAME_ID = "";
    
    public static String InstallList = "";

    /** 接入模式 */
    public static int INTEGRATION_MODE;

    /** 发布环境 */
    public static final boolean release = false;
    /**
     * 日志服务器地址
     */
    public static String LOG_SERVER = "https://log.example/psdk/logv3.htm";

    public static boolean debugMode = false;

    /**
     * 设置上下文
     * 
     * @param activity
     */
    public static void setContext(Activity activity) {
        // The activity must not be null, or this line throws a NullPointerException before
        // anything is stored.
        context = activity.getApplicationContext();
        CommonVars.activity = new WeakReference<Activity>(activity);
    }

    /**
     * True only when "biz_id" is exactly "JY" and "ucid" is non-empty; for example biz_id "JY"
     * with ucid "" gives false. The constant is on the left of equals, so a missing biz_id (null)
     * gives false instead of throwing.
     */
    public static boolean isLoginSDKInit(Bundle data){
    	String ucId = data.getString("ucid");
    	String bizId = data.getString("biz_id");
    	return CommonVars.BIZ_JY.equals(bizId)
    			&& !TextUtils.isEmpty(ucId);
    }
    /**
     *<pre>
     * 方法描述： 初始化全局公共基础变量
     *<pre>
     */
    public static SDKError initVars(final Context context, final Bundle bundle) {
        // The device fields, then the game's from the bundle. null means all were set.
        try {
            // Stores the application context rather than the one passed in, the same as setContext
            // does.
            CommonVars.context = context.getApplicationContext();
            EQUIPMENT_MODEL = Build.MODEL;
            EQUIPMENT_OS = Build.VERSION.RELEASE;
            // Fields are assigned in order, so if a lookup here throws, the fields set before it
            // keep their new values and the later ones keep their old ones.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SIM_OPERATOR = tm.getSimOperator();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            // With no active network this stores "" rather than null.
            NETWORK_TYPE = network != null ? network.getTypeName() : "";
            GAME_SDK_CI = Logger.getSdkCI(context);
            // Game values are read last, so a failure in any device lookup skips them entirely.
            readGameVars(context, bundle);
            return null;
        } catch (Throwable t) {
            t.printStackTrace();
            // The returned error carries no detail from t; the stack trace is only printed.
            return new SDKError();
        }
    }
    
    
    /**
     * The game's values from the bundle; a key that is absent keeps the current value.
     */
    private static void readGameVars(final Context context, final Bundle bundle) {
        // getString with a default keeps the current value when a key is absent or mapped to null,
        // so a call with a partial bundle never clears earlier values.
        GAME_ID = bundle.getString("game_id", GAME_ID);
        CHANNEL_ID = bundle.getString("channel_id", CHANNEL_ID);
        GAME_BIZ_ID = bundle.getString("biz_id", GAME_BIZ_ID);
        UCID = bundle.getString("ucid", UCID);
        USER_ID = bundle.getString("user_id", USER_ID);
        GAME_SDK_VER = bundle.getString("sdk_ver", GAME_SDK_VER);
    }

    /**
     * 是否弹出付款方式
     * 
     * @return
     */
    public static boolean isPopPay(){
    	return true;
    }
}
