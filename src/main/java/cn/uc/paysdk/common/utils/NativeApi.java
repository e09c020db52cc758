/*
 * Declares native entry points and builds the paths for the SDK's files: the .so in the app's
 * private "libs" directory and the .sdk under a folder named for the device ABI. Calling any
 * native method needs a loaded library with matching symbols, or it throws UnsatisfiedLinkError.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;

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
        // getDir with mode 0 (MODE_PRIVATE) creates the directory if needed and adds the "app_"
        // prefix, so the path ends in app_libs/libugpsdk.so.
        return ctx.getDir("libs", 0).getAbsolutePath() + File.separator + SO_FILE_NAME;
    }
    
    public static String getLoadSDKPath(Context ctx){
        // Returns a relative path, for example libugpsdk/arm64-v8a/libugpsdk.sdk when the first
        // ABI is arm64-v8a.
        return SDK_FILE_PATH + File.separator + getABI(ctx) + File.separator + SDK_FILE_NAME;
    }
    
    public static native byte[] encode(byte[] raw);
    
    public static native byte[] decode(byte[] cipher);
    
    public static native byte[] vaildData(int type, byte[] data);
    
    public static native byte[] validData(int type, byte[] data, int length);
    
    public static native byte[] signData(int type, byte[] data, int length);
    
    public static native int writeMessage(String leve, String msg, String filename);
    
    /**
     * The Java bodies here stand in for libugpsdk, so its version is the shell's.
     */
    public static String getVersion() {
        return CommonVars.SDK_SHELL_VERSION;
    }
    
    public static native byte[] m9encode(byte[] raw);
    public static native byte[] m9decode(byte[] cipher);
    
    /**
     * The device's preferred ABI, kept after the first call.
     */
    private static String getABI(Context ctx) {
        if (sSuitableABI == null) {
            // SUPPORTED_ABIS is in preference order, so index 0 is the best match; the field
            // exists from API 21.
            sSuitableABI = Build.SUPPORTED_ABIS[0];
        }
        return sSuitableABI;
    }
}
