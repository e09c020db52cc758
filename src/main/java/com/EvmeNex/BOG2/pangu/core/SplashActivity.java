/*
 * Shows the launch screens and leads the player from policy agreement to the game. onCreate shows
 * the first splash layout, 2500 ms later optionally the second, then checks for stored agreement;
 * without it a dialog either kills the process or saves the agreement. Missing permissions are
 * then requested, and whether they are granted or denied, startNextActivity plays music and runs
 * AdFlowTimerTask. That task calls checkHotUpdateDelay, and the update query's result decides
 * whether GameActivity opens.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.sdk.MainSdk;
import com.EvmeNex.BOG2.pangu.ui.GamePolicyDialog;
import com.EvmeNex.BOG2.pangu.util.LogUtil;
import com.EvmeNex.BOG2.pangu.util.MyEasyPermissions;
import com.excelliance.lbsdk.IQueryUpdateCallback;
import com.excelliance.lbsdk.LebianSdk;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity implements MyEasyPermissions.PermissionCallbacks{
    private static final String TAG = "---SplashActivity";

    /**
     * Set to true only when the policy dialog is confirmed; read in showGamePolicy to skip the
     * dialog.
     */
    private static final String hasAgreedGamePolicyKey="SplashActivity.hasShownGamePolicyKey";
    /**
     * Package-private so AdFlowTimerTask can read it for statistics and its partner check.
     */
    int partnerId;

    /**
     * Posted to the UI thread because permission requests and activity changes need it. The array
     * returned by hasPermissions is used as the list still missing: empty means everything is held
     * and the flow moves on without a request.
     */
    private void requestPermissions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] perms = MainSdk.getInstance().perms;
                if (perms.length == 0) {
                    startNextActivity();
                    return;
                }
                perms = MyEasyPermissions.hasPermissions(SplashActivity.this, perms);
                if (perms.length == 0) {
                    Log.e(TAG, "-------have Permissions");
                    startNextActivity();
                } else {
                    Log.e(TAG, "-------request permissions.");
                    // Request code 10000 must match the checks in both permission callbacks, or
                    // the flow stops here.
                    MyEasyPermissions.requestPermissions(SplashActivity.this, 10000, perms);
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsGranted:" + requestCode);
        if (requestCode == 10000) {
            startNextActivity();
        }
    }

    /**
     * A denial shows a toast but still continues to the game, with the permissions missing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsDenied:" + requestCode);
        Toast.makeText(SplashActivity.this, getString(R.string.attain_permission_fail_tip), Toast.LENGTH_LONG).show();
        if (requestCode == 10000) {
            startNextActivity();
        }

    }


    /**
     * Hands the system result to MyEasyPermissions, which reports back through the two callbacks
     * above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MyEasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so they cannot close the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The login music starts on this screen; the ad-flow task then leads to the hot-update check
     * and the game.
     */
    private void startNextActivity() {
        BGMManager.getInstance().PlayBGM(this);
        // Delay 0 runs the task at once, off the UI thread.
        new Timer().schedule(new AdFlowTimerTask(this), 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.init(false, TAG);

        setContentView(R.layout.activity_splash1);
        // A main-looper handler, so the layout change and dialog run on the UI thread.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainSdk.getInstance().showSecondSplash()) {
                    setContentView(R.layout.activity_splash2);
                }
                showGamePolicy();
            }
        }, 2500);

    }

    private void showGamePolicy() {
        // Preferences private to this activity, so agreement is remembered across launches.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        boolean hasAgreed = settings.getBoolean(hasAgreedGamePolicyKey,false);
        Log.e(TAG,"showGamePolicy. has show:"+hasAgreed);
        if(hasAgreed){
            requestPermissions();
        }else{
            GamePolicyDialog dialog = new GamePolicyDialog(this);
            dialog.init(this, new GamePolicyDialog.OnClickDialogBtnListener() {
                @Override
                public void onClickCancel() {
                    // Refusing the policy ends the app completely, not just this screen.
                    dialog.dismiss();
                    finish();
                    Process.killProcess(Process.myPid());
                }

                @Override
                public void onClickConfirm() {
                    // Store values between instances here
                    SharedPreferences.Editor editor = settings.edit();  // Put the values
                    // apply writes in the background; the flag is already visible in memory for
                    // this run.
                    editor.putBoolean(hasAgreedGamePolicyKey,true);    // value to store
                    editor.apply();     // Commit to storage

                    dialog.dismiss();
                    requestPermissions();
                }

            });
            dialog.show();
        }
    }

    /**
     * 延迟1秒后检测热更新
     * 检测完成后跳转到游戏
     */
    final void checkHotUpdateDelay() {
        // A new Timer per call. The check runs on the timer's thread after 1000 ms; the timer
        // ends its thread once the task has started.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Log.i(TAG, "checkHotUpdateDelay");
                // Runs on the timer's thread rather than the UI thread.
                checkHotUpdate();

            }
        },1000);

    }

    private void startGameActivity(){
        Log.e(TAG, "startNextActivity");
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);

        // getResourceId gives 0 when an animation is missing, and 0 means no animation.
        overridePendingTransition(getResourceId("alpha_in", "anim"),
                getResourceId("alpha_out", "anim"));// 设置跳转透明动画

        Handler handler = new Handler(getMainLooper());
        // The splash screen stays for 3000 ms behind the game and then closes without a
        // transition.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(0, 0);
                SplashActivity.this.finish();
                Log.e(TAG, "run:  SplashActivity.this.finish()");
            }
        }, 3000);
    }

    private void checkHotUpdate(){
        Log.e(TAG, "开始更新---------");
        // Reached only after the policy was agreed in this launch or an earlier one, so the SDK is
        // marked privacy-checked before the query.
        LebianSdk.setPrivacyChecked((Application) BaseApplication.getContext());
        LebianSdk.queryUpdate(SplashActivity.this,new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                Log.e(TAG, "checkHotUpdate result=" + result);
                // Any result except 4 opens the game; on 4 this callback does nothing more and the
                // splash screen stays.
                if (result != 4) {
                    SplashActivity.this.startGameActivity();
                }
            }
        }, null);
    }


    /**
     * This package's resource id of that name and type. Returns 0 when no resource has that
     * name and type.
     */
    private int getResourceId(String name, String type) {
        Resources res = getResources();
        return res.getIdentifier(name, type, getPackageName());
    }
}
