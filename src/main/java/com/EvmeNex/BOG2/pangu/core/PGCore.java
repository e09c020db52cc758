/*
 * Process-wide singleton that holds the game info and the activity used to open policy pages. init
 * must run before either open method, because both use the stored activity and the titles it
 * loads; otherwise they fail on a null activity. setGameInfo also sets up URLProvider from the
 * info's server area and environment.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Activity;
import android.content.Intent;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.bean.GameInfo;
import com.EvmeNex.BOG2.pangu.config.URLProvider;
import com.EvmeNex.BOG2.pangu.ui.PolicyActivity;

public class PGCore {
    public static final String TAG = "---PGCore";

    private Activity mActivity;
    private GameInfo gameInfo;
    private String userPolicyName;
    private String privacyPolicyName;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final PGCore ourInstance = new PGCore();

    public static PGCore getInstance() {
        return ourInstance;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo info) {
        gameInfo = info;
        // The info must not be null, since its getters are called at once.
        URLProvider.init(gameInfo.getServerArea(), gameInfo.getENV());
    }

    private PGCore() {
    }

    /**
     * Keeps the activity for later startActivity calls and reads both policy titles from its
     * resources.
     */
    public void init(Activity activity) {
        mActivity = activity;
        userPolicyName = mActivity.getString(R.string.evmenex_user_policy_title);
        privacyPolicyName = mActivity.getString(R.string.evmenex_privacy_policy_title);
    }

    /**
     * 打开用户协议
     */
    public void OpenUserPolicy() {
        Intent intent = new Intent(mActivity, PolicyActivity.class);
        // Both title extras get the same text.
        intent.putExtra("POLICY_TITLE1", userPolicyName);
        intent.putExtra("POLICY_TITLE2", userPolicyName);
        // A fixed page address, not one built by URLProvider.
        intent.putExtra("POLICY_CONTENT_URL", "https://accountapi.studio.example/htdoc/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE-%E5%A4%A9%E9%AD%82.html");
        mActivity.startActivity(intent);
    }

    /**
     * 打开隐私协议
     */
    public void openPrivacyPolicy() {
        Intent intent = new Intent(mActivity, PolicyActivity.class);
        intent.putExtra("POLICY_TITLE1", privacyPolicyName);
        intent.putExtra("POLICY_TITLE2", privacyPolicyName);
        intent.putExtra("POLICY_CONTENT_URL", "https://accountapi.studio.example/htdoc/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96-%E5%A4%A9%E9%AD%82.html");
        mActivity.startActivity(intent);
    }

    /**
     * Both show checks return true unconditionally.
     */
    public boolean showUserPolicyBtn() {
        return true;
    }

    public boolean showPrivacyPolicy() {
        return true;
    }
}
