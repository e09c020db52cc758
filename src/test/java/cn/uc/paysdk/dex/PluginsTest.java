/*
 * Tests the plug-in loading path. JarEntryParser reads an entry.xml, and UpgradeController reports
 * the installed version and moves a staged tree from ucpaysdk/temp into UCPaySDK/jars. DexLoader
 * then builds dispatchers from the entries. entryXml writes the XML every test uses, all trees
 * live in the activity's files directory, and tearDown releases the shared loader so each test
 * starts fresh.
 */
package cn.uc.paysdk.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.upgrade.UpgradeController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginsTest {
    /** A plug-in entry class that the test's own class path holds. */
    public static class PayDispatcher implements IDispatcher {
    }

    private Activity activity;
    private File files;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).get();
        files = activity.getFilesDir();
        CommonVars.context = activity.getApplicationContext();
    }

    @After
    public void tearDown() {
        DexLoader.release();
    }

    /**
     * Entries come in pairs, name then entry class, and each pair writes one entry whose jar is
     * name.jar. For example pay, p.Pay writes entryclass p.Pay and entryjar pay.jar; ve 3 and
     * minspace 5 are fixed.
     */
    static File entryXml(File file, String version, String... entries) throws Exception {
        StringBuilder xml = new StringBuilder("<project><name>" + version + "</name><ve>3</ve><minspace>5</minspace>");
        for (int i = 0; i < entries.length; i += 2) {
            xml.append("<entry name=\"").append(entries[i]).append("\" entryclass=\"").append(entries[i + 1])
                    .append("\" entryjar=\"").append(entries[i]).append(".jar\"/>");
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.append("</project>").toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void entryXmlIsReadInOrder() throws Exception {
        JarEntryParser parser = new JarEntryParser();
        parser.parse(entryXml(new File(files, "e.xml"), "7.1.0.0", "pay", "p.Pay", "alipay", "p.Ali").getPath());
        assertEquals("7.1.0.0", parser.getProjectName());
        assertEquals(3, parser.getVersion());
        // Keys come out in XML order, so getEntries keeps insertion order.
        assertEquals("[pay, alipay]", new ArrayList<>(parser.getEntries().keySet()).toString());
        assertEquals("p.Ali", parser.getEntries().get("alipay").entryClass);
        assertEquals("alipay.jar", parser.getEntries().get("alipay").entryJar);
    }

    @Test
    public void installedVersionAndStagedUpgrade() throws Exception {
        UpgradeController upgrade = new UpgradeController(activity);
        // With no entry.xml installed yet, the version falls back to 7.0.3.0.
        assertEquals("7.0.3.0", upgrade.getInstalledVersion());
        File installed = entryXml(new File(files, "UCPaySDK/jars/entry.xml"), "7.1.0.0");
        assertEquals("7.1.0.0", upgrade.getInstalledVersion());

        entryXml(new File(files, "ucpaysdk/temp/UCPaySDK/jars/entry.xml"), "7.2.0.0");
        new File(files, "ucpaysdk/temp/UCPaySDK/jars/pay.jar").createNewFile();
        // applyUpgrade moves the temp tree over the installed one, jars included, and deletes
        // ucpaysdk/temp.
        upgrade.applyUpgrade();
        assertEquals("7.2.0.0", upgrade.getInstalledVersion());
        assertTrue(new File(files, "UCPaySDK/jars/pay.jar").exists());
        assertFalse(new File(files, "ucpaysdk/temp").exists());

        Files.write(installed.toPath(), "<project><name>7.3".getBytes(StandardCharsets.UTF_8));
        assertEquals("", UpgradeController.readVersion(installed.getPath()));
        assertEquals("7.0.3.0", upgrade.getInstalledVersion());
    }

    @Test
    public void dexLoaderLoadsTheUpgradedTreeThroughItsClassLoader() throws Exception {
        entryXml(new File(files, "UCPaySDK/jars/entry.xml"), "7.1.0.0", "old", "plugin.NotOnThisClassPath");
        entryXml(new File(files, "ucpaysdk/temp/UCPaySDK/jars/entry.xml"), "7.2.0.0", "pay", PayDispatcher.class.getName());
        new File(files, "ucpaysdk/temp/UCPaySDK/jars/pay.jar").createNewFile();
        // After the upgrade only the pay entry remains, and its class is PayDispatcher on the test
        // class path, so the loader builds it although pay.jar is empty.
        new UpgradeController(activity).applyUpgrade();
        DexLoader loader = DexLoader.getInstance();
        assertNotNull(loader.loadDispatchers());
        assertTrue(loader.getDispatcher("pay") instanceof PayDispatcher);
        assertNull(loader.getDispatcher("old"));
    }

    @Test
    public void dexLoaderGivesUpAfterOneRetry() throws Exception {
        entryXml(new File(files, "UCPaySDK/jars/entry.xml"), "7.1.0.0", "pay", "plugin.NotOnThisClassPath");
        DexLoader loader = DexLoader.getInstance();
        // The only entry names a class absent from the class path, so loadDispatchers returns null
        // and a log message starting with 5025 records the failure.
        assertNull(loader.loadDispatchers());
        assertNull(loader.getDispatcher("pay"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("5025")));
    }
}
