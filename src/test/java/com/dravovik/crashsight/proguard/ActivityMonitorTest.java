package com.dravovik.crashsight.proguard;

import static com.dravovik.crashsight.crashreport.CrashReportTest.waitFor;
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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityMonitorTest {

    @Test
    public void snapshotsAreRenderedAndTheLoopWaitsInTheBackground() throws Exception {
        Thread thread = new Thread(new ActivityMonitor(RuntimeEnvironment.getApplication(), 20, 0, 4));
        thread.start();
        try {
            waitFor(() -> MemoryMonitor.stringBuffer.toString().split("\n").length == 5);
            String text = MemoryMonitor.stringBuffer.toString();
            assertTrue(Pattern.compile("^totalMem:[1-9]\\d* totalSwap:\\d+ threadCount:[1-9]", Pattern.MULTILINE)
                    .matcher(text).find());
            assertTrue(Pattern.compile("vss:[1-9]\\d* rss:[1-9]\\d* availMem:[1-9]\\d* availSwap:\\d+ fd:[1-9]")
                    .matcher(text).find());
            assertFalse(text.contains(":-1"));

            // The callbacks are registered once a process, on the first monitor's application.
            Field field = ActivityMonitor.class.getDeclaredField("lifecycleCallbacks");
            field.setAccessible(true);
            Application.ActivityLifecycleCallbacks callbacks = (Application.ActivityLifecycleCallbacks) field.get(null);
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            callbacks.onActivityPaused(activity);
            waitFor(() -> thread.getState() == Thread.State.WAITING);
            Thread.sleep(100);
            assertTrue(thread.getState() == Thread.State.WAITING);

            callbacks.onActivityResumed(activity);
            waitFor(() -> thread.getState() == Thread.State.TIMED_WAITING);
        } finally {
            thread.interrupt();
        }
    }
}
