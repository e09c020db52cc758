package cn.uc.paysdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class RuntimeSystemUtils {
    /**
     * 获取当前程序已用的内存数量
     */
    public static String getUsedMemorySize() {

        long size = 0;
        try {
            Runtime rt = Runtime.getRuntime();
            // Heap in use = total - free, shown as whole KB, e.g. 5242880 bytes gives "5120KB".
            size = rt.totalMemory() - rt.freeMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size / 1024L + "KB";
    }

    /**
     * 获取手机剩余内存空间
     */
    public static String getSysRamFreeMemSize(Context context) {

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);

        // availMem is in bytes, cut to whole MB, e.g. 1610612736 gives "1536MB".
        return memoryInfo.availMem / (1024 * 1024) + "MB";
    }

    /**
     * 返回当前程序cpu使用率
     */
    public static native String readCpuUsageRate();
}
