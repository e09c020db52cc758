/*
 * Gathers the SDK's integer error codes as constants on an annotation type, grouped by value. 1 to
 * 3 are general failures and 101 to 105 cover the real-name check. 10001 to 10999 are login
 * errors, with one hundred-band per provider: 102xx WeChat, 103xx QQ, 105xx Facebook and 106xx
 * Google. 20001 to 20999 are payment errors. Group a code by its value, not by where it appears in
 * the list: 20007 and 20009 follow the WeChat codes but belong to the payment range. Every value
 * listed is distinct, so a new code needs an unused number inside its band.
 */
package com.EvmeNex.BOG2.pangu.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With SOURCE retention the annotation is dropped at compile time and never reaches the class
 * files, so it can only mark int values for tools. The constants are compile-time ints that get
 * copied into the code that uses them, so any code that reads a changed value must be recompiled.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PGErrorCode {

    // 登录统一错误码
    public static final int
            /*10001-10999为登录渠道扩展错误码*/
            /*20001-20999为支付错误码*/
    // 常见错误
            NETWORK_ERROR                       = 2,     /*网络错误*/
    // Login基本错误码
            LoginTypeNotFind                    = 10001, /** 登录方式错误码：没有找到登录类型 */
            ThirdLoginNotFind                   = 10002, /** 登录方式错误码：没有找到相应的第三方登录 */
            PHONE_CHANGE                        = 10004,
            LoginWayNotFind                     = 10003, /** 登录方式错误码：没有找到登录方式 */
            PARSE_ERROR                         = 1,
            RESPONSE_FAIL                       = 3,    /*提交失败*/

    // 实名认证错误码
            REAL_NAME_CHECK_FAIL                  = 101,      /*实名认证信息不通过*/
            REAL_NAME_CHECK_FAIL_JUVENILES        = 102,      /*因未成年身份不通过*/
            REAL_NAME_REGISTER_PARSE_ERROR        = 103,             /*实名认证解析失败*/
            REAL_NAME_REGISTER_EXCEPTION          = 104,             /*实名认证异常*/
            REAL_NAME_REGISTER_FAIL               = 105,

    // FaceBook 登录错误码
            FacebookLoginCacheInvalid           = 10501,    /** 不存在FacbookLogin */
            FacebookLoginCancel                 = 10502,    /** 取消登录 */
            FacebookLoginError                  = 10503,    /** Login时有错误 */
            FacebookLoginException              = 10504,    /** Login时异常 */
            FacebookAttainUserInfoFail          = 10505,    /** 获取FaceBook用户信息失败 */

    // QQ 登录错误码
            QQLoginCallbackParamsError       = 10301,    /** QQ 登入 回调参数错误 */
            QQLoginException                       = 10302,    /** QQ 登入 时异常 */
            QQLoginError                             = 10303,    /** QQ 登入 时有错误 */
            QQLoginCancel                           = 10304,    /** QQ 登入 取消 */
            QQLoginCacheInvalid                   = 10305,    /** QQ 使用唯一回调没有缓存login */

    // Google 登录错误码
            GoogleLoginCacheInvalid             = 10602,    // 不存在GoogleLogin
            GoogleLoginException                = 10601,    /** Google login异常 */
            GoogleLoginVerifyError              = 10603,    //Google验证IdToken 服务器错误
            GoogleLoginVerifyException          = 10604,    //Google验证IdToken 发生错误

    // WeChat 登录错误码
            WeChatLoginAuthCodeError            = 10201,    //wx返回auth code失败
            WeChatLoginException                = 10202,
            WeChatLoginError                    = 10203,
            GoogleLostConnect                  = 20007,
            GoogleNotifySeverException         = 20009,
    //  支付错误码
            GenerateOrderError                  = 20001,
            GenerateOrderParseError             = 20002,
            OpenPayPanelError                   = 20003,
            ParseOrderInfoError                 = 20004,
            GoogleQuerySkusError                = 20005,
            GooglePurchaseNullResult            = 20006,


            //订单已被锁定，用户无法支付
            GenerateOrderLocked                 = 20010,
            //支付错误
            PayError                            = 20011,
            //支付时参数错误
            PayParamError                       = 20012,
            //购买结果未知
            PayResultUnKnow                     = 20013,
            //购买失败
            PayFail                             = 20014,

            GoogleLNotifySeverError             = 20008,
        // 超过生成订单限制频次
            GenerateOrderLimit                  = 20015
                ;

}
