/*
 * Stores log records as a 4-byte big-endian length followed by that many UTF-8 bytes, and walks
 * that layout again to count or read them back. Log types are numbered from 1 by their position in
 * TYPE_NAMES, and typeName and formatterFor both depend on that order. Upload file names get the
 * current timestamp in place of their 8-digit runs, plus a process-wide sequence number. Every I/O
 * helper catches its own failures and returns a fallback value instead of throwing.
 */
package cn.uc.paysdk.log.payload;

import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.common.utils.DateUtil;
import cn.uc.paysdk.log.AppenderRouter;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class LogFileUtil {

    /**
     * 将可能出现码位问题的字符串通过utf-8编码存储
     *
     * @param output
     * @param s
     * @return 是否存储成功
     */
    public static boolean writeString(OutputStream output, String s) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(output);

            // The prefix is the UTF-8 byte count, not s.length(): a two-character Chinese string
            // encodes to 6 bytes, so 6 is written and a reader must consume 6. A record for "ab"
            // is therefore 00 00 00 02 61 62.
            int len = s.getBytes("utf-8").length;
            out.writeInt(len);
            out.write(s.getBytes("utf-8"));

        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            // The wrapper around output goes to StreamUtil.close on every path, so callers should
            // not plan to write more to output after this call.
            StreamUtil.close(out);
        }

        return true;
    }

    /**
     * 统计文件中的日志记录数
     *
     * @param path
     * @return
     */
    public static int countFileRecords(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            // A missing or unreadable file lands in the catch and counts as 0 records.
            return countRecords(fis);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return 0;
    }

    /**
     * 统计日志记录
     *
     * @param input
     * @return
     */
    public static int countRecords(InputStream input) {
        int count = 0;
        DataInputStream in = null;
        try {
            in = new DataInputStream(input);
            // The loop stops when available() reports nothing left, so an empty stream gives 0; a
            // failure partway still returns the count reached so far.
            while (in.available() > 0) {
                int l = in.readInt();
                // Payloads are skipped unread: for records of 2 and 5 bytes the loop reads prefix
                // 2, skips 2, reads prefix 5, skips 5 and returns 2.
                in.skipBytes(l);

                count++;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            StreamUtil.close(in);
        }

        return count;
    }

    /**
     * 返回日志类型名称
     *
     * @param type 日志类型
     * @return 日志类型的字符串，例如"sys", "stat", "mark"
     * @see #MARK_TYPE
     * @see #SYS_TYPE
     * @see #STAT_TYPE
     */
    public static String typeName(int type) {
        // Types 1 to 5 in the order of TYPE_NAMES; any other type gives null.
        return type > 0 && type <= TYPE_NAMES.length ? TYPE_NAMES[type - 1] : null;
    }

    /**
     * Parses "yyyyMMdd" or, at 14 characters, "yyyyMMddHHmmss"; null when it is neither.
     */
    public static Date parseDate(String dateString) {
        try {
            // Only a length of exactly 14 selects the date-time pattern; every other length is
            // parsed as yyyyMMdd. A null argument throws inside the try and so also yields null.
            String pattern = dateString.length() == DATE_TIME_LENGTH ? DATE_TIME_PATTERN : DATE_PATTERN;
            return new SimpleDateFormat(pattern, Locale.US).parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回格式化的时间戳字符串
     *
     * @param date {@link Date}
     * @return "yyyy-MM-dd HH:mm:ss"格式的字符串
     * @see cn.uc.paysdk.common.utils.DateUtil#format(java.util.Date, String)
     */
    public static String formatDateTime(Date date) {
        return DateUtil.format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Date date, String pattern) {
        return DateUtil.format(date, pattern);
    }

    public static String buildUploadFileName(String currentFileName) {
        // Each run of eight digits becomes the current time as yyyyMMddHHmmss, then "_upload" and
        // the next sequence value go on the very end, after any extension: "sys_12345678.log" on
        // the first call becomes "sys_" plus 14 digits plus ".log_upload1".
        return currentFileName.replaceAll("[0-9]{" + DATE_LENGTH + "}", formatDate(new Date(), DATE_TIME_PATTERN))
                + UPLOAD_SUFFIX + nextSequence();
    }

    /**
     * 保存内容到指定路径path中
     *
     * @param path    保存路径
     * @param content 内容
     * @return boolean
     */
    public static native boolean a(String path, boolean content);

    /**
     * 保存内容到指定路径path中
     *
     * @param path    保存路径
     * @param content 内容
     * @return boolean
     */
    public static boolean writeFile(String path, String content) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // Parent directories are created first so a path into a new folder can be opened; an
            // existing file is overwritten, not appended to.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(content.getBytes("utf-8"));
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            StreamUtil.close(out);
        }
    }

    /**
     * Reads the records that writeString wrote, as strings in file order. The stream is closed.
     */
    public static JSONArray readRecords(InputStream is) {
        JSONArray records = new JSONArray();
        DataInputStream in = null;
        try {
            in = new DataInputStream(is);
            while (in.available() > 0) {
                // The buffer size comes straight from the length prefix and readFully waits for
                // all of it; a record cut short ends the loop through the catch, keeping the
                // records already added.
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                records.put(new String(bytes, "utf-8"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            StreamUtil.close(in);
        }
        return records;
    }

    public static final String SYS_TYPE = "sys";

    public static final String STAT_TYPE = "stat";

    public static final String MARK_TYPE = "mark";

    public static final String FATAL_TYPE = "fatal";

    public static final String ANR_TYPE = "anr";

    /**
     * Position here defines the numeric type: sys 1, stat 2, mark 3, fatal 4, anr 5.
     */
    private static final String[] TYPE_NAMES = {SYS_TYPE, STAT_TYPE, MARK_TYPE, FATAL_TYPE, ANR_TYPE};

    private static final String LOG_TAG = "LogUtil";

    public static final String UPLOAD_SUFFIX = "_upload";

    static final String DATE_TIME_PATTERN = "yyyyMMddHHmmss";

    static final int DATE_TIME_LENGTH = 14;

    static final String DATE_PATTERN = "yyyyMMdd";

    static final int DATE_LENGTH = 8;

    static final int MAX_SEQUENCE = 1073741824;

    /**
     * Shared by all callers in the process and starting at 0, so the first upload name gets 1.
     */
    private static int sequence = 0;

    private static int nextSequence() {
        sequence++;

        // From 1073741824 the next call goes to 1073741825, which is past the limit, so it returns
        // 0 instead.
        if (sequence > MAX_SEQUENCE) {
            sequence = 0;
        }

        return sequence;
    }

    private static String sendRecords(String type, JSONArray records) throws JSONException {
        return formatterFor(type).formatPayload(LogContext.getInstance(), records);
    }

    private static LogFormatter formatterFor(String type) {
        // Inverse of typeName: "mark" sits at index 2 and gives 3. An unknown name gives -1 + 1 =
        // 0, outside the 1 to 5 range typeName accepts.
        return new AppenderRouter().getFormatter(Arrays.asList(TYPE_NAMES).indexOf(type) + 1);
    }

    public static String getUrlHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

}
