/*
 * Groups static entry points for OAID, ad-flow statistics and channel SDK setup; as shown, each
 * method only writes its own name to the log at info level, and getOaid returns an empty string.
 */
package com.EvmeNex.BOG2.pangu.sdk.util;

import android.content.Context;
import android.util.Log;

public class SdkUtil {
    private static final String TAG = "---SdkUtil";

    private static final String deviceInfoUrl = "https://statistics.studio.example/prd/mailiang/activate.php";

    /**
     * 初始化OAID
     */
    public static void initOaid(Context context){
        Log.i(TAG, "initOaid");
    }

    public static String getOaid() {
        Log.i(TAG, "getOaid");
        return "";
    }

    /**
     * 广告流量统计
     */
    public static void adFlowStatistics(Context context, int type){
        Log.i(TAG, "adFlowStatistics");
    }

    /**
     * 初始化渠道SDK
     */
    public static void initChannelSDKVol(Context context){
        Log.i(TAG, "initChannelSDKVol");
    }
}
