package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.File;

public class NativeApi {
    
    public static final String SDK_FILE_PATH = "libugpsdk";
    public static final String SDK_FILE_NAME = "libugpsdk.sdk";
    public static final String SO_FILE_NAME = "libugpsdk.so";
    
    private static final String TAG = "NativeApi";
    
    private static String sSuitableABI;
    
    public static native int Initialize(Context context, Bundle cfgInfo, AssetManager am, String apkPath);
    
    /**
     * 从 assets 里面拷贝文件出来
     */
    public static native boolean copyFileFromAssets(Context context, String apkFile, String dataFile);
    
    public static String getSoFullPath(Context ctx){
        // getDir with mode 0 (MODE_PRIVATE) creates the app-private "libs" folder if absent.
        return ctx.getDir("libs", 0).getAbsolutePath() + File.separator + SO_FILE_NAME;
    }
    
    public static String getLoadSDKPath(Context ctx){
        // Relative path libugpsdk/<abi>/libugpsdk.sdk, with <abi> as returned by getABI.
        return SDK_FILE_PATH + File.separator + getABI(ctx) + File.separator + SDK_FILE_NAME;
    }
    
    public static native byte[] encode(byte[] raw);
    
    public static native byte[] decode(byte[] cipher);
    
    public static native byte[] vaildData(int type, byte[] data);
    
    public static native byte[] validData(int type, byte[] data, int length);
    
    public static native byte[] signData(int type, byte[] data, int length);
    
    public static native int writeMessage(String leve, String msg, String filename);
    
    public static native String getVersion();
    
    public static native byte[] m9encode(byte[] raw);
    public static native byte[] m9decode(byte[] cipher);
    
    private static native String getABI(Context ctx);
}
