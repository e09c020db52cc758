/*
 * Drives the whole app in one Robolectric test. It starts the local servers and gives the fake
 * device login music and two display modes. It then launches the launcher activity, confirms any
 * consent dialog, opens the next activity and hands it to UnityExample. Finally it prints what the
 * crash server received and runs PayLibraryExample, stopping the servers in finally whatever
 * fails. The helpers share the main looper: idle and settle advance it and then print new
 * info-level logs of the Unity tag. unityLogsShown remembers how far the log list was walked, so
 * each item is printed once.
 */
package com.EvmeNex.BOG2.pangu.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.R;
import com.dravovik.crashsight.crashreport.common.info.SightPkg;

import localserver.CrashServer;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/**
 * The start: runs the app under Robolectric as Android does. MainApplication is created, the
 * manifest's launcher activity is launched, and the main looper and the clock run; each screen's
 * visible texts and every message that reaches Unity are printed. UnityExample plays the game's
 * part on the game screen and PayLibraryExample the pay library's caller. Run it with:
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Index of the first Unity log item not yet examined; it only grows, across every call of
     * showUnityMessages.
     */
    private static int unityLogsShown;

    @Test
    public void start() throws Exception {
        LocalServer servers = LocalServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            say("app started: " + app.getClass().getName());
            // The device can play the placeholder login music.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(
                    "android.resource://" + app.getPackageName() + "/" + R.raw.gulaozhenyan_shear_w65)),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
            // Its display offers 60 and 120 Hz.
            ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                    new Display.Mode(1, 2400, 1080, 60f), new Display.Mode(2, 2400, 1080, 120f));

            // The launcher intent comes from the manifest, so the run follows whichever activity
            // the app declares, and setup drives it up to resumed and visible.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            showScreen(splash);

            // 2.5 seconds of looper and clock time let the splash's delayed work run before the
            // latest dialog is checked.
            idle(Duration.ofMillis(2500));
            Dialog consent = ShadowDialog.getLatestDialog();
            // With no dialog, or one already closed, nothing is clicked and the run goes straight
            // to waiting for the next activity.
            if (consent != null && consent.isShowing()) {
                say("consent dialog:");
                printTexts(consent.getWindow().getDecorView(), "  ");
                consent.findViewById(R.id.btn_dialog_confirm).performClick();
                say("consent confirmed");
            }
            // Robolectric does not start the requested activity itself; the intent the splash
            // asked for is read from its shadow and built here by hand.
            Intent next = waitForNextActivity(splash);
            Activity game = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            showScreen(game);
            UnityExample.play(game);
            showUnityMessages();
            say("crash server received " + servers.crashServer.packets.size() + " report(s):");
            for (SightPkg.UniPacket packet : servers.crashServer.packets) {
                say(CrashServer.describe(packet));
            }
            say("pay library:");
            PayLibraryExample.play(app);
        } finally {
            servers.stop();
        }
    }

    static void say(String line) {
        System.out.println(line);
    }

    /** Lets the main looper and the clock run for the given time. */
    static void idle(Duration duration) {
        // idleFor moves the fake clock forward by the duration and runs every task due within it,
        // so delays up to that length fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        showUnityMessages();
    }

    /** Runs the main looper until work on other threads (timers, servers) has answered. */
    static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms real sleep, about two seconds, give other threads time to post
        // results; each idle then runs what they posted to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        showUnityMessages();
    }

    static void showUnityMessages() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // getLogsForTag returns the whole history each time, so starting at unityLogsShown and
        // moving it forward prints every item at most once.
        for (; unityLogsShown < logs.size(); unityLogsShown++) {
            ShadowLog.LogItem item = logs.get(unityLogsShown);
            // Only info-level items are printed; items of other levels are skipped but still
            // counted as shown.
            if (item.type == Log.INFO) {
                say("  -> Unity " + item.msg);
            }
        }
    }

    private static Intent waitForNextActivity(Activity from) throws InterruptedException {
        // At most 50 polls of 100 ms, about five seconds, before giving up with an exception.
        for (int i = 0; i < 50; i++) {
            // getNextStartedActivity removes the intent it returns, so a later call would not see
            // it again.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new IllegalStateException("no next screen");
    }

    private static void showScreen(Activity activity) {
        say("screen " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    private static void printTexts(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            CharSequence text = ((TextView) view).getText();
            say(indent + text);
            // Each clickable span prints the characters from its start to its end; a link over
            // characters 4 to 9 prints those five characters.
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                for (ClickableSpan link : spanned.getSpans(0, text.length(), ClickableSpan.class)) {
                    say(indent + "  link: " + text.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)));
                }
            }
        }
        // Children are visited depth first in index order with the same indent, so the output is a
        // flat list.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
