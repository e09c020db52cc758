/*
 * Runs one ActivityMonitor on its own thread against a real activity's lifecycle and reads its
 * rendered snapshots from MemoryMonitor's shared static buffer. It first clears leftovers from
 * earlier tests, then checks the fields of the first sample. It then checks that the loop stays in
 * WAITING with no new samples while the activity is paused, and that resuming yields exactly one
 * more.
 */
package com.dravovik.crashsight.proguard;

import static com.dravovik.crashsight.crashreport.CrashReportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityMonitorTest {

    private static int samples() {
        // Counts the lines after the first; split drops trailing empty strings, so a final newline
        // adds nothing.
        return MemoryMonitor.stringBuffer.toString().split("\n").length - 1;
    }

    @Test
    public void snapshotsAreRenderedAndTheLoopWaitsWhileTheAppIsInTheBackground() throws Exception {
        // Monitors started by earlier tests' reporters share the statics: stop them. The callbacks are
        // registered once a process, so let this test's monitor register them on this test's application.
        for (Thread old : Thread.getAllStackTraces().keySet()) {
            if (old.getName().equals("CrashSight-Monitor")) {
                old.interrupt();
            }
        }
        Field field = ActivityMonitor.class.getDeclaredField("lifecycleCallbacks");
        field.setAccessible(true);
        // Clearing the static field makes the new monitor register its callbacks on this test's
        // application.
        field.set(null, null);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Thread thread = new Thread(new ActivityMonitor(RuntimeEnvironment.getApplication(), 500, 0, 20));
        thread.start();
        try {
            waitFor(() -> samples() == 1);
            String text = MemoryMonitor.stringBuffer.toString();
            // Memory and thread counts must be positive, while swap may be 0.
            assertTrue(Pattern.compile("^totalMem:[1-9]\\d* totalSwap:\\d+ threadCount:[1-9]", Pattern.MULTILINE)
                    .matcher(text).find());
            assertTrue(Pattern.compile("vss:[1-9]\\d* rss:[1-9]\\d* availMem:[1-9]\\d* availSwap:\\d+ fd:[1-9]")
                    .matcher(text).find());
            // No field is rendered as -1.
            assertFalse(text.contains(":-1"));

            // Two quick trips away while the loop sleeps, then a stay in the background: no sample until resume.
            activity.pause().resume().pause().resume().pause();
            int before = samples();
            // WAITING, not TIMED_WAITING, means the thread is parked with no timeout, so only the
            // resume below can move it on.
            waitFor(() -> thread.getState() == Thread.State.WAITING);
            Thread.sleep(1200);
            assertEquals(before, samples());
            assertEquals(Thread.State.WAITING, thread.getState());

            activity.resume();
            waitFor(() -> samples() == before + 1);
        } finally {
            // The interrupt ends the monitor, so it does not keep writing into the shared buffer
            // after the test.
            thread.interrupt();
        }
    }
}
