/*
 * Builds GameActivity under Robolectric and checks its setup and exit paths. The first test saves
 * a language and starts the activity. It then checks the Unity player, the applied locale and the
 * channel SDK's init answer on the main thread. It also checks the keep-alive service the activity
 * starts, built with that same intent to inspect its foreground notification and teardown. The
 * second test presses back three times, using toasts, the finishing state and a recorded process
 * kill to tell a lone press from an exit.
 */
package com.EvmeNex.BOG2.pangu.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.core.keepAlive.KeepAliveService;
import com.EvmeNex.BOG2.pangu.util.LanguageUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The game screen hosting the Unity player, its keep-alive service and the back-key exit. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static boolean logged(String tag, String msg) {
        // True when any log line under the tag contains the text, so partial messages match.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(msg));
    }

    @Test
    public void hostsUnityPlayerInSavedLanguageAndKeepsAliveInForeground() {
        Context app = RuntimeEnvironment.getApplication();
        // Saved before the activity is built so that its onCreate applies English.
        LanguageUtil.changeGameLanguage(app, Locale.ENGLISH);
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = c.get();

        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(game, UnityPlayer.currentActivity);
        assertEquals("en", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // MainSdk.onCreate registered its receiver and initialised the channel SDK, whose answer arrives on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("---MainSdk", "onInitSucc"));
        assertTrue(logged("Unity", "windowFocusChanged true, running true"));

        // Robolectric only records started services, so the service is built by hand from the
        // recorded intent to see what it does.
        Intent started = shadowOf(game).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        ServiceController<KeepAliveService> sc = Robolectric.buildService(KeepAliveService.class, started).create();
        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        assertEquals(1, shadowOf(sc.get()).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.game_running), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Android refuses a foreground notification without a small icon: the service sets the app's.
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel named by the notification must already have been created.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        sc.destroy();
        // Destroying the service is expected to take it out of the foreground.
        assertTrue(shadowOf(sc.get()).isForegroundStopped());

        c.pause().stop().destroy();
        // Destroy must clear UnityPlayer's static activity reference.
        assertTrue(UnityPlayer.currentActivity == null);
    }

    private static void back(GameActivity game) {
        // The down press must be consumed, so the activity handles back itself instead of the
        // default close.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs posted main-thread work before the caller checks toasts and state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondBackWithinOneAndAHalfSecondsExitsThroughChannelSdk() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        String tip = game.getString(R.string.pg_exit_game_tip);

        back(game);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        Thread.sleep(1600); // MainSdk times the presses with the wall clock
        // Cleared so the next assertion sees only a toast from the second press.
        ShadowToast.reset();
        back(game);
        // Too late for the exit: the tip shows again.
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The third press comes right after the second, inside the window, so the game finishes
        // and the process is killed.
        back(game);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
