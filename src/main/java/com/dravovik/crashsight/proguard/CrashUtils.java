/*
 * Static helpers for the crash-reporting code: time formatting, GZIP and zip packing, SHA-1 hex
 * digests, bounded file copying and reading, Parcel map serialization, and typed lookups in string
 * maps. Most helpers catch their own failures, log them through CrashLog, and return a marker such
 * as null, "fail", false or -1 instead of throwing. Where CrashLog.error reports false, the trace
 * is printed to standard error instead. The class also implements Compressor with GZIP, and
 * zipBytes compresses by creating an instance of the class itself. The Parcel map writers and
 * readers share one layout: a size prefix, where -1 marks a null map, then the key/value pairs.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravovik.crashsight.crashreport.common.info.AppInfo;
import com.dravovik.crashsight.crashreport.common.info.CopyFileCallback;
import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpTime;
import com.dravovik.crashsight.crashreport.common.info.PlugInBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常上报组件工具类
 */
public class CrashUtils implements Compressor {

    /**
     * 获取Throwable的栈信息文本
     */
    public static String stackTraceToString(Throwable th) {
        // A null throwable yields an empty string rather than "fail", so callers can tell the two
        // outcomes apart.
        if (th == null) {
            return "";
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // Throwable.printStackTrace writes the whole chain, including "Caused by" sections,
            // into the in-memory writer.
            th.printStackTrace(pw);
            return sw.getBuffer().toString();
        } catch (Throwable e) {
            // When CrashLog.error reports false, the trace goes to standard error so the failure
            // is not lost.
            if (!CrashLog.error(e)) {
                e.printStackTrace();
            }
            return "fail";
        }

    }

