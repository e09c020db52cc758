/*
 * A lazily created singleton that turns entry.xml and its jars into IDispatcher instances.
 * loadDispatchers calls prepare, which releases the bundled assets when entry.xml is not on disk
 * and then parses the file through JarEntryParser. It then opens one DexClassLoader per entry jar,
 * creates each entry class through its no-argument constructor, and maps the dispatchers by entry
 * name and by Commands. Paths are taken from CommonVars.context when the instance is built, so
 * that context must be set before getInstance is first called. A failure resets the dispatcher
 * maps and retries once, and both getDispatcher lookups return null until a load succeeds.
 */
package cn.uc.paysdk.dex;

import android.content.Context;
import android.content.res.AssetManager;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.log2.LogUtil2;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DexLoader {

    private static final String TAG = "DexLoader";

    private static final String ODEX_DIR = "odex";

    private static final String JARS_DIR = "jars";

    private static final String ENTRY_XML_NAME = "entry.xml";

    private static final String APK_DIR = "apk";

    private static final String SDK_DIR_NAME = "UCPaySDK";

    /**
     * Reloads allowed per instance. retryCount starts at zero only in the constructor, so only a
     * new instance obtained after release starts the count again.
     */
    private static final int MAX_RETRY = 1;

    private static DexLoader instance = null;

    private Context context = null;

    private HashMap<Commands, String> commandNames = null;

    private LinkedHashMap<String, JarEntryParser.Entry> entries = null;

    private HashMap<String, IDispatcher> dispatchersByName = null;

    private HashMap<Commands, IDispatcher> dispatchersByCommand = null;

    private String rootDir;

    private String odexDir;

    private String jarsDir;

    private String entryXmlPath;

    private int retryCount = 0;

    private int version = 2;

    /**
     * Set true only at the end of a successful loadDispatchers and cleared by reset; both
     * getDispatcher methods check it.
     */
    private boolean loaded = false;

    private AssetManager assetManager = null;

    private boolean assetsCopied = false;


    private DexLoader() {
        retryCount = 0;
        initPaths();
    }

    /**
     * Synchronized on the class, so concurrent first calls create a single instance.
     */
    public synchronized static DexLoader getInstance() {
        if (instance == null) {
            instance = new DexLoader();
        }
        return instance;
    }

    /**
     * Clears the loaded dispatchers and drops the instance; the next getInstance builds a new one
     * that re-reads CommonVars.context and has a fresh retry count.
     */
    public synchronized static void release() {
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }

    /**
     * 解析entry.xml
     * 
     * @throws XmlPullParserException
     */
    private boolean loadConfig() throws IOException, XmlPullParserException {

        // Parse errors propagate to loadDispatchers' catch, so this returns only true or throws.
        JarEntryParser parser = new JarEntryParser();
        parser.parse(entryXmlPath);
        commandNames = parser.getCommandNames();
        entries = parser.getEntries();
        version = parser.getVersion();
        return true;
    }

    private void resolvePaths() {
        // entry.xml sits directly under rootDir, e.g. rootDir "/f/UCPaySDK/jars" gives
        // "/f/UCPaySDK/jars/entry.xml".
        entryXmlPath = rootDir + File.separator + ENTRY_XML_NAME;
    }

    private boolean prepare() throws IOException, XmlPullParserException {
        resolvePaths();
        // When entry.xml already exists, only the file is parsed and the jars are not checked; a
        // missing jar then fails at class loading and goes through retryCreate.
        if (entryXmlMissing()) {
            setAssetsCopied(false);
            // Short-circuits: a failed asset copy skips parsing, and the jar check runs only after
            // entries have been parsed.
            return releaseAssets() && loadConfig() && allJarsPresent();
        } else {
            return loadConfig();
        }
    }

    /**
     * Paths from the SDK context, the tree that UpgradeController installs: files/UCPaySDK/jars
     * holds entry.xml and the jars, files/UCPaySDK/odex the optimised dex.
     */
    public boolean initPaths() {
        context = CommonVars.context;
        if (context == null) {
            return false;
        }
        assetManager = context.getAssets();
        // For example, a files dir of "/f" gives rootDir "/f/UCPaySDK/jars" and odexDir
        // "/f/UCPaySDK/odex"; jarsDir is set equal to rootDir, so entry.xml and the jars share one
        // folder.
        String sdkDir = context.getFilesDir().getAbsolutePath() + File.separator + SDK_DIR_NAME;
        rootDir = sdkDir + File.separator + JARS_DIR;
        odexDir = sdkDir + File.separator + ODEX_DIR;
        jarsDir = rootDir;
        return true;
    }

    /**
     * loadDispatchers passes the context's class loader as parent, so classes in the jars resolve
     * shared types such as IDispatcher through it.
     */
    public ClassLoader createClassLoader(String dex, String odex, String lib, ClassLoader parent){
        return new DexClassLoader(dex, odex, lib, parent);
    }

    /**
     * The jars are released from the assets while entry.xml is not on disk.
     */
    private boolean entryXmlMissing() {
        return !new File(entryXmlPath).exists();
    }

    private void setAssetsCopied(boolean ready) {
        assetsCopied = ready;
    }

    /**
     * Releases assets/UCPaySDK, entry.xml and the jars, to jarsDir.
     */
    private boolean releaseAssets() {
        try {
            new File(jarsDir).mkdirs();
            // Each asset directly under "UCPaySDK" is copied flat into jarsDir, overwriting any
            // existing file. An IOException stops the loop and leaves files already copied in
            // place.
            for (String name : assetManager.list(SDK_DIR_NAME)) {
                String dst = jarsDir + File.separator + name;
                InputStream in = assetManager.open(SDK_DIR_NAME + File.separator + name);
                try {
                    Files.copy(in, new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    in.close();
                }
            }
            setAssetsCopied(true);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads each entry's class from its jar and keeps one dispatcher per entry name and per
     * command. A failure resets and tries again through retryCreate.
     */
    public Map<Commands, IDispatcher> loadDispatchers() {
        try {
            if (!prepare()) {
                return retryCreate();
            }
            // DexClassLoader writes its optimised output into odexDir, so the folder is created
            // first.
            new File(odexDir).mkdirs();
            HashMap<String, IDispatcher> byName = new HashMap<String, IDispatcher>();
            for (Map.Entry<String, JarEntryParser.Entry> entry : entries.entrySet()) {
                // For example, entryJar "a.jar" loads from jarsDir + "/a.jar". Each entry gets its
                // own loader, so classes in different jars see each other only through the parent.
                ClassLoader loader = createClassLoader(jarsDir + File.separator + entry.getValue().entryJar,
                        odexDir, null, context.getClassLoader());
                // A class that is not an IDispatcher throws ClassCastException here, which the
                // catch below turns into a retry.
                byName.put(entry.getKey(), (IDispatcher) loader.loadClass(entry.getValue().entryClass)
                        .getDeclaredConstructor().newInstance());
            }
            HashMap<Commands, IDispatcher> byCommand = new HashMap<Commands, IDispatcher>();
            for (Map.Entry<Commands, String> command : commandNames.entrySet()) {
                // commandNames holds only commands whose name is a key in entries, so each lookup
                // finds the dispatcher built above for the entry of that name.
                byCommand.put(command.getKey(), byName.get(command.getValue()));
            }
            // The maps are published only after every entry has loaded, so a failure midway leaves
            // them as reset left them.
            dispatchersByName = byName;
            dispatchersByCommand = byCommand;
            loaded = true;
            return byCommand;
        } catch (Throwable t) {
            t.printStackTrace();
            return retryCreate();
        }
    }

    /**
     * Every entry's jar is in jarsDir.
     */
    private boolean allJarsPresent() {
        for (JarEntryParser.Entry entry : entries.values()) {
            if (!new File(jarsDir, entry.entryJar).exists()) {
                return false;
            }
        }
        return true;
    }

    private native void e();

    /**
     * 重置后重新加载，超过最大重试次数则停止
     */
    private Map<Commands, IDispatcher> retryCreate() {
        // Clears the dispatcher maps but keeps the parsed entries and the files on disk.
        reset();
        setAssetsCopied(false);
        // With MAX_RETRY at 1 only the first retry calls loadDispatchers(). Later calls on the same instance log
        // error 5025 and return null.
        if (retryCount < MAX_RETRY) {
            retryCount++;
            // retryCount is raised before this recursive call, so the recursion stops after
            // MAX_RETRY levels.
            return loadDispatchers();
        } else {
            LogUtil2.logError("reCreate", 5025, String.format("达到最大动态加载重试次数：%s,异常停止", MAX_RETRY));
            return null;
        }
    }

    /**
     * entries and commandNames survive a reset; only the loaded flag and the dispatcher maps are
     * cleared.
     */
    private void reset() {
        this.loaded = false;
        if (dispatchersByName != null) {
            dispatchersByName.clear();
            dispatchersByName = null;
        }
        if (dispatchersByCommand != null) {
            dispatchersByCommand.clear();
            dispatchersByCommand = null;
        }
        LogUtil2.logDebug("DexLoader", "重置Dexloader(重置内部变量而不重新release jar包)!");
    }


    /**
     * Checks that the name is in entries but reads the dispatcher from dispatchersByName; loaded
     * guards the case where a reset has left entries in place.
     */
    public IDispatcher getDispatcher(String commandName) {
        if (loaded && entries != null && entries.containsKey(commandName)) {
            return dispatchersByName.get(commandName);
        } else {
            return null;
        }
    }

    public IDispatcher getDispatcher(Commands command) {
        if (loaded && dispatchersByCommand != null && dispatchersByCommand.containsKey(command)) {
            return dispatchersByCommand.get(command);
        }

        return null;
    }
}
