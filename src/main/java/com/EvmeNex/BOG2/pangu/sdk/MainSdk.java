/*
 * Bridges the Unity game and the channel's game SDK (UCGameSdk). A single shared instance, set up
 * by onCreate with the game's activity, forwards login, logout, exit and pay calls to the SDK and
 * reports outcomes back to Unity's ProxyUser object through UnitySendMessage. SDK results arrive
 * through the receiver's subscribed handlers, which verify sessions, hide the loading panel and
 * relay purchase results. A purchase runs in three steps: purchaseProduct parses Unity's JSON,
 * BuyOrderRunnable creates and signs the order on a background thread, and buy opens the SDK's pay
 * on the main thread.
 */
package com.EvmeNex.BOG2.pangu.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.paysdk.common.http.HttpClient;
import cn.uc.paysdk.common.http.HttpResult;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.bean.GameInfo;
import com.EvmeNex.BOG2.pangu.bean.PreOrderInfo;
import com.EvmeNex.BOG2.pangu.bean.SDKEvent;
import com.EvmeNex.BOG2.pangu.config.PGErrorCode;
import com.EvmeNex.BOG2.pangu.config.URLProvider;
import com.EvmeNex.BOG2.pangu.core.BaseApplication;
import com.EvmeNex.BOG2.pangu.core.PGCore;
import com.EvmeNex.BOG2.pangu.util.CommonUtil;
import com.EvmeNex.BOG2.pangu.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 统一渠道(UC渠道)
 **/
public class MainSdk {
    //应用在开发者中心申请的游戏ID
    private static final int GameId = 0;
    //验签回调接口地址
    private static final String PayVerifyUrl = "https://pay.studio.example/callback/aligames/pay_callback.php";

    private static final String TAG = "---MainSdk";

    /**
     * Left empty, so this channel lists no permissions.
     */
    public String[] perms = new String[]{};

    private String sdkOpenid;

    //退出游戏
    long lastBackTime = 0;

    SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            LogUtil.e(TAG, "onInitSucc: 初始化成功");
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            LogUtil.e(TAG, "onInitFailed: 初始化失败 " + msg);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            LogUtil.e(TAG, "onLoginSucc:sid=" + sid);
            // The session id is checked against the account server off this thread, and the
            // loading panel shown by doSDKLogin stays up until that check ends.
            verifyUserToken(sid, false);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            LogUtil.e("onLoginFailed:" + msg);
            // This ends the login attempt that doSDKLogin started, so the panel it showed is
            // hidden here.
            CommonUtil.hideLoadingPanel(mActivity);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            LogUtil.e(TAG, "onLogoutSucc:");
            // Unity is told of the logout with an empty message before the panel is hidden.
            UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityLogout", "");
            CommonUtil.hideLoadingPanel(mActivity);
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            LogUtil.e(TAG, "onLogoutFailed:");
            CommonUtil.hideLoadingPanel(mActivity);
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            LogUtil.e(TAG, "onCreateOrderSucc: " + orderInfo);
            // A created order is reported to Unity as a finished purchase.
            notifyUnityPurchaseFinish();
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            LogUtil.e(TAG, "onPayUserExit: " + orderInfo);
            // The cancellation is relayed on the activity's UI thread, wrapped in
            // PurchaseCancelRunnable.
            mActivity.runOnUiThread(new PurchaseCancelRunnable(MainSdk.this));
        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
            LogUtil.e(TAG, "onExit:" + msg);
            // The activity is finished first and then the whole process is killed, so no app code
            // runs after these two lines.
            mActivity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            LogUtil.e(TAG, "onExitCanceled:" + msg);
        }
    };

    /**
     * Set only by initSDK. It stays null until onCreate runs, and login, logout, pay, exit and the
     * toasts all use it.
     */
    private Activity mActivity;

    private MainSdk() {
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first getInstance call, without any
     * locking in this class.
     */
    private static class SingletonHolder {
        private static final MainSdk INSTANCE = new MainSdk();
    }

    public static MainSdk getInstance() {
        return MainSdk.SingletonHolder.INSTANCE;
    }

    /**
     * These constant answers say this channel uses SDK login, logout and exit and shows the logout
     * button, and turns off every other option these flags ask about.
     */
    public String startGameBtnStyle() {
        return "";
    }

    public int getAgeLimit() {
        return 0;
    }

    public boolean isSDKAutoLogin() {
        return false;
    }

    public boolean isSDKLogin() {
        return true;
    }

    public boolean isSDKLogout() {
        return true;
    }

    public boolean isSDKExit() {
        return true;
    }

    public boolean showUserCenterBtn() {
        return false;
    }

    public boolean showDeleteAccBtn() {
        return false;
    }

    public boolean showSecondSplash() {
        return false;
    }

    public boolean showLogoutBtn() {
        return true;
    }

    public boolean IsShowPrivacyPolicy() {
        return false;
    }

    public boolean isSDKUserCenter() {
        return false;
    }

    /**
     * Stores the activity, then registers the receiver before calling initSdk, so the init
     * handlers are already subscribed when the SDK reports back.
     */
    private void initSDK(Activity activity) {
        mActivity = activity;
        //注册SDK事件监听器，此段代码需要在UI线程中调用
        LogUtil.e("register sdk event receiver on ui thread.");
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

        // The game is set to landscape, with the id held in GameId.
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(GameId);
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        // android 6.0以上申请权限设置，详情请参照文档例程 true 申请，false 不申请，默认不申请
        sdkParams.put("game_had_request_permission", false);

        try {
            // 必须在UI线程调用此方法
            // 初始化成功后，会触发INIT_SUCC事件；失败会触发INIT_FAILED事件
            UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);
        } catch (AliLackActivityException e) {
            // The exception is only logged and init is not retried. doSDKLogin later handles
            // AliNotInitException by hiding its panel.
            e.printStackTrace();
        }
    }

    /**
     * The order is created on the pay server off the UI thread; BuyOrderRunnable goes on to buy.
     */
    private void generateOrder(PreOrderInfo preOrderInfo) {
        // A new thread is started for each purchase because postForm blocks on the network.
        // Failures are reported from that thread through notifyUnityPurchaseFail.
        new Thread(new BuyOrderRunnable(this, preOrderInfo)).start();
    }

    /**
     * Opens the channel's pay for the created order; sign is the pay server's signature.
     */
    final void buy(PreOrderInfo preOrderInfo, String sign) {
        // Called on the main thread by BuyRunnable, after BuyOrderRunnable has stored the
        // server-made order id. callbackInfo carries the game's extra field, and signType tells
        // the SDK that the pay server's sign is MD5.
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("cpOrderId", preOrderInfo.getOrderId());
        sdkParams.put("amount", preOrderInfo.getPrice());
        sdkParams.put("callbackInfo", preOrderInfo.getExtra());
        sdkParams.put("notifyUrl", PayVerifyUrl);
        sdkParams.put("signType", "MD5");
        sdkParams.put("sign", sign);
        try {
            // Any exception raised while opening pay, not only the SDK's own, is reported to Unity
            // with a toast.
            UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
        } catch (Exception e) {
            notifyUnityPurchaseFail(PGErrorCode.OpenPayPanelError, String.valueOf(e.getMessage()), true);
        }
    }

    /**
     * Posts a form (name, value, name, value ...) to one of the game's servers and reads its JSON
     * answer.
     */
    static JSONObject postForm(String url, String... form) throws IOException, JSONException {
        // Builds a form body: ("sid", "a b", "x", null) gives "sid=a+b&x=", because URLEncoder
        // turns a space into + and a null value becomes empty.
        StringBuilder body = new StringBuilder();
        // The test i + 1 < length keeps only whole pairs, so an odd last name with no value is
        // dropped.
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
        }
        HttpResult result = new HttpClient(BaseApplication.getContext()).setUrl(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .send(body.toString().getBytes("UTF-8"), TAG);
        // A result with no data counts as failure. The IOException message joins the result code
        // and message with a colon.
        if (result.data == null) {
            throw new IOException(result.code + ":" + result.message);
        }
        // The answer must be a JSON object; any other text throws JSONException for the caller to
        // report.
        return new JSONObject(new String(result.data, "UTF-8"));
    }

    /**
     * The check runs on a new thread because postForm blocks. On success enterGame hides the
     * loading panel; a refused answer or a network or JSON error hides it at the end of run.
     */
    private void verifyUserToken(String session, boolean isSwitch) {
        new Thread(new Runnable() {
            /**
             * The account server answers {"code":0,"uid":...} for a valid session id.
             */
            @Override
            public void run() {
                try {
                    JSONObject answer = postForm(URLProvider.getURL(URLProvider.URLCode.CHECK_USER_TOKEN_URL), "sid", session);
                    // A missing code reads as -1, so only an explicit 0 with a uid enters the
                    // game. A 0 without a uid throws JSONException and falls through to the hide
                    // below.
                    if (answer.optInt("code", -1) == 0) {
                        enterGameWith(session, answer.getString("uid"), isSwitch);
                        return;
                    }
                    LogUtil.e(TAG, "verifyUserToken refused: " + answer);
                } catch (IOException | JSONException e) {
                    LogUtil.e(TAG, "verifyUserToken failed: " + e);
                }
                CommonUtil.hideLoadingPanel(mActivity);
            }

            private void enterGameWith(String sid, String uid, boolean isSwitch) {
                enterGame(sid, uid, isSwitch);
            }
        }).start();
    }

    /**
     * @param sid    用户sid。
     * @param uid    用户uid。
     */
    private void enterGame(String sid, String uid, boolean isSwitch) {
        LogUtil.e("enterGame start.");
        // Unity receives "sid;channelName;1". For example, sid abc with channel name chan gives
        // "abc;chan;1".
        UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityLoginSuccess", sid + ";" + PGCore.getInstance().getGameInfo().getChannelName() + ";" + 1);
        CommonUtil.hideLoadingPanel(mActivity);
    }

    public void doSDKLogin(String extra) {
        // The panel stays up until a login or logout callback, or enterGame, hides it, or the
        // login can't start.
        CommonUtil.showLoadingPanel(mActivity);
        try {
            // Login starts here, and its outcome arrives through the receiver's login handlers.
            UCGameSdk.defaultSdk().login(mActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            CommonUtil.hideLoadingPanel(mActivity);
        } catch (AliNotInitException e) {
            e.printStackTrace();
            CommonUtil.hideLoadingPanel(mActivity);
        }
    }

    public void doSDKAutoLogin() {
    }

    public void doSDKLogout() {
        LogUtil.e(TAG, "doSDKLogout: threadId =" + Thread.currentThread().getId());
        // Logout always runs on the UI thread, whichever thread calls doSDKLogout. The result
        // comes back through the logout handlers.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().logout(mActivity, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    final void notifyUnityPurchaseCancel() {
        UnityPlayer.UnitySendMessage("ProxyUser", "NotifyUnityPurchaseCancel", "");
    }

    /**
     * Shows msg as a toast when asked, then sends "errcode:msg" to Unity. For example, code 5 with
     * "timeout" sends "5:timeout".
     */
    void notifyUnityPurchaseFail(int errcode, String msg, boolean toast) {
        if (toast) {
            CommonUtil.showToast(mActivity, msg);
        }
        UnityPlayer.UnitySendMessage("ProxyUser", "NotifyUnityPurchaseFail", errcode + ":" + msg);
    }

    private void notifyUnityPurchaseFinish() {
        UnityPlayer.UnitySendMessage("ProxyUser", "NotifyUnityPurchaseFinish", "");
    }

    public void doSDKExit() {
        long now = System.currentTimeMillis();
        // Exit needs two presses within 1500 ms. A first press at 10000 ms shows the tip. A press
        // at 10800 ms (800 ms later) cancels the tip and opens the SDK exit. A press at 12500 ms
        // (1700 ms later) shows the tip again.
        if (now - lastBackTime < 1500L) {
            CommonUtil.cancelToast(mActivity);
            try {
                UCGameSdk.defaultSdk().exit(mActivity, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            CommonUtil.showToast(mActivity, mActivity.getString(R.string.pg_exit_game_tip));
        }
        // Updated on both branches, so each press is timed from the press before it.
        lastBackTime = now;
    }

    public void doSDKDeleteAcc() {
    }

    public void openSDKUserCenter() {
    }

    public void changeLanguage(Locale locale) {
    }

    /**
     * Appends the code, so code 3 with "failed" shows "failed (ErrorCode:3)".
     */
    public void showPayResult(int code, String msg) {
        msg = msg + " (ErrorCode:" + code + ")";
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * orderInfo is the order info that Unity passes, as PreOrderInfo's JSON.
     */
    public void purchaseProduct(String orderInfo) {
        PreOrderInfo preOrderInfo = null;
        try {
            // Gson throws a JsonParseException subclass for malformed JSON and returns null for
            // empty input, and both cases end in the check below.
            preOrderInfo = new Gson().fromJson(orderInfo, PreOrderInfo.class);
        } catch (JsonParseException e) {
            LogUtil.e(TAG, "purchaseProduct: " + e);
        }
        // An order without productId is refused before any server call. Other fields may still be
        // null, and postForm sends those as empty values.
        if (preOrderInfo == null || preOrderInfo.getProductId() == null) {
            notifyUnityPurchaseFail(PGErrorCode.ParseOrderInfoError, "bad order info", true);
            return;
        }
        generateOrder(preOrderInfo);
    }

    public void sendGameEvent(String event, SDKEvent data) {
    }

    public void setGameInfo(GameInfo gameInfo) {
    }


    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Must run before any other call that uses the activity. Logging is set up first so that
     * initSDK's messages go through it.
     */
    public void onCreate(android.app.Activity mainActivity, android.os.Bundle savedInstanceState) {
        LogUtil.init(false, TAG);
        LogUtil.e("onCreate: threadId =" + Thread.currentThread().getId());
        initSDK(mainActivity);
    }
}
