/*
 * Compares the installed SDK files with a staged copy under files/ucpaysdk/temp. The version of
 * each tree is the project name in its entry.xml, read through JarEntryParser, and
 * getInstalledVersion falls back to CommonVars.SDK_VERSION when no name can be read. applyUpgrade
 * moves the staged UCPaySDK folder into place with FileUtil.moveFile and deletes the temp tree
 * only when the move reports success. The installed layout is the same one DexLoader reads.
 */
package cn.uc.paysdk.upgrade;

import android.app.Activity;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.FileUtil;
import cn.uc.paysdk.dex.JarEntryParser;
import cn.uc.paysdk.log2.LogUtil2;

import java.io.File;

/**
 * 
 * @function 动态更新控制，提供获取当前版本的接口
 * 
 */
public class UpgradeController {

    private static final String TAG = "SDKUpgradeCtrl";

    private static final String ROOT_DIR_NAME = "ucpaysdk";

    private static final String TEMP_DIR_NAME = "temp";

    public static final String SDK_DIR_NAME = "UCPaySDK";

    public static final String JARS_DIR_NAME = "jars";


    public static final String ENTRY_XML_NAME = "entry.xml";

    /**
     * Static, so the guard is shared by every instance in the process.
     */
    private static boolean upgrading = false;

    private final String tempDir;

    private final String tempSdkDir;

    private final String tempEntryXmlPath;

    private final String sdkDir;

    private final String entryXmlPath;

    public UpgradeController(Activity activity) {
        // For example, a files dir of "/f" gives tempDir "/f/ucpaysdk/temp" and tempEntryXmlPath
        // "/f/ucpaysdk/temp/UCPaySDK/jars/entry.xml".
        this.tempDir = activity.getApplicationContext().getFilesDir() + File.separator + ROOT_DIR_NAME + File.separator + TEMP_DIR_NAME;
        this.tempSdkDir = this.tempDir + File.separator + SDK_DIR_NAME;
        this.tempEntryXmlPath = this.tempSdkDir + File.separator + JARS_DIR_NAME + File.separator + ENTRY_XML_NAME;
        this.sdkDir = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + SDK_DIR_NAME;
        // Resolves to "/f/UCPaySDK/jars/entry.xml" for the same example, the path DexLoader
        // parses.
        this.entryXmlPath = this.sdkDir + File.separator + JARS_DIR_NAME + File.separator + ENTRY_XML_NAME;
    }

    /**
     * Deletes children before the folder itself, because File.delete fails on a non-empty
     * directory. A false return from delete and any exception are not reported to the caller.
     */
    public static void deleteRecursively(String sPath) {
        try {
            if (TextUtils.isEmpty(sPath)) {
                return;
            }
            File file = new File(sPath);
            if (!file.exists()) {
                return;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].toString());
                    }
                }
            }
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @return 返回当前版本号
     */
    public String getInstalledVersion() {
        String version = readVersion(entryXmlPath);
        // readVersion gives "" for a missing or unparsable file and null when there is no name
        // element; isEmpty covers both cases.
        return TextUtils.isEmpty(version) ? CommonVars.SDK_VERSION : version;
    }

    /**
     * Moves a staged tree whose entry.xml reads over the installed one, then drops the temp
     * folder. One upgrade at a time.
     */
    public void applyUpgrade() {
        // Proceeds only when the staged entry.xml parses and has a non-empty name, and no other
        // upgrade is running.
        if (upgrading || TextUtils.isEmpty(readVersion(tempEntryXmlPath))) {
            return;
        }
        upgrading = true;
        try {
            // Only the boolean result of moveFile is used; on false the temp tree is left in
            // place.
            if (FileUtil.moveFile(tempSdkDir, sdkDir)) {
                deleteRecursively(tempDir);
            }
        } finally {
            // Cleared in finally, so an exception from moveFile does not block later attempts.
            upgrading = false;
        }
    }

    /**
     * 获取项目的版本
     * 
     * @param xmlPath
     * @return
     */
    public static String readVersion(String xmlPath) {
        // Returns "" when the file is missing or fails to parse (logged with code 5027); otherwise
        // returns the project name, which is null when there is no name element.
        if (new File(xmlPath).exists()) {
            JarEntryParser parser = new JarEntryParser();
            try {
                parser.parse(xmlPath);
                return parser.getProjectName();
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil2.logError(TAG, 5027, "xml parse失败：" + xmlPath + " error:" + e.getMessage());
                return "";
            }
        } else {
            return "";
        }
    }
}
