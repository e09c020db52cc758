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
    static LogUploader uploader;

    public static void setUploader(LogUploader paramLogUploader) {
        uploader = paramLogUploader;
    }

    /**
     * Deletion runs first, so a file matching both filters is gone before the upload step.
     */
    public static void cleanLogs(LogContext paramLogContext,
                                 FileFilter deleteFilter,
                                 FileFilter uploadFilter) {
        deleteFiles(paramLogContext, deleteFilter);
        uploadFiles(paramLogContext, uploadFilter);
    }

    /**
     * Does nothing when there are no files or the count is within getMaxLogFiles. Otherwise it
     * deletes every file that oldestBeyond returns.
     */
    public static void trimOldLogs(LogContext paramLogContext) {
        List localList = listLogFiles(paramLogContext, null);
        if ((localList == null) || (localList.size() == 0))
            return;
        int i = paramLogContext.getConfig().getMaxLogFiles();

        if (localList.size() > i) {
            Iterator iterator = oldestBeyond(localList, i).iterator();
            while (iterator.hasNext())
                ((File) iterator.next()).delete();
        }
    }

    /**
     * 将第一个 '_' 之前的部分移到字符串末尾
     */
    static String rotateNameParts(String paramString) {
        try {
            if (!TextUtils.isEmpty(paramString)) {
                // Example: "a_b_c" gives "b_ca". Null, empty, or a string without '_' is returned
                // unchanged.
                int i = paramString.indexOf('_');
                if (i != -1)
                    return paramString.substring(i + 1) + paramString.substring(0, i);
            }
        } catch (StringIndexOutOfBoundsException localStringIndexOutOfBoundsException) {
            localStringIndexOutOfBoundsException.printStackTrace();
        }
        return paramString;
    }

    /**
     * A null filter deletes every file in the log directory.
     */
    public static void deleteFiles(LogContext paramLogContext, FileFilter paramFileFilter) {
        Iterator iterator = listLogFiles(paramLogContext, paramFileFilter).iterator();
        while (iterator.hasNext())
            ((File) iterator.next()).delete();
    }

    private static void uploadFiles(LogContext paramLogContext, FileFilter paramFileFilter) {
        // Nothing is uploaded while offline, and files stay on disk for a later call. When online,
        // uploader must already be set.
        if (!(NetWorkInfoUtil.isNetworkAvailableAndConnected(paramLogContext.getSystemProxy().getContext())))
            return;
        List localList = listLogFiles(paramLogContext, paramFileFilter);
        if (localList == null)
            return;

        Iterator iterator = localList.iterator();
        while (iterator.hasNext()) {
            File localFile = (File) iterator.next();
            uploader.upload(localFile.getAbsolutePath());
        }
    }

    /**
     * Only the top-level entries of the internal log path are listed. The result is never null and
     * is empty when nothing can be listed.
     */
    static List<File> listLogFiles(LogContext paramLogContext, FileFilter paramFileFilter) {
        String str = paramLogContext.getInternalLogPath();
        ArrayList localArrayList = new ArrayList();
        collectFiles(str, paramFileFilter, localArrayList);
        return localArrayList;
    }

    static void collectFiles(String paramString,
                             FileFilter paramFileFilter,
                             List<File> paramList) {
        File[] arrayOfFile = listFiles(paramString, paramFileFilter);
        if (arrayOfFile == null)
            return;

        for (File localFile : arrayOfFile)
            paramList.add(localFile);
    }

    /**
     * Returns null when the path is not a readable directory or when listing throws.
     */
    static File[] listFiles(String paramString, FileFilter paramFileFilter) {
        try {
            return new File(paramString).listFiles(paramFileFilter);
        } catch (Throwable localThrowable) {
        }
        return null;
    }

    /**
     * The files beyond maxFiles, oldest first. Names are "type_yyyyMMdd", so rotateNameParts
     * makes them sort by date.
     */
    static List<File> oldestBeyond(List<File> paramList, int maxFiles) {
        List<File> sorted = new ArrayList<File>(paramList);
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return rotateNameParts(f1.getName()).compareTo(rotateNameParts(f2.getName()));
            }
        });
        return sorted.subList(0, Math.max(0, sorted.size() - maxFiles));
    }
}
