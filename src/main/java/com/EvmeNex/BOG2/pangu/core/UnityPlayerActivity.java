/*
 * Hosts a Unity player view and passes it every lifecycle, focus, memory, configuration, intent
 * and input event it handles. The player is created in onCreate once the window feature and
 * command line are set, and destroyed in onDestroy. Unity's unload callback sends the task to the
 * background, and its quit callback ends the process.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.EvmeNex.BOG2.pangu.util.LogUtil;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
  public static final String TAG = "---UnityPlayerActivity";
  protected UnityPlayer mUnityPlayer;

  // Override this in your custom UnityPlayerActivity to tweak the command line arguments passed to the Unity Android Player
  // UnityPlayerActivity calls this from 'onCreate'
  // @param cmdLine the current command line arguments, may be null
  // @return the modified command line string or null
  protected String updateUnityCommandLineArguments(String cmdLine)
  {
    return cmdLine;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    LogUtil.d(TAG,"---onCreate");
    // Must come before any content is set, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    // The possibly changed command line is written back to the launch intent before the player is
    // built.
    String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
    getIntent().putExtra("unity", cmdLine);

    mUnityPlayer = new UnityPlayer(this, this);
    setContentView(mUnityPlayer);
    mUnityPlayer.requestFocus();
  }

  // Quit Unity
  @Override protected void onDestroy ()
  {
    LogUtil.d(TAG,"---onDestroy");
    // The player is destroyed before the activity's own teardown.
    mUnityPlayer.destroy();
    super.onDestroy();
  }

  @Override protected void onStop()
  {
    LogUtil.d(TAG,"---onStop");
    super.onStop();
    
    // Pause runs in both onStop and onPause, so the player can receive it twice in a row.
    mUnityPlayer.pause();
  }

  @Override protected void onStart()
  {
    LogUtil.d(TAG,"---onStart");
    super.onStart();

    mUnityPlayer.resume();
    // onStart resumes the player and also reports window focus as gained.
    mUnityPlayer.windowFocusChanged(true);
  }

  @Override protected void onNewIntent(Intent intent)
  {
    // Let the player know about the new intent
    setIntent(intent);
    mUnityPlayer.newIntent(intent);
  }

  @Override public void onUnityPlayerUnloaded() {
    // Keeps the activity alive and moves the whole task to the background.
    moveTaskToBack(true);
  }

  @Override public void onUnityPlayerQuitted() {
    // Ends this app's own process outright.
    Process.killProcess(Process.myPid());
  }

  @Override protected void onPause()
  {
    LogUtil.d(TAG,"---onPause");
    super.onPause();

    mUnityPlayer.pause();
  }

  @Override protected void onResume()
  {
    LogUtil.d(TAG,"---onResume");
    super.onResume();
    mUnityPlayer.resume();

    // Goes through the activity's own override, so the focus change is logged and passed to the
    // player.
    onWindowFocusChanged(true);
  }

  @Override public void onLowMemory()
  {
    super.onLowMemory();
    mUnityPlayer.lowMemory();
  }

  @Override public void onTrimMemory(int level)
  {
    super.onTrimMemory(level);
    // Lower trim levels are ignored; only the critical running level counts as low memory.
    if (level == TRIM_MEMORY_RUNNING_CRITICAL)
    {
      mUnityPlayer.lowMemory();
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus)
  {
    LogUtil.d(TAG,"---onWindowFocusChanged:"+hasFocus);
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
  }

  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    // Multiple-action key events go straight to the player; other key events take normal dispatch,
    // which reaches the onKeyDown and onKeyUp overrides below.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
      return mUnityPlayer.injectEvent(event);
    return super.dispatchKeyEvent(event);
  }

  /**
   * Every key, including back, goes to the player, and its return value decides whether the event
   * is consumed.
   */
  @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
  @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

  @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
}
