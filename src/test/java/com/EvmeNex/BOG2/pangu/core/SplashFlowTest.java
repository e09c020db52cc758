/*
 * Drives the splash screen through Robolectric's paused main looper. idle moves the looper clock
 * forward to fire the splash delay. nextActivityAfterTimers mixes real sleeps with idling, because
 * part of the flow runs off the main thread. Each test reads shared static state,
 * BGMManager.mediaPlayer and MainSdk's permission list, so setUp registers the login music before
 * any activity starts and tearDown stops the player afterwards. The consent dialog is found
 * through ShadowDialog's latest dialog, and the screens that follow through the splash's queue of
 * started activities.
 */
package com.EvmeNex.BOG2.pangu.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.sdk.MainSdk;
import com.EvmeNex.BOG2.pangu.ui.GamePolicyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher's splash, consent dialog and hand-over to the game; the login music's start on this screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    /**
     * The test application, used to resolve colors and strings against the same resources the
     * activity uses.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        registerLoginMusic(app);
    }

    /** The device decodes the placeholder sound; here its length is registered for the shadow player. */
    static void registerLoginMusic(Context context) {
        // MediaInfo(60000, 0) gives a 60 s track that prepares with no delay, keyed by the
        // android.resource URI built from the package name and the raw id.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
                + "/" + R.raw.gulaozhenyan_shear_w65), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // BGMManager.mediaPlayer is static, so stopping it here keeps one test's player out of the
        // next test's checks, such as the null check after a cancelled consent.
        BGMManager.getInstance().StopLoginBGM();
    }

    private static void idle(long ms) {
        // Runs every main-looper task due within the next ms of the shadow clock; 2500 is enough
        // for the splash to show its dialog in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the ad-flow task and the real 1 s hot-update timer, then runs their main-thread answers. */
    private static Intent nextActivityAfterTimers(Activity splash) throws InterruptedException {
        Intent next = null;
        // At most 30 rounds of 100 ms, so about 3 s of real time; returns null if nothing was
        // started by then.
        for (int i = 0; i < 30 && next == null; i++) {
            Thread.sleep(100);
            // The sleep lets background work finish, and idle then runs whatever that work posted
            // back to the main thread, where the next activity is started.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    private static GamePolicyDialog shownPolicyDialog() {
        // Asserts that the newest dialog is the consent dialog and is still on screen, then
        // returns it typed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GamePolicyDialog);
        assertTrue(dialog.isShowing());
        return (GamePolicyDialog) dialog;
    }

    @Test
    public void firstStartAsksConsentThenPlaysMusicAndStartsGame_secondStartSkipsDialog() throws Exception {
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = first.get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The splash's first content child carries the splash_first color as a ColorDrawable; the
        // cast fails if another kind of drawable is set.
        assertEquals(app.getColor(R.color.splash_first), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // No dialog appears right after setup, because it waits for the looper clock to pass the
        // splash delay.
        assertNull(ShadowDialog.getLatestDialog());
        idle(2500);

        GamePolicyDialog dialog = shownPolicyDialog();
        CharSequence text = ((TextView) dialog.findViewById(R.id.tv_description_content)).getText();
        Spanned spanned = (Spanned) text;
        for (int title : new int[]{R.string.evmenex_user_policy_title, R.string.evmenex_privacy_policy_title,
                R.string.evmenex_confidentiality_agreement_title}) {
            String name = app.getString(title);
            // indexOf finds the first occurrence of each title, and exactly one link must span
            // exactly that text; for example, a 6-char title at index 10 needs one span from 10 to
            // 16.
            int at = text.toString().indexOf(name);
            ClickableSpan[] spans = spanned.getSpans(at, at + name.length(), ClickableSpan.class);
            assertEquals(name, 1, spans.length);
            assertEquals(at, spanned.getSpanStart(spans[0]));
            assertEquals(at + name.length(), spanned.getSpanEnd(spans[0]));
        }

        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        // getPreferences is the activity's private file, so the flag is read where SplashActivity
        // stores it.
        assertTrue(splash.getPreferences(Context.MODE_PRIVATE).getBoolean("SplashActivity.hasShownGamePolicyKey", false));
        // Login music starts on this screen, looping.
        assertNotNull(BGMManager.mediaPlayer);
        assertTrue(BGMManager.mediaPlayer.isPlaying());
        assertTrue(BGMManager.mediaPlayer.isLooping());

        Intent next = nextActivityAfterTimers(splash);
        assertNotNull(next);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // Moving the clock 3 s further lets the splash's delayed finish run after the game has
        // been started.
        idle(3000);
        assertTrue(splash.isFinishing());

        // Second start: consent is stored, so no dialog, and the flow goes on to the game.
        BGMManager.getInstance().StopLoginBGM();
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(2500);
        // The count stays 1, the first run's dialog, since shown dialogs accumulate for the whole
        // test.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(BGMManager.mediaPlayer.isPlaying());
        next = nextActivityAfterTimers(second.get());
        assertNotNull(next);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelEndsTheAppWithoutConsent() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2500);
        GamePolicyDialog dialog = shownPolicyDialog();
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        // ShadowProcess records the kill instead of ending the JVM, so the test can check it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(splash.getPreferences(Context.MODE_PRIVATE).getBoolean("SplashActivity.hasShownGamePolicyKey", false));
        // Cancel ends the flow before any music starts, so the player stopped by the last tearDown
        // is still absent.
        assertNull(BGMManager.mediaPlayer);
    }

    @Test
    public void deniedPermissionShowsTipAndGoesOn_grantedOneIsNotAskedAgain() throws Exception {
        String[] perms = {Manifest.permission.CAMERA};
        // MainSdk's list of runtime permissions drives the request made after consent; the finally
        // block empties it again because the singleton outlives this test.
        MainSdk.getInstance().perms = perms;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idle(2500);
            shownPolicyDialog().findViewById(R.id.btn_dialog_confirm).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            // 10000 is the code the splash answers to in onRequestPermissionsResult, which is
            // called by hand below.
            assertEquals(10000, request.requestCode);
            assertEquals(Arrays.asList(perms), Arrays.asList(request.requestedPermissions));
            // Music waits for the permission answer.
            assertNull(BGMManager.mediaPlayer);

            splash.onRequestPermissionsResult(10000, perms, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(app.getString(R.string.attain_permission_fail_tip), ShadowToast.getTextOfLatestToast());
            // A denial is not fatal: the tip is toasted and the flow still starts the music.
            assertTrue(BGMManager.mediaPlayer.isPlaying());

            BGMManager.getInstance().StopLoginBGM();
            // With the permission granted up front, the second run must not ask again but must
            // still play the music.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idle(2500);
            assertNull(shadowOf(again).getLastRequestedPermission());
            assertTrue(BGMManager.mediaPlayer.isPlaying());
            // Both flows reach the game (started activities are queued app-wide) before this test ends.
            assertNotNull(nextActivityAfterTimers(splash));
            assertNotNull(nextActivityAfterTimers(again));
        } finally {
            MainSdk.getInstance().perms = new String[]{};
        }
    }

    @Test
    public void dialogIsNotCancelableAndBackIsConsumedOnSplash() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(2500);
        GamePolicyDialog dialog = shownPolicyDialog();
        // The dialog ignores back, so consent can only be given or refused with its buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // A true result means the splash consumed back itself; after the matching up event it is
        // still not finishing.
        assertTrue(c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void everyOccurrenceOfATitleBecomesALink() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2500);
        GamePolicyDialog dialog = shownPolicyDialog();
        // setClickedText is private, so it is reached by reflection, and the shown dialog serves
        // as its receiver.
        Method setClickedText = GamePolicyDialog.class.getDeclaredMethod("setClickedText",
                String.class, String.class, SpannableStringBuilder.class, GamePolicyDialog.OnClickListener.class);
        setClickedText.setAccessible(true);
        // Three copies of the title, two of them adjacent, checking that a match right after
        // another one is still found.
        String source = "《a》x《a》《a》";
        SpannableStringBuilder builder = new SpannableStringBuilder(source);
        List<View> clicked = new ArrayList<>();
        setClickedText.invoke(dialog, source, "《a》", builder, (GamePolicyDialog.OnClickListener) clicked::add);

        ClickableSpan[] spans = builder.getSpans(0, builder.length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        for (ClickableSpan span : spans) {
            int start = builder.getSpanStart(span);
            assertEquals("《a》", builder.subSequence(start, builder.getSpanEnd(span)).toString());
            // Each span's onClick forwards to the listener, which adds the null view here, so the
            // list counts the clicks.
            span.onClick(null);
        }
        assertEquals(3, clicked.size());
    }
}
