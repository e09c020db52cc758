/*
 * Serves as the entry point through which Unity reaches Android features: login, logout, account
 * deletion, exit and payment in MainSdk, policy pages in PGCore, login music in BGMManager,
 * split-package downloads in LebianSdk, plus display, language, device id and permission queries.
 * Nearly every method fetches a singleton and forwards the call and its result unchanged, so
 * behaviour lives in those classes. Context comes from BaseApplication.getContext(), while
 * permission calls go through the activity Unity currently shows. JSON strings from Unity become
 * GameInfo and SDKEvent objects through Gson before being handed on.
 */
package com.EvmeNex.BOG2.pangu;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.EvmeNex.BOG2.pangu.bean.GameInfo;
import com.EvmeNex.BOG2.pangu.bean.SDKEvent;
import com.EvmeNex.BOG2.pangu.core.BGMManager;
import com.EvmeNex.BOG2.pangu.core.BaseApplication;
import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.EvmeNex.BOG2.pangu.core.PGCore;
import com.EvmeNex.BOG2.pangu.sdk.MainSdk;
import com.EvmeNex.BOG2.pangu.util.DeviceId;
import com.EvmeNex.BOG2.pangu.util.LanguageUtil;
import com.EvmeNex.BOG2.pangu.util.LogUtil;
import com.excelliance.lbsdk.LebianSdk;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

/**
 * Unity调用本类方法进行与SDK交互
 *
 */
public class MyUnityToAndroid {
    /**
     * The only instance, since the constructor is private; callers reach every method through this
     * field.
     */
    public static MyUnityToAndroid Instance = new MyUnityToAndroid();
    private MyUnityToAndroid(){}

    /**
     * 设置SDK相关参数
     * @param sdkParams Unity传的Json串，包括游戏平台对应的id，key信息等
     * */
    public void setSDKParams(String sdkParams){
        // Gson fills GameInfo from the JSON fields Unity sends, and the same object is given to
        // both PGCore and MainSdk so they share one set of parameters.
        GameInfo gameInfo = new Gson().fromJson(sdkParams,GameInfo.class);
        PGCore.getInstance().setGameInfo(gameInfo);
        MainSdk.getInstance().setGameInfo(gameInfo);
    }

    /**
     * 返回当前，SDK是否已经登录成功
     * */
    public boolean isSDKLogin(){
        return MainSdk.getInstance().isSDKLogin();
    }

    /**
     * 显示sdk登录界面
     * @param feedback Unity方传过来的登录回调方法所在类名和方法名,指定回调方法时应设置方法参数为单个字符串类型
     * */
    public void doSDKLogin(String feedback){
        MainSdk.getInstance().doSDKLogin(feedback);
    }

    /**
     * 是否在打开SDK之前自动登录，如果是则在打开SDK之前SDK会先进行静默登录
     * */
    public boolean isSDKAutoLogin(){
        return MainSdk.getInstance().isSDKAutoLogin();
    }

    /**
     * 执行SDK自动登录
     * */
    public void doSDKAutoLogin(){
        MainSdk.getInstance().doSDKAutoLogin();
    }

    /**
     * 是否显示个人中心按钮
     * */
    public boolean showUserCenterBtn(){
        return MainSdk.getInstance().showUserCenterBtn();
    }

    /**
     * 是否需要展开SDK进行个人中心配置
     * */
    public boolean isSDKUserCenter(){
        return MainSdk.getInstance().isSDKUserCenter();
    }

    /**
     * 进行个人中心操作，需要展开SDK进行操作
     * */
    public void openSDKUserCenter(){
        MainSdk.getInstance().openSDKUserCenter();
    }

    /**
     * 玩家中心控制，是否在游戏中显示退出/登出按钮
     * */
    public boolean showLogoutBtn(){
        return MainSdk.getInstance().showLogoutBtn();
    }

    /**
     * 是否需要展开SDK进行登出
     * */
    public boolean isSDKLogout(){
        return MainSdk.getInstance().isSDKLogout();
    }

    /**
     * 展开SDK进行登出
     * */
    public void doSDKLogout(){
        MainSdk.getInstance().doSDKLogout();
    }

