/*
 * Reports runtime figures as display strings: heap in use in KB, free system RAM in MB from
 * ActivityManager, and this process's CPU share from two /proc readings 200 ms apart. Because of
 * that pause, readCpuUsageRate blocks its thread.
 */
package cn.uc.paysdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class RuntimeSystemUtils {
    /**
     * 获取当前程序已用的内存数量
     */
    public static String getUsedMemorySize() {

        long size = 0;
        try {
            Runtime rt = Runtime.getRuntime();
            size = rt.totalMemory() - rt.freeMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Integer division truncates: 1,536,000 bytes gives "1500KB".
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

        // availMem is in bytes; 3,221,225,472 gives "3072MB".
        return memoryInfo.availMem / (1024 * 1024) + "MB";
    }

    /**
     * 返回当前程序cpu使用率
     */
    public static String readCpuUsageRate() {
        // The share of all CPU time that this process used over a short sample, from /proc.
        try {
            long[] first = readCpuTimes();
            Thread.sleep(CPU_SAMPLE_MILLIS);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long used = second[1] - first[1];
            // For example, 1000 jiffies in all and 50 for this process give "5%"; a zero total
            // gives "0%", as does any read or parse failure.
            return (total > 0 ? used * 100 / total : 0) + "%";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0%";
    }

    private static final long CPU_SAMPLE_MILLIS = 200;

    /**
     * {all CPU jiffies, this process's utime + stime}.
     */
    private static long[] readCpuTimes() throws IOException {
        // The first /proc/stat line is the "cpu" summary; every number after the label is added up
        // as total CPU time.
        String[] cpu = readFirstLine("/proc/stat").trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < cpu.length; i++) {
            total += Long.parseLong(cpu[i]);
        }
        // The name in parentheses may hold spaces or ')', so the fields are cut after the last
        // ')'.
        String stat = readFirstLine("/proc/self/stat");
        // Fields after the ")" that ends the name: utime and stime are the 12th and 13th.
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
        return new long[] {total, Long.parseLong(fields[11]) + Long.parseLong(fields[12])};
    }

    private static String readFirstLine(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }
}
