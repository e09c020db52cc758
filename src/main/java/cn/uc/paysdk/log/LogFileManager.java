/*
 * Deletes, uploads and trims the files directly inside the log context's internal log path.
 * cleanLogs deletes the files that match one filter. Then, only while a network is connected, it
 * hands the absolute path of each file that matches the other filter to the shared uploader.
 * trimOldLogs keeps the newest getMaxLogFiles files by sorting their names with the date part
 * moved to the front. A listing failure gives an empty list, not an error.
 */
package cn.uc.paysdk.log;

import android.text.TextUtils;

import cn.uc.paysdk.common.utils.NetWorkInfoUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 日志文件Manager
 * 主要用于删除日志文件或者上传日志文件
 */
public class LogFileManager {
    /**
     * Shared by every caller and set through setUploader; it must be set before uploadFiles finds
     * any file to hand over.
     */
    static LogUploader uploader;

    public static void setUploader(LogUploader paramLogUploader) {
        uploader = paramLogUploader;
    }

    public static void cleanLogs(LogContext context,
                                 FileFilter deleteFilter,
                                 FileFilter uploadFilter) {
        // Deletion runs first and uploadFiles lists the directory again, so a file that matches
        // both filters is deleted and never uploaded.
        deleteFiles(context, deleteFilter);
        uploadFiles(context, uploadFilter);
    }

    /**
     * Does nothing when there are no files or the count is within getMaxLogFiles. Otherwise it
     * deletes every file that oldestBeyond returns.
     */
    public static void trimOldLogs(LogContext context) {
        List files = listLogFiles(context, null);
        if ((files == null) || (files.size() == 0))
            return;
        int i = context.getConfig().getMaxLogFiles();

        // E.g. with 10 files and a maximum of 7, the 3 that sort first by rotated name are
        // deleted.
        if (files.size() > i) {
            Iterator iterator = oldestBeyond(files, i).iterator();
            while (iterator.hasNext())
                ((File) iterator.next()).delete();
        }
    }

    /**
     * 将第一个 '_' 之前的部分移到字符串末尾
     */
    static String rotateNameParts(String name) {
        try {
            if (!TextUtils.isEmpty(name)) {
                // E.g. "sys_20240101" gives "20240101sys": the underscore is dropped and the date
                // leads. A name without '_' comes back unchanged.
                int i = name.indexOf('_');
                if (i != -1)
                    return name.substring(i + 1) + name.substring(0, i);
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static void deleteFiles(LogContext context, FileFilter filter) {
        Iterator iterator = listLogFiles(context, filter).iterator();
        while (iterator.hasNext())
            ((File) iterator.next()).delete();
    }

    private static void uploadFiles(LogContext context, FileFilter filter) {
        // With no connection nothing is uploaded, and the files stay for a later call.
        if (!(NetWorkInfoUtil.isNetworkAvailableAndConnected(context.getSystemProxy().getContext())))
            return;
        List files = listLogFiles(context, filter);
        if (files == null)
            return;

        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            uploader.upload(file.getAbsolutePath());
        }
    }

    static List<File> listLogFiles(LogContext context, FileFilter filter) {
        // The listing is flat, and a null filter returns every entry in the directory.
        String str = context.getInternalLogPath();
        ArrayList files = new ArrayList();
        collectFiles(str, filter, files);
        return files;
    }

    static void collectFiles(String path,
                             FileFilter filter,
                             List<File> files) {
        File[] arrayOfFile = listFiles(path, filter);
        // File.listFiles gives null when the path is not a readable directory, and listFiles also
        // returns null on any throwable; either way nothing is added.
        if (arrayOfFile == null)
            return;

        for (File file : arrayOfFile)
            files.add(file);
    }

    static File[] listFiles(String path, FileFilter filter) {
        try {
            return new File(path).listFiles(filter);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The files beyond maxFiles, oldest first. Names are "type_yyyyMMdd", so rotateNameParts
     * makes them sort by date.
     */
    static List<File> oldestBeyond(List<File> files, int maxFiles) {
        List<File> sorted = new ArrayList<File>(files);
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return rotateNameParts(f1.getName()).compareTo(rotateNameParts(f2.getName()));
            }
        });
        // When there are no more files than maxFiles, Math.max keeps the range at 0, so the list
        // is empty. With 5 files and a maximum of 3, the first 2 are returned.
        return sorted.subList(0, Math.max(0, sorted.size() - maxFiles));
    }
}
