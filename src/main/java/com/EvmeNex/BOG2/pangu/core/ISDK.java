/*
 * Defines the contract a channel SDK adapter fulfils so the game can drive login, logout, the user
 * centre, exiting and purchases the same way on every channel, along with Activity lifecycle
 * hooks. Most actions come in pairs: a boolean asks whether the channel handles the action, and a
 * do or open method performs it. GameActivity's back key follows this pattern on MainSdk, calling
 * doSDKExit only when isSDKExit is true.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.EvmeNex.BOG2.pangu.bean.GameInfo;
import com.EvmeNex.BOG2.pangu.bean.SDKEvent;

import java.util.Locale;

/**
 * 说明：
 * 1.SDK渠道的对接
 * 2.分为开屏展示及其它功能接口展示（登录、登出、切换账号、退出...）
 */

public interface ISDK {

//======================================开屏展示===============================================

    /**
     * 是否渠道SDK渠道的，在启动游戏时是否需要强制展现隐私政策协议
     */
    boolean IsShowPrivacyPolicy();

    /**
     *  是否启动游戏时，需要展现不是unity的第二个开屏（如：渠道Logo展现页、广告开屏页等）
     *  ！！有替换的开屏展示，SDK中请先展现完毕，游戏中不再展现
     */
    default boolean showSecondSplash() { return false;}




//======================================其它功能展示=============================================

    default void setGameInfo(GameInfo gameInfo) {
    }

    void doSDKLogin(String loginType);

    void doSDKAutoLogin();

    /**
     *  是否需要展现开始游戏按钮的样式
     *  返回String格式："x,Y,width,height"
     *   返回空串等同于不需要展现
     */
    default String startGameBtnStyle() {return ""; }
    /**
     * 是否显示切换用户的按钮
     * 有些渠道SDK有自己的切换用户按钮
     */
    boolean showLogoutBtn();

    /**
     * 进行渠道登出操作
     */
    void doSDKLogout();

    /**
     * Pairs with doSDKLogout and tells whether the channel itself handles logout.
     */
    boolean isSDKLogout();

    /**
     * 是否自定义调用渠道用户中心
     * 有些渠道SDK有自己的用户中心按钮
     */
    boolean showUserCenterBtn();

    void openSDKUserCenter();

    /**
     * Pairs with openSDKUserCenter.
     */
    boolean isSDKUserCenter();

    default void changeLanguage(Locale locale) {};



    boolean isSDKAutoLogin();

    boolean isSDKLogin();



    /**
     * When this is true, the back key is consumed and doSDKExit is called.
     */
    boolean isSDKExit();

    void doSDKExit();

    /**
     * Of the lifecycle hooks, only this one receives the Activity and the saved state.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    //留意子渠道接口
    default void sendGameEvent(String eventName, SDKEvent sdkEvent){}

    /**支付功能调用入口
     * @param productId 商品ID,即区分档位的id
     */
    void purchaseProduct(String productId);

    /**
     * Channels that do not override this report 16.
     */
    default int getAgeLimit(){
        return 16;
    }
}
