/*
 * Checks the log that becomes a crash report's attachment. LogWriter writes lines on its own
 * executor, and getLogBytes returns them zipped. Each test reads the text back through
 * CrashReportTest.unzip. The size cap is shared, so tests that change it set it back to 30720.
 */
package com.dravovik.crashsight.proguard;

import static com.dravovik.crashsight.crashreport.CrashReportTest.unzip;
import static com.dravovik.crashsight.crashreport.CrashReportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogWriterTest {

    @Test
    public void capturedThrowableComesBackAsTheLogAttachment() throws Exception {
        // init is called in each test because the writer's state is static and test order is not
        // fixed.
        LogWriter.init(RuntimeEnvironment.getApplication());
        LogWriter.logThrowable("Save", "E", new java.io.IOException("disk full"));
        // Waits until a frame from this test appears, so the whole throwable has been written.
        waitFor(() -> unzip(LogWriter.getLogBytes()).contains("at com.dravovik.crashsight.proguard.LogWriterTest"));

        String log = unzip(LogWriter.getLogBytes());
        assertTrue(log.contains("E/Save: disk full"));
        assertTrue(log.contains("java.io.IOException: disk full"));
    }

    @Test
    public void logStaysWithinMaxLogSize() throws Exception {
        LogWriter.init(RuntimeEnvironment.getApplication());
        LogWriter.setMaxLogSize(400);
        try {
            for (int i = 0; i < 60; i++) {
                LogWriter.writeAsync("Loop", "I", "line " + i);
            }
            waitFor(() -> unzip(LogWriter.getLogBytes()).contains("line 59"));

            String log = unzip(LogWriter.getLogBytes());
            assertTrue(log.length() < 400);
            assertFalse(log.contains("line 5\n"));
        } finally {
            LogWriter.setMaxLogSize(30720);
        }
    }

    @Test
    public void zeroCapDropsTheLinesAndLoggingGoesOn() throws Exception {
        LogWriter.init(RuntimeEnvironment.getApplication());
        LogWriter.setMaxLogSize(-1);
        LogWriter.writeAsync("Zero", "I", "dropped");
        // The log thread takes its work in order: once this runs, the write before it has returned.
        Field executor = LogWriter.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(null)).submit(() -> { }).get(5, TimeUnit.SECONDS);
        // With the cap at -1 the log holds no text, though the zip still has its entry.
        assertEquals("", unzip(LogWriter.getLogBytes()));
        LogWriter.setMaxLogSize(30720);
    }
}
