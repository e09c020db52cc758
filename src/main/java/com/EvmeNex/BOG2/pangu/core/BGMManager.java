/*
 * Plays one looping background track from the app's raw resources through a single shared
 * MediaPlayer. PlayBGM starts it. PlayLoginBGMInUnity releases it and returns the playback
 * position in milliseconds. The other methods pause, resume, restart or stop it. The player lives
 * in a static field that is set to null after every release, and the methods use that null to tell
 * whether a usable player exists.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import com.EvmeNex.BOG2.pangu.R;

public class BGMManager {
    private static final String TAG = "---BGMManager";
    private static final BGMManager ourInstance = new BGMManager();
    static MediaPlayer mediaPlayer;
    Activity mActivity;

    public static BGMManager getInstance() {
        return ourInstance;
    }

    private BGMManager() {
    }

    public void PlayBGM(Activity activity){
        Log.e(TAG, "开始播放背景音乐");
        if (activity == null) {
            return;
        }
        mActivity = activity;
        if (mediaPlayer != null) {
            // Releasing the old player first stops two copies of the track from playing at once
            // and frees its native resources.
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(activity, R.raw.gulaozhenyan_shear_w65);
        mediaPlayer.setLooping(true);  //循环
        mediaPlayer.start();
    }

    //返回播放的进度，结束播放
    public int PlayLoginBGMInUnity(){
        if (mediaPlayer == null) {
            return 0; //没有创建mediaPlayer
        }
        // The position is read before release, because a released player can no longer report it.
        int currentPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.release();
        mediaPlayer = null;
        Log.e(TAG, "播放进度:" + currentPosition);
        return currentPosition;
    }

    public void RestartLoginBGM(){
        if (mediaPlayer == null) {
            // Uses the activity kept from an earlier PlayBGM call. A newly created player starts
            // the track from the beginning.
            mediaPlayer = MediaPlayer.create(mActivity, R.raw.gulaozhenyan_shear_w65);
            mediaPlayer.setLooping(true);  //循环
        }

        if (mediaPlayer.isPlaying()) {
            Log.e(TAG, "正在播放");
        } else {
            Log.e(TAG, "恢复播放");
        }
        // start resumes a paused player from where it stopped, and does nothing to one that is
        // already playing.
        mediaPlayer.start();
    }

    public void StartLoginBGM(){
        if (mediaPlayer == null) {
            Log.e(TAG, "StartLoginBGM mediaPlayer == null");
        } else {
            // Unlike RestartLoginBGM, this never creates a player, so it does nothing after a stop
            // or a hand-off to Unity.
            mediaPlayer.start();
            Log.e(TAG, "恢复播放");
        }
    }

    //暂停播放
    public void PauseLoginBGM(){
        if(mediaPlayer == null){
            return; //没有创建mediaPlayer
        }
        mediaPlayer.pause();
        Log.e(TAG, "暂停播放");
    }

    //停止音乐
    public void StopLoginBGM(){
        if(mediaPlayer == null){
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
        Log.e(TAG, "结束播放");
    }

}
