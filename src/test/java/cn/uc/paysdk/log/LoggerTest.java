/*
 * Exercises the Logger front end against the real log folder: each log type's record fields,
 * events logged before init being held and flushed in order, and fatal writes on the caller's
 * thread racing the flush. setUp swaps in a fresh Logger whose log executor runs tasks inline and
 * empties the folder. init names the logger, drainFiles waits out the file executor, and records
 * reads the single file of one type. LogFilesTest reuses these helpers, so both classes share
 * their behaviour.
 */
package cn.uc.paysdk.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.log.payload.LogFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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
public class LoggerTest {
    /**
     * Bumped on every init, giving names test0, test1 and so on, so no two inits in one run share
     * a name.
     */
    private static int tags;

    /**
     * A fresh, not yet flushed Logger whose events run on the caller's thread, and an empty log
     * folder.
     */
    @Before
    public void setUp() {
        CommonVars.context = RuntimeEnvironment.getApplication();
        // Runnable::run makes the log executor run each task on the calling thread, so log tasks
        // finish before the call returns and only the file executor needs draining.
        Logger.setLogExecutor(Runnable::run);
        // A new instance drops any init state and held events left by an earlier test.
        Logger.setInstance(new Logger());
        LogFileManager.deleteFiles(LogContext.getInstance(), null);
    }

    static void init() {
        Logger.init("test" + tags++);
    }

    /** Waits until the file executor has written what was handed to it. */
    static void drainFiles() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind every write already handed over, so it fires once they
        // are done; this holds only if the executor runs tasks one at a time in order.
        LogContext.FILE_EXECUTOR.execute(done::countDown);
        // A timeout returns without failing; the assertions that follow then see missing records.
        done.await(10, TimeUnit.SECONDS);
    }

    /** The records of the one file of a type ("sys", "stat", ...). */
    static JSONArray records(String type) throws Exception {
        File[] files = new File(LogContext.getInstance().getInternalLogPath())
                .listFiles((dir, name) -> name.startsWith(type + "_"));
        // Fails, naming the type, when there is no file of that type or more than one.
        assertEquals(type, 1, files.length);
        return LogFileUtil.readRecords(new FileInputStream(files[0]));
    }

    @Test
    public void eachTypeIsFormattedAndWrittenToItsFile() throws Exception {
        // Initialised first, so each call below writes instead of being held.
        init();
        // Error-level sys record; the numeric code 404 is stored as the string "404".
        Logger.e("pay", "PayActivity", 404, "not found", "g1");
        Logger.report("pay", "open", "cashier", true, "g1");
        Logger.markSuccess("order", "200");
        Logger.logDuration("load", 350, "0", false, "g1");
        Logger.f("pay", "main", "crash", false, "g1");
        // f writes on the caller's thread, before it returns.
        assertEquals("crash", new JSONObject(records("fatal").getString(0)).getString("msg"));
        // The other four types go through the file executor, so they are read only after draining.
        drainFiles();

        // Each type has its own file: e goes to sys_, report to stat_, markSuccess to mark_ and
        // logDuration to anr_, each as one JSON string record.
        JSONObject sys = new JSONObject(records("sys").getString(0));
        assertEquals("error", sys.getString("lv"));
        assertEquals("pay", sys.getString("m"));
        assertEquals("404", sys.getString("code"));
        assertEquals("not found", sys.getString("msg"));
        JSONObject stat = new JSONObject(records("stat").getString(0));
        assertEquals("open", stat.getString("ac"));
        assertEquals("cashier", stat.getString("lb"));
        assertEquals(true, stat.getBoolean("ep"));
        JSONObject mark = new JSONObject(records("mark").getString(0));
        assertEquals("order", mark.getString("code"));
        assertEquals("success", mark.getString("res"));
        assertEquals(350, new JSONObject(records("anr").getString(0)).getLong("dur"));
    }

    @Test
    public void eventsBeforeInitAreFlushedInOrderAndEmptyMessagesDropped() throws Exception {
        // Logged before init, so nothing may reach disk yet, as the zero file count below checks.
        Logger.i("m", "src", "first");
        // An empty message, expected to be dropped rather than stored.
        Logger.d("m", "src", "");
        Logger.w("m", "src", "second");
        drainFiles();
        assertEquals(0, LogFileManager.listLogFiles(LogContext.getInstance(), null).size());

        init();
        Logger.i("m", "src", "third");
        drainFiles();
        JSONArray sys = records("sys");
        // Three records: the two held ones, flushed in order ahead of third, and none for the
        // empty d call.
        assertEquals(3, sys.length());
        assertEquals("first", new JSONObject(sys.getString(0)).getString("msg"));
        assertEquals("second", new JSONObject(sys.getString(1)).getString("msg"));
        assertEquals("warning", new JSONObject(sys.getString(1)).getString("lv"));
        assertEquals("third", new JSONObject(sys.getString(2)).getString("msg"));
    }

    @Test
    public void fOnTheCallersThreadDuringTheFlushIsWrittenAndLoggingGoesOn() throws Exception {
        // A real single thread replaces the inline executor, so init's flush runs concurrently
        // with this thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Logger.setLogExecutor(executor);
        // 200 events held before init give the flush enough work to overlap the f calls.
        for (int i = 0; i < 200; i++) {
            Logger.i("m", "src", "queued " + i);
        }
        init();
        // f is called from this thread until the flush queued by init is over.
        Future<?> flushDone = executor.submit(() -> { });
        int fatal = 0;
        while (!flushDone.isDone()) {
            // Each fatal call is counted so the file can be checked for exactly that many records.
            Logger.f("pay", "main", "crash " + fatal++, false, "g1");
        }
        Logger.i("m", "src", "after");
        // Waits until the after event has been processed on the executor before draining the
        // files.
        executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        executor.shutdown();
        drainFiles();
        // The 200 held events plus after, with none lost or duplicated by the concurrent fatal
        // writes.
        assertEquals(201, records("sys").length());
        // Every f call made during the flush must be stored.
        assertEquals(fatal, records("fatal").length());
    }
}
