/*
 * Checks log-file housekeeping and payload building on a freshly reset logger. One test fills the
 * internal log folder past its limit and trims it. It then hands what is left to a collecting
 * uploader, first with a network and then without. The other test logs a few events, waits for the
 * file executor and reads the stored records back. It formats them into a batch with the device
 * header, and marks into an event payload. Both rely on LoggerTest's setUp and helpers, so the
 * Logger singleton, executor and folder are reset before each test.
 */
package cn.uc.paysdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.log.appender.CrashFormatter;
import cn.uc.paysdk.log.appender.MessageFormatter;
import cn.uc.paysdk.log.payload.LogFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogFilesTest {
    /**
     * The same singleton LoggerTest's helpers read, so the folder checked here is the one they
     * clear.
     */
    private final LogContext ctx = LogContext.getInstance();

    @Before
    public void setUp() {
        // Reuses LoggerTest's reset (caller-thread executor, new Logger, emptied folder), then
        // init with a fresh name, so each test starts from an initialised, empty logger.
        new LoggerTest().setUp();
        LoggerTest.init();
    }

    @Test
    public void oldFilesAreTrimmedAndTheRestHandedToTheUploaderWhenOnline() throws Exception {
        File dir = new File(ctx.getInternalLogPath());
        dir.mkdirs();
        // Creates two files more than the limit, alternating by day parity: day 1 gives
        // stat_20240101, day 2 gives sys_20240102, and so on, so the two oldest stamps cover both
        // prefixes.
        for (int day = 1; day <= ctx.getConfig().getMaxLogFiles() + 2; day++) {
            new File(dir, (day % 2 == 0 ? "sys_" : "stat_") + String.format("202401%02d", day)).createNewFile();
        }
        LogFileManager.trimOldLogs(ctx);
        String[] left = dir.list();
        // Trimming is expected to leave exactly the limit, dropping the two oldest dates whatever
        // their prefix.
        assertEquals(ctx.getConfig().getMaxLogFiles(), left.length);
        assertFalse(Arrays.asList(left).contains("stat_20240101"));
        assertFalse(Arrays.asList(left).contains("sys_20240102"));

        List<String> uploaded = new ArrayList<>();
        // The uploader gets each file's path as a string; collecting the paths lets the test count
        // and inspect what would be sent.
        LogFileManager.setUploader(uploaded::add);
        LogFileManager.cleanLogs(ctx, f -> f.getName().startsWith("stat_"), f -> true);
        // Five paths are expected, and the first is a sys_ file even though the first predicate
        // matches stat_ names.
        assertEquals(5, uploaded.size());
        assertTrue(uploaded.get(0).contains(File.separator + "sys_2024"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline; the next clean run must hand
        // nothing over, so the count stays at five.
        shadowOf(cm).setActiveNetworkInfo(null);
        LogFileManager.cleanLogs(ctx, f -> false, f -> true);
        assertEquals(5, uploaded.size());
    }

    @Test
    public void storedRecordsMakeABatchWithTheDeviceHeader() throws Exception {
        // Set before logging so the batch's app section carries this game id.
        CommonVars.GAME_ID = "g7";
        Logger.i("pay", "src", "one");
        Logger.w("pay", "src", "two");
        Logger.markFail("order", "500", "g7");
        // Waits for the file executor so the files are complete before they are read.
        LoggerTest.drainFiles();
        File sysFile = new File(ctx.getInternalLogPath()).listFiles((d, name) -> name.startsWith("sys_"))[0];
        // Only the i and w records land in the sys_ file; the mark goes to its own file, read
        // further down.
        assertEquals(2, LogFileUtil.countFileRecords(sysFile.getPath()));
        JSONArray sys = LogFileUtil.readRecords(new FileInputStream(sysFile));

        // formatPayload wraps the records in a batch whose header sections and msg array are
        // checked below, with records keeping their logged order.
        JSONObject batch = new JSONObject(new MessageFormatter().formatPayload(ctx, sys));
        assertEquals("1", batch.getString("ver"));
        assertEquals("g7", batch.getJSONObject("app").getString("game_id"));
        assertEquals(CommonVars.EQUIPMENT_OS_NAME, batch.getJSONObject("device").getString("os_name"));
        assertEquals("7.0.3.0", batch.getJSONObject("sdk").getString("shell"));
        assertTrue(batch.has("sim") && batch.has("config"));
        JSONArray msg = batch.getJSONArray("msg");
        assertEquals("one", msg.getJSONObject(0).getString("msg"));
        assertEquals("two", msg.getJSONObject(1).getString("msg"));

        // Marks are rebuilt as events (CrashFormatter.b) and keep their fields.
        JSONObject marks = new JSONObject(new CrashFormatter().formatPayload(ctx, LoggerTest.records("mark")));
        JSONObject mark = marks.getJSONArray("").getJSONObject(0);
        assertEquals("fail", mark.getString("res"));
        assertEquals("500", mark.getString("msg"));
    }
}
