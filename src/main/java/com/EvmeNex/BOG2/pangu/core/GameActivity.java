/*
 * The game's main Unity activity. It forwards each lifecycle step and system callback to MainSdk,
 * applies the user's saved language, and answers runtime permission requests that come from Unity.
 * onCreate applies the stored language and starts listening for language changes, then initialises
 * MainSdk, PGCore with this activity, the twiceLoad call and a keep-alive service, in that order.
 * Unity asks for permissions by short names, which are mapped to Android permissions. The result
 * goes back to the Unity object "ProxyUser" with the request code as the message. A set of pending
 * codes limits the replies to requests made here.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.EvmeNex.BOG2.pangu.core.keepAlive.KeepAliveService;
import com.EvmeNex.BOG2.pangu.sdk.MainSdk;
import com.EvmeNex.BOG2.pangu.util.LanguageUtil;
import com.EvmeNex.BOG2.pangu.util.MyEasyPermissions;
import com.excelliance.lbsdk.LebianSdk;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GameActivity extends UnityPlayerActivity implements MyEasyPermissions.PermissionCallbacks {
    String TAG = "---GameActivity";
    /**
     * Kept in a field so the same object can be unregistered in onDestroy. SharedPreferences holds
     * listeners only weakly, so this strong reference is also what keeps the listener alive.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener langChangedListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only this key triggers an update; changes to other keys in the same
                    // preferences are ignored.
                    if ("GameDefaultLanguage".equals(key)) {
                        LanguageUtil.updateConfiguration(GameActivity.this, LanguageUtil.getDefaultLanguage(GameActivity.this));
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.updateConfiguration(this, LanguageUtil.getDefaultLanguage(this));
        registerLanguageChangeListener(this);
        MainSdk.getInstance().onCreate(this,savedInstanceState);
        PGCore.getInstance().init(this);
        LebianSdk.twiceLoad(this);
        startKeepAlive();
    }

    private void startKeepAlive() {
        try {
            Intent serviceIntent = new Intent(this, KeepAliveService.class);
            // From API 26, an app that starts a service while it may be in the background has to
            // start it as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            }else{
                startService(serviceIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        MainSdk.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainSdk.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MainSdk.getInstance().onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainSdk.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainSdk.getInstance().onDestroy();
        // Pairs with the registration in onCreate, so the listener does not outlive the activity.
        unregisterLanguageChangeListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, LanguageUtil.getDefaultLanguage(newBase)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键退出游戏
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the SDK handles exiting, the back key is consumed and passed to it. Otherwise
            // the default handling applies.
            if(MainSdk.getInstance().isSDKExit()){
                MainSdk.getInstance().doSDKExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    public void registerLanguageChangeListener(Context context) {
        final SharedPreferences langFile = LanguageUtil.getLanguageSP(context);
        langFile.registerOnSharedPreferenceChangeListener(langChangedListener);
    }

    public void unregisterLanguageChangeListener(Context context) {
        final SharedPreferences langFile = LanguageUtil.getLanguageSP(context);
        langFile.unregisterOnSharedPreferenceChangeListener(langChangedListener);
    }

    /**
     * Maps names used by Unity to Android permission strings: the runtime permissions that the
     * manifest declares. A name with no entry is reported as denied at once and never requested.
     */
    HashMap<String, String> permMap = new HashMap<String, String>(){{
        put("POST_NOTIFICATIONS", Manifest.permission.POST_NOTIFICATIONS);
    }};

    /**
     * Holds the request codes that were sent to the system but not yet answered. Each code is
     * removed once its reply reaches Unity.
     */
    HashSet<Integer> codes = new HashSet<>();

    public void requestPermissions(int requestCode ,String permission){
        String perm = permMap.get(permission);
        if (perm == null) {
            UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityDeniedPermission", String.valueOf(requestCode));
            return;
        }
        // A code that is still pending is stored only once, so two requests sharing one code get
        // just one reply.
        codes.add(requestCode);
        //记下请求码，回调时只处理这里发起的权限请求
        MyEasyPermissions.requestPermissions(this, requestCode, perm);
    }

    public boolean hasPermission(String permission){
        String perm = permMap.get(permission);
        if (perm == null) {
            // An unmapped name counts as not granted, the same way requestPermissions treats it.
            return false;
        }
        return MyEasyPermissions.hasPermission(this, perm);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Results for codes not started through requestPermissions are ignored, so Unity only
        // hears about requests it made.
        if (codes.contains(requestCode)) {
            UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityGrantedPermission", String.valueOf(requestCode));
            codes.remove(requestCode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (codes.contains(requestCode)) {
            UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityDeniedPermission", String.valueOf(requestCode));
            codes.remove(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MyEasyPermissions sorts the result into the granted and denied callbacks above. MainSdk
        // then receives every result as well, whichever code made it.
        MyEasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        MainSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded unchanged, like the other system callbacks, so the SDK can react to
        // configuration changes such as rotation.
        MainSdk.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MainSdk.getInstance().onNewIntent(intent);
    }

}