    /**
     * 格式化时间到 yyyy-MM-dd HH:mm:ss格式
     */
    public static String formatTime(long timeStamp) {
        try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps the digits ASCII, and the default time zone applies. For example, 0
            // formats as "1970-01-01 00:00:00" when the zone is UTC.
            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return myFmt.format(new Date(timeStamp));
        } catch (Exception e) {
            // The fallback is Date.toString of the current time, not of timeStamp, and its format
            // differs from the pattern above.
            return new Date().toString();
        }
    }

    /**
     * 格式化时间到 yyyy-MM-dd HH:mm:ss格式
     */
    public static String formatDate(Date date) {
        try {
            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // A null date makes format throw, so the result is the current time in Date.toString
            // form.
            return myFmt.format(date);
        } catch (Exception e) {
            return new Date().toString();
        }
    }

    /**
     * 以Gzip压缩数据
     *
     * @param orgByte   原始字节
     * @param encrypt   未使用
     * @return 压缩后的字节，失败返回null
     */
    public static byte[] zipBytes(byte[] orgByte, int encrypt) {
        // A null input comes back as null, the same value callers see on failure.
        if (orgByte == null) {
            return orgByte;
        }

        byte[] resultBytes = null;

        CrashLog.info("[Util] Zip %d bytes data with type %s", Integer.valueOf(orgByte.length), "Gzip");
        try {
            Compressor zip = new CrashUtils();
            if (zip == null) {
                return null;
            }
            // Any exception from compress is caught below and turned into null.
            resultBytes = zip.compress(orgByte);
        } catch (Throwable e) {
            if (!CrashLog.error(e)) {
                e.printStackTrace();
            }
            return null;
        }

        return resultBytes;
    }

    /**
     * 获取默认时区当天零时的时间。
     */
    public static long getTodayStartTime() {
        try {
            // Shifts the current UTC millis by the zone's raw offset, truncates to whole days of
            // 86400000 ms, then shifts back. For example, with an offset of 28800000 and a current
            // time of 1000000000000, the steps give 1000028800000, then day 11574, then
            // 999993600000, and finally 999964800000.
            return ((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 86400000) * 86400000 - TimeZone
                    .getDefault().getRawOffset();
        } catch (Throwable e) {
            if (!CrashLog.error(e)) {
                e.printStackTrace();
            }
            // -1 tells callers the value could not be computed.
            return -1L;
        }
    }

    /**
     * 字节转16进制
     *
     * @param bytes 数据
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // Null input yields an empty string, not "NULL" as sha1Hex returns.
        if (bytes == null) {
            return "";
        }
        StringBuffer hex = new StringBuffer();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Java bytes are signed from -128 to 127, so adding 256 maps -1 to 255, which is "ff".
            if (digital < 0) {
                digital += 256;
            }
            // Values below 16 get a leading zero, so each byte always takes exactly two
            // characters. For example, 10 becomes "0a".
            if (digital < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(digital));
        }
        // For example, the bytes {0x0A, 0xFF} give "0AFF".
        return hex.toString().toUpperCase();
    }

    /**
     * sha1取hex.
     * @param orgData 原始数据
     * @return sha1值
     */
    public static String sha1Hex(byte[] orgData) {
        // Null or empty data returns the literal "NULL", which differs from the null returned when
        // hashing fails.
        if (orgData == null || orgData.length == 0) {
            return "NULL";
        }
        try {
            // SHA1签名生成
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-1");
            md.update(orgData);
            byte[] hash = md.digest();
            // A SHA-1 digest is 20 bytes, so a successful result is 40 uppercase hex characters.
            return bytesToHex(hash);
        } catch (Throwable e) {
            if (!CrashLog.error(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static native byte[] b(byte[] origin, int key);

    /**
     * Copies at most limit bytes of src to des; false when src is no file or the copy fails.
     */
    public static boolean copyFile(File src, File des, int limit) {
        // The source is checked before any stream opens, because opening the output stream creates
        // or truncates des.
        if (src == null || des == null || !src.isFile()) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(des)) {
            byte[] buf = new byte[4096];
            int left = limit;
            int len;
            // Each read asks for at most min(4096, left) bytes. A limit of 10000 reads 4096, 4096,
            // then 1808. A limit of 0 or less copies nothing but still leaves an empty des and
            // returns true. A source shorter than the limit also returns true.
            while (left > 0 && (len = in.read(buf, 0, Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, len);
                left -= len;
            }
            return true;
        } catch (Throwable e) {
            if (!CrashLog.error(e)) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static native boolean a(File src, File des, long maxLength, CrashAttachUpTime time);

    public static native boolean a(File src, File des, int limit, CopyFileCallback callback);

    /**
     * 转换字符串。
     *
     * @param bytes    原始字符串。
     * @return 返回转换结果，为空时返回"fail"。
     */
    public static String transformString(String bytes) {
        // A null or empty transform result becomes "fail".
        String trimStr = TextTransformer.transform(bytes);
        if (!TextUtils.isEmpty(trimStr)) {
            return trimStr;
        }
        return "fail";
    }

    public static native String a(File logFile, int index, boolean isFirst);

    public static void deleteFile(String filepath) {
        if (filepath == null) {
            return;
        }
        File file = new File(filepath);
        // Only writable regular files are deleted; directories and missing paths are left alone. A
        // failed delete is logged, not thrown.
        if (file.isFile() && file.exists() && file.canWrite()) {
            if (!file.delete()) {
                CrashLog.warn("delete file failed [%s]", filepath);
            }
        }
    }

    /**
     * size bytes of file from offset, fewer at its end; null when the range starts outside it.
     */
    public static byte[] readBytes(File file, int offset, int size) {
        // Negative offset or size is rejected before the file is opened.
        if (file == null || !file.isFile() || offset < 0 || size < 0) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // An offset equal to the length passes this check and yields an empty array.
            if (offset > raf.length()) {
                return null;
            }
            // The read is clipped at the end of the file. For a 100-byte file, offset 90 and size
            // 50 give min(50, 10), which is 10 bytes. The cast cannot overflow because size is an
            // int.
            byte[] data = new byte[(int) Math.min(size, raf.length() - offset)];
            raf.seek(offset);
            raf.readFully(data);
            return data;
        } catch (Throwable e) {
            if (!CrashLog.error(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * A zip archive holding one entry named entryName: the file's bytes, or the text when file is
     * null.
     */
    public static byte[] zipToBytes(File file, String text, String entryName) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry(entryName));
            if (file != null) {
                Files.copy(file.toPath(), zip);
            } else if (text != null) {
                zip.write(text.getBytes("utf-8"));
            }
            zip.closeEntry();
            // Closing writes the zip central directory, so it must happen before the buffer is
            // read.
            zip.close();
            return out.toByteArray();
        } catch (Throwable e) {
            if (!CrashLog.error(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static byte[] longToBytes(long num) {
        try {
            // Stores the number as decimal UTF-8 text, so -42 becomes the bytes of "-42".
            // bytesToLong reverses this.
            return (num + "").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long bytesToLong(byte[] data) {
        if (data == null) {
            return -1;
        }

        try {
            // Parses the decimal text written by longToBytes.
            return Long.parseLong(new String(data, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static native byte[] a(File file, long offset, long length, CrashAttachUpTime upTime);

    public static Object invokeMethod(String clzStr, String methodName, Object receiver, Class<?>[] parameterTypes, Object[] parameters) {
        Class<?> clz;
        Method method;
        try {
            clz = Class.forName(clzStr);
            // getDeclaredMethod finds only methods declared on that class, not inherited ones.
            // setAccessible lets private methods be called.
            method = clz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // Pass null as receiver for a static method. Any failure returns null, the same as a method
            // that returns null.
            return method.invoke(receiver, parameters);
        } catch (Exception e) {

        }
        return null;
    }

    public static <T> T parseParcelable(byte[] data, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        // The position is reset to 0 after unmarshall, so the creator reads from the start of the
        // data.
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        T ret;
        try {
            ret = creator.createFromParcel(parcel);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            return null;
        } finally {
            // The parcel is recycled on both paths, so it must not be used after this method
            // returns.
            if (parcel != null) {
                parcel.recycle();
            }
        }

        return ret;
    }

    /**
     * 打开文件。
     *
     * @param file 文件。
     * @return 返回文件读取器。
     */
    private static BufferedReader openFileReader(File file) {
        if (file.exists() && file.canRead()) {
            try {
                // The caller owns the returned reader and must close it.
                return new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            } catch (Throwable e) {
                CrashLog.error(e);
            }
        }
        return null;
    }

    /**
     * 打开目录下的文件。
     *
     * @param dirName  目录的完整路径。
     * @param fileName 文件名。
     * @return 返回文件读取器。
     */
    public static BufferedReader openDirFileReader(String dirName, String fileName) {
        if (dirName == null) {
            return null;
        }

        try {
            // A null fileName makes the File constructor throw NullPointerException, which is
            // caught below and gives null.
            File file = new File(dirName, fileName);
            if (file.exists() && file.canRead()) {
                return openFileReader(file);
            }
        } catch (NullPointerException e) {
            CrashLog.error(e);
        }
        return null;
    }

    public static void writePlugInMap(Parcel out, Map<String, PlugInBean> map) {
        // A size of -1 encodes a null map. readPlugInMap reads this same layout: key string, then
        // bean.
        out.writeInt(map == null ? -1 : map.size());
        if (map != null) {
            for (Map.Entry<String, PlugInBean> entry : map.entrySet()) {
                out.writeString(entry.getKey());
                // The value is written with flags 0. A null value in the map would throw here.
                entry.getValue().writeToParcel(out, 0);
            }
        }
    }

    public static native boolean a(Context context, String filePath, long timeStamp);

    public static boolean hasPermission(Context context, String permission) {
        try {
            // The check passes if either the IPC caller or this process holds the permission. A
            // null context is caught and gives false.
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            if (!CrashLog.error(e)) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static native Map<String, String> a(int name, boolean remove);

    public static Map<String, PlugInBean> readPlugInMap(Parcel in) {
        int size = in.readInt();
        // A prefix of -1 restores a null map, and 0 gives an empty map.
        if (size < 0) {
            return null;
        }
        Map<String, PlugInBean> map = new HashMap<String, PlugInBean>();
        for (int i = 0; i < size; i++) {
            // If a key repeats, the later value replaces the earlier one.
            map.put(in.readString(), PlugInBean.CREATOR.createFromParcel(in));
        }
        return map;
    }

    public static Map<String, String> readStringMap(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < size; i++) {
            // The key is read before the value, matching the order writeStringMap uses.
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    public static void writeStringMap(Parcel out, Map<String, String> map) {
        // Uses the same size-prefix layout as writePlugInMap, with -1 for null.
        out.writeInt(map == null ? -1 : map.size());
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                out.writeString(entry.getKey());
                out.writeString(entry.getValue());
            }
        }
    }

    public static native String a(int idx, String deft);

    public static native boolean c(String path);

    public static Thread startNamedThread(Runnable runnable, String threadName) {
        try {
            Thread thread = new Thread(runnable);
            thread.setName(threadName);
            // If creating or starting the thread throws, the error is logged and null is returned.
            thread.start();
            return thread;
        } catch (Throwable tr) {
            CrashLog.error("[Util] Failed to start a thread to execute task with message: %s", tr.getMessage());
        }
        return null;
    }

    public static void putPreference(String key, String value) {
        if (AppInfo.getInstance() != null && AppInfo.getInstance().sharedPreferences != null) {
            // Nothing is stored when AppInfo or its preferences are absent. apply() writes
            // asynchronously.
            AppInfo.getInstance().sharedPreferences.edit().putString(key, value).apply();
        }
    }

    public static Map<String, String> jsonToStringMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = json.get(key);
            // Only string values are kept; numbers, booleans and nested objects are dropped. For
            // example, {"a":"x","b":1} yields {a=x}.
            if (val instanceof String) {
                map.put(key, (String) val);
            }
        }

        return map;
    }

    public static String padTo32(String str, int padding) {
        // Short strings are padded with '0' up to 32 characters, and longer ones are cut to their
        // first 32. For example, "abc" becomes "abc" followed by 29 zeros.
        if (str.length() == 32) {
            return str;
        }
        if (str.length() > 32) {
            return str.substring(0, 32);
        }
        StringBuilder sb = new StringBuilder(32);
        sb.append(str);
        for (int i = 0; i < 32 - str.length(); i++) {
            sb.append('0');
        }
        return sb.toString();
    }

    public static boolean arrayContains(String[] array, String value) {
        if (array == null || array.length == 0 || value == null) {
            return false;
        }
        for (String v : array) {
            // Calling equals on value lets the array hold null entries without throwing.
            if (value.equals(v)) {
                return true;
            }
        }
        return false;
    }

    public static boolean getBoolean(Map<String, String> map, String key, boolean deft) {
        if (map == null || map.size() == 0) {
            return deft;
        }
        String v = map.get(key);
        if (v == null) {
            return deft;
        }
        // Only the exact text "1" means true, so "true" or "yes" give false.
        return v.equals("1");
    }

    public static int getInt(Map<String, String> map, String key, int deft) {
        int result = deft;
        if (map == null || map.size() == 0) {
            return deft;
        }
        String v = map.get(key);
        if (v == null) {
            return deft;
        }
        try {
            int parsed = Integer.parseInt(v);
            // A negative number keeps the default, so "-5" returns deft. Text like "abc" logs an
            // error and also returns deft.
            if (parsed >= 0) {
                result = parsed;
            }
        } catch (Exception e) {
            CrashLog.error("parse key[%s] error: [%s]", key, e.toString());
        }
        return result;
    }

    public static String getString(Map<String, String> map, String key, String deft) {
        if (map == null || map.size() == 0) {
            return deft;
        }
        String v = map.get(key);
        if (v == null) {
            return deft;
        }
        return v;
    }

    @Override
    public byte[] compress(byte[] data) throws Exception {
        byte[] output = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(baos);
        gos.write(data);
        // finish writes the GZIP trailer, which must happen before the buffer is read.
        gos.finish();
        gos.close();
        output = baos.toByteArray();
        baos.close();
        return output;
    }

    @Override
    public byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        GZIPInputStream gis = new GZIPInputStream(bais);
        byte[] buf = new byte[1024];
        int len = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads 1024-byte chunks until end of stream, so the whole decompressed output is held in
        // memory.
        while ((len = gis.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, len);
        }
        byte[] output = baos.toByteArray();
        baos.flush();
        baos.close();

        gis.close();
        bais.close();
        return output;
    }
}
