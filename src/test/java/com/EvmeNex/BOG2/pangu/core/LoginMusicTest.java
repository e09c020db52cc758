/*
 * Drives the login music through the bridge on a bare activity. BGMManager plays it, Unity takes
 * over its position, then restarts, pauses and stops it. Media time moves only when play advances
 * the main looper's clock.
 */
package com.EvmeNex.BOG2.pangu.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.EvmeNex.BOG2.pangu.MyUnityToAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The login music that the splash starts and Unity then controls. */
@RunWith(RobolectricTestRunner.class)
public class LoginMusicTest {

    private static void play(long ms) {
        // Robolectric's media player shadow tracks playback against this looper clock, so idling
        // advances the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void unityTakesThePositionThenRestartsPausesAndStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashFlowTest.registerLoginMusic(activity);
        MyUnityToAndroid unity = MyUnityToAndroid.Instance;
        // With no player, the position handed to Unity is 0.
        assertEquals(0, unity.PlayLoginBGMInUnity());

        BGMManager.getInstance().PlayBGM(activity);
        MediaPlayer first = BGMManager.mediaPlayer;
        play(700);
        // Unity receives the 700 ms reached, and the first player is released and cleared.
        assertEquals(700, unity.PlayLoginBGMInUnity());
        assertNull(BGMManager.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        unity.RestartLoginBGM();
        MediaPlayer player = BGMManager.mediaPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // Paused at 300 ms; the 500 ms that follow don't advance it, so restart resumes the same
        // player at 300.
        play(300);
        unity.PauseLoginBGM();
        assertFalse(player.isPlaying());
        play(500);
        unity.RestartLoginBGM();
        assertTrue(player.isPlaying());
        assertEquals(300, player.getCurrentPosition());

        unity.StopLoginBGM();
        assertNull(BGMManager.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Pause and stop with no player are accepted without error, and the position reads 0
        // again.
        unity.PauseLoginBGM();
        unity.StopLoginBGM();
        assertEquals(0, unity.PlayLoginBGMInUnity());
    }
}
