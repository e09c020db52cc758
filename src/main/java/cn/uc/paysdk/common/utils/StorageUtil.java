package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.os.Environment;

public class StorageUtil {
    /**
     * Free bytes on the data partition.
     */
    public static long getInternalStorageAvaliableSize(Context context) {
        return Environment.getDataDirectory().getUsableSpace();
    }

    /**
     * Free bytes on the external storage.
     */
    public static long getExternalStorageAvaliableSize(Context context) {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