    /**
     * 玩家中心控制，是否在游戏中显示账号注销按钮
     * */
    public boolean showDeleteAccBtn(){
        LogUtil.e("ShowDeleteAccBtn");
        return MainSdk.getInstance().showDeleteAccBtn();
    }

    /**
     * 进行账号注销操作，需要展开SDK进行操作
     * */
    public void doSDKDeleteAcc(){
        LogUtil.e("DoSDKDeleteAcc");
        MainSdk.getInstance().doSDKDeleteAcc();
    }

    /**
     * 是否显示适龄提示按钮
     * */
    public boolean showRightAgeBtn(){
        // Answers true on every call without asking the SDK.
        return true;
    }

    /**
     * 是否需要展开SDK退出游戏
     * */
    public boolean isSDKExit(){
        return MainSdk.getInstance().isSDKExit();
    }

    public void doSDKExit(){
        MainSdk.getInstance().doSDKExit();
    }

    public int PlayLoginBGMInUnity() {
        return BGMManager.getInstance().PlayLoginBGMInUnity();
    }

    public void RestartLoginBGM(){
        BGMManager.getInstance().RestartLoginBGM();
    }

    public void PauseLoginBGM(){
        BGMManager.getInstance().PauseLoginBGM();
    }

    public void StopLoginBGM(){
        BGMManager.getInstance().StopLoginBGM();
    }
    /**
     * 发起支付
     * @param orderInfo 订单信息
     * */
    public void purchaseProduct(String orderInfo){
        MainSdk.getInstance().purchaseProduct(orderInfo);
    }

    /**
     * 是否显示用户协议
     * */
    public boolean showUserPolicyBtn(){
        return PGCore.getInstance().showUserPolicyBtn();
    }

    /**
     * 是否显示隐私政策
     * */
    public boolean showPrivacyPolicy(){
        return PGCore.getInstance().showPrivacyPolicy();
    }

    /**
     * 打开用户协议
     * */
    public void openUserPolicy(){
        PGCore.getInstance().OpenUserPolicy();
    }

    /**
     * 打开隐私政策
     * */
    public void openPrivacyPolicy(){
        PGCore.getInstance().openPrivacyPolicy();
    }

    public int getAgeLimit(){
        return MainSdk.getInstance().getAgeLimit();
    }

    /**
     * 开始游戏按钮样式，SDK提供对应接口
     * */
    public String startGameBtnStyle(){
        return MainSdk.getInstance().startGameBtnStyle();
    }

    /**
     * 是否显示隐私
     * */
    public boolean IsShowPrivacyPolicy(){
        return MainSdk.getInstance().IsShowPrivacyPolicy();
    }

    /**
     * 获得设备支持的所有刷新率
     * @return rates 以分号分隔的字符串形式,如";60;120"
     * */
    public String getSupportRefreshRates(){
        // The display is taken from the application context's WindowManager rather than from an
        // activity.
        Display display = ((WindowManager) BaseApplication.getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float[] rates;
        // From API 23 the rates are read from the display modes, older versions use
        // getSupportedRefreshRates. Each mode adds its own rate, so two resolutions at 60 Hz put
        // 60 in the list twice.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            Display.Mode[] modes = display.getSupportedModes();
            rates = new float[modes.length];
            for (int i = 0; i < modes.length; i++) {
                rates[i] = modes[i].getRefreshRate();
            }
        }else{
            rates = display.getSupportedRefreshRates();
        }

        // No rates gives an empty string rather than a lone semicolon.
        if(rates==null||rates.length==0){
            return "";
        }else{
            // A separator starts the builder and follows each rate, then the last one is removed,
            // keeping the leading semicolon: 60.0 and 120.0 give ";60;", then ";60;120;", and
            // finally ";60;120".
            StringBuilder sb = new StringBuilder(";");
            for(float rate:rates){
                sb.append(Math.round(rate)).append(";"); //四舍五入取整 60.1f→60  60.5f→61
            }
            sb.deleteCharAt(sb.length()-1);
            return sb.toString();
        }
    }

