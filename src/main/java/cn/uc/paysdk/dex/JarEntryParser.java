/*
 * Reads an entry.xml file with Android's pull parser into a project name, a version number, an
 * ordered map from entry name to jar and class, and a map from Commands to entry names. Until
 * parse succeeds, the getters return null, except version, which stays 2. DexLoader uses the
 * entries and the command map to load dispatchers, while UpgradeController reads only the project
 * name and uses it as a version string.
 */
package cn.uc.paysdk.dex;

import android.util.Xml;

import cn.uc.paysdk.face.Commands;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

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

    /**
     * Filled by parse with only those commands whose name matches an entry name exactly, case
     * included.
     */
    private HashMap<Commands, String> commandNames;

    /**
     * A LinkedHashMap keeps document order, so DexLoader loads jars in file order; a repeated name
     * keeps its first position but takes the later attributes.
     */
    private LinkedHashMap<String, Entry> entries;
    /**
     * jar包版本
     */
    private int version = 2;

    /**
     * Trimmed text of the last name element seen; UpgradeController uses it as the version string.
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
    public void parse(String path) throws IOException, XmlPullParserException {
        // <project><name>..</name><ve>..</ve>...<entry name=".." entryclass=".." entryjar=".."/>
        // ...</project>. The fields change only when the whole file parses.
        InputStream in = new FileInputStream(path);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            String name = null;
            // Starts from the current version, so a file without a ve element keeps the previous
            // value, which is 2 on a new parser.
            int ve = version;
            LinkedHashMap<String, Entry> list = new LinkedHashMap<String, Entry>();
            // Only start tags are examined and nesting is ignored, so a name or entry element
            // anywhere in the file counts.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (NAME_ELEMENT.equals(parser.getName())) {
                    // nextText throws XmlPullParserException if the element contains child
                    // elements.
                    name = parser.nextText().trim();
                } else if (VE_ELEMENT.equals(parser.getName())) {
                    // For example, "<ve> 3 </ve>" gives 3; non-numeric text throws
                    // NumberFormatException, which escapes parse before any field is changed.
                    ve = Integer.parseInt(parser.nextText().trim());
                } else if (ENTRY_NODE.equals(parser.getName())) {
                    Entry entry = new Entry();
                    entry.entryClass = parser.getAttributeValue(null, ENTRY_CLASS_ATTR);
                    entry.entryJar = parser.getAttributeValue(null, ENTRY_JAR_ATTR);
                    // A missing name attribute gives a null key, which LinkedHashMap accepts.
                    list.put(parser.getAttributeValue(null, NAME_ATTRIBUTE), entry);
                }
            }
            // An entry named after a command serves that command.
            HashMap<Commands, String> names = new HashMap<Commands, String>();
            for (Commands command : Commands.values()) {
                if (list.containsKey(command.name())) {
                    names.put(command, command.name());
                }
            }
            // All four fields are assigned together only after the whole document has been read.
            projectName = name;
            version = ve;
            entries = list;
            commandNames = names;
        } finally {
            // The file is closed whether or not parsing succeeds.
            in.close();
        }
    }

    private native String b(String projectName) throws IOException;


    /**
     * 代表解析entry.xml的entry节点的实体类
     * 
     */
    public static class Entry {
        /**
         * A file name relative to the jars folder, as DexLoader resolves it.
         */
        public String entryJar;

        public String entryClass;
    }
}
