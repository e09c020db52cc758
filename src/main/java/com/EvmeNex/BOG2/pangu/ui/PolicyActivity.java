/*
 * A full-screen page for one policy document: onCreate fills two title views from the
 * POLICY_TITLE1 and POLICY_TITLE2 extras and loads the POLICY_CONTENT_URL extra into a WebView.
 * The close button is the only way out, since the back key is swallowed, and the system UI is
 * hidden again on every resume and whenever the window regains focus.
 */
package com.EvmeNex.BOG2.pangu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.util.CommonUtil;

public class PolicyActivity extends AppCompatActivity {
    public static final String TAG = "---PolicyActivity";

    /**
     * Intent extra keys shared with GamePolicyDialog, which sets all three before starting this
     * activity.
     */
    public static final String POLICY_TITLE1 = "POLICY_TITLE1";
    public static final String POLICY_TITLE2 = "POLICY_TITLE2";
    public static final String POLICY_CONTENT_URL = "POLICY_CONTENT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_policy_title1)).setText(intent.getStringExtra(POLICY_TITLE1));
        ((TextView) findViewById(R.id.tv_policy_title2)).setText(intent.getStringExtra(POLICY_TITLE2));
        ((WebView) findViewById(R.id.wv_policy_content)).loadUrl(intent.getStringExtra(POLICY_CONTENT_URL));
        findViewById(R.id.btn_policy_close).setOnClickListener(view -> handleCloseClick(this, view));
    }

    private void onClickClose(View view) {
        finish();
    }

    // Close-button click handler, bound in onCreate
    private static void handleCloseClick(PolicyActivity activity, View view) {
        activity.onClickClose(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        CommonUtil.hideSystemUI(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e(TAG, "onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the hidden system UI each time the window gets focus back, in addition to
        // onResume; losing focus changes nothing.
        if (hasFocus) {
            CommonUtil.hideSystemUI(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity does not finish on back; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