    /**
     * 发送游戏事件
     * @param eventType
     * @param gameEvent
     * */
    public void sendGameEvent(String eventType,String gameEvent){
        // Purchase events return before any parsing, so gameEvent is never read for them.
        if("purchase".equals(eventType)){  //支付事件不转发
            return;
        }
        // Every other event type is parsed into SDKEvent and forwarded together with its type
        // string.
        SDKEvent event = new Gson().fromJson(gameEvent,SDKEvent.class);
        MainSdk.getInstance().sendGameEvent(eventType,event);
    }

    /**
     * 获取设备Id
     * */
    public String getDeviceId(){
        return DeviceId.getDeviceId(BaseApplication.getContext());
    }

    /**
     * 获取Unity游戏的默认语言
     * */
    public String getDefaultLanguage(){
        // Only a default language of zh maps to zh_CN; every other language reports en.
        if(("zh").equals(LanguageUtil.getDefaultLanguage(BaseApplication.getContext()).getLanguage())){
            return "zh_CN";
        }
        return "en";
    }

    /**
     * 将游戏语言切换成Unity内对应的游戏语言
     * @example lang = "zh"/"en"/"zh_TW_#Hant"
     * @param lang Unity的游戏语言
     */
    public void changeLanguage(String lang){
        // Only the part before the first underscore is compared: zh_TW_#Hant gives zh and so
        // Locale.CHINESE, en has no underscore and is used whole, and anything other than zh
        // becomes Locale.ENGLISH. lang must not be null.
        int underscore = lang.indexOf("_");
        Locale locale = null;
        if("zh".equals( underscore == -1 ? lang : lang.substring(0,underscore) )){
            locale = Locale.CHINESE;
        }else{
            locale = Locale.ENGLISH;
        }
        // The game's locale is changed first, then the same locale is passed on to MainSdk.
        LanguageUtil.changeGameLanguage(BaseApplication.getContext(),locale);
        MainSdk.getInstance().changeLanguage(locale);
    }

    /**
     * Unity回调AndroidId等设备唯一标识符到Unity中
     * 待定
     * */
    public void sendUnityDeviceId(String callback){

    }

    /**
     * 判断当前包是否是分包下载的小包
     * */
    public boolean isLebianSmallPkg(){
        // The Lebian calls below all pass the application context and return the SDK's answer
        // unchanged.
        return LebianSdk.isSmallPkg(BaseApplication.getContext());
    }

    /**
     * 判断应用当前的分包下载情况
     * */
    public boolean isLebianDownloadFinished(){
        return LebianSdk.isDownloadFinished(BaseApplication.getContext());
    }

    /**
     * 获得当前要下载的分包资源总大小
     * */
    public long getLebianTotalSize(){
        return LebianSdk.getTotalSize(BaseApplication.getContext());
    }

    /**
     * 获得当前已下载分包的资源大小，单位byte
     * */
    public long getLebianTCurrentDlSize(){
        return LebianSdk.getCurrentDlSize(BaseApplication.getContext());
    }

    /**
     * 调用SDK的后台三方下载器，进行分包下载
     * */
    public void openLebianDownload(){
        LebianSdk.openDownload(BaseApplication.getContext());
    }

    public void closeLebianDownload(){
        LebianSdk.closeDownload(BaseApplication.getContext());
    }

    /**
     * 获得分包资源下载路径
     * */
    public String getLebianResCachePath(){
        return LebianSdk.getResCachePath(BaseApplication.getContext());
    }

    /**
     * 检查权限是否有
     */
    public boolean hasPermission(String permission) {
        // UnityPlayer.currentActivity must be a GameActivity at call time, or the cast throws
        // ClassCastException; a null activity throws NullPointerException.
        return ((GameActivity) UnityPlayer.currentActivity).hasPermission(permission);
    }

    /**
     * 申请权限
     * permission 权限名
     * requestCode 游戏自定义请求码
     */
    public void requestPermission(int requestCode, String permission) {
        ((GameActivity) UnityPlayer.currentActivity).requestPermissions(requestCode, permission);
    }
}
