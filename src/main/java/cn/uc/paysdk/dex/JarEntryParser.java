package cn.uc.paysdk.dex;

import cn.uc.paysdk.face.Commands;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Before any successful parse, the maps and projectName are null and version is 2.
 */
public class JarEntryParser {

    private static final String TAG = "JarEntryParser";

    /*-----------------------------------------------------------------------------*/
    private static final String PROJECT_ELEMENT = "project";

    private static final String VE_ELEMENT = "ve";

    private static final String MIN_SPACE_ELEMENT = "minspace";

    private static final String JAR_API_ELEMENT = "jarApi";

    private static final String NAME_ELEMENT = "name";
    /*-----------------------------------------------------------------------------*/
    private static final String ENTRY_ELEMENT = "entry";

    private static final String ENTRY_NODE = "entry";

    private static final String NAME_ATTRIBUTE = "name";

    private static final String ENTRY_CLASS_ATTR = "entryclass";

    private static final String ENTRY_JAR_ATTR = "entryjar";

    private HashMap<Commands, String> commandNames;

    /**
     * Keyed by command name, the same key DexLoader.getDispatcher(String) looks up. Insertion
     * order is kept.
     */
    private LinkedHashMap<String, Entry> entries;
    /**
     * jar包版本
     */
    private int version = 2;

    /**
     * UpgradeController.readVersion returns this as the installed version string.
     */
    private String projectName;

    public int getVersion() {
        return version;
    }

    /**
     * 
     * @return the commandNames
     */
    public HashMap<Commands, String> getCommandNames() {
        return commandNames;
    }

    /**
     * 
     * @return the entries
     */
    public LinkedHashMap<String, Entry> getEntries() {
        return entries;
    }

    public String getProjectName() {
        return projectName;
    }



    /**
     * 
     * @function 解析entry.xml文件
     * @param path
     * @throws IOException
     * @throws XmlPullParserException
     */
    public native void a(String path) throws IOException, XmlPullParserException;

    private native String b(String projectName) throws IOException;


    /**
     * 代表解析entry.xml的entry节点的实体类
     * 
     */
    public static class Entry {
        /**
         * One entry node of entry.xml. Both fields are public and stay null if the node lacks
         * them.
         */
        public String entryJar;

        public String entryClass;
    }
}
