/*
 * Builds the request URLs for the account, SMS, third-party login and payment services from three
 * inputs. A numeric code picks a path template, a server area picks a host, and an environment
 * name fills a slot in either the path or the pay host. init stores the area and environment, and
 * getURL(code) passes them to the three-argument form. That form looks up the host, fills the
 * template with String.format and then sends the result through pointAtServer, which can redirect
 * it to a server named by a system property. Codes from 101 up use the area's pay host; lower
 * codes use its login host.
 */
package com.EvmeNex.BOG2.pangu.config;

import com.EvmeNex.BOG2.pangu.util.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public final class URLProvider {

    private static String serverArea;
    private static String ENV;

    /**
     * Until this runs, serverArea and ENV are null, and getURL(code) passes the nulls on.
     */
    public static void init(String area, String env){
        LogUtil.e("URLProvider, init. locate:" + area + " ENV:" + env);
        // Later calls overwrite both values, and nothing checks the area against the keys in
        // domains.
        serverArea = area;
        ENV = env;
    }

    public static String getURL(@URLCode int code) {
       return getURL(code, serverArea, ENV);
    }

    /**
     * Null when the area has no host for the code ("pay" for codes from 101, else "login").
     */
    public static String getURL(@URLCode int code, String area, String env) {
        // Area keys are the strings "0", "1" and "2". An unknown area, or a null one, finds no
        // hosts, so the result is null.
        HashMap<String,String> hosts = domains.get(area);
        String host = hosts == null ? null : hosts.get(code >= 101 ? "pay" : "login");
        if (host == null) {
            return null;
        }
        // Only pay hosts have an environment slot. For example, area "1" with env "test" gives
        // "pay-sg-test.game.example". Login hosts are used as they are.
        if (code >= 101) {
            host = String.format(host, env);
        }
        String url = needReplaceENV(code) ? String.format(urls.get(code), host, env) : String.format(urls.get(code), host);
        return pointAtServer(url);
    }

    /**
     * The setting pangu.server (a base URL such as http://127.0.0.1:8080) takes the place of the
     * URL's scheme and host, so the requests reach the servers of this machine. Unset, the URL
     * stands.
     */
    public static String pointAtServer(String url) {
        String server = System.getProperty("pangu.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    private static boolean needReplaceENV(@URLCode int code) {
        // These are exactly the three codes whose templates have only the host slot.
        return ! (code == URLProvider.URLCode.USER_POLICY_URL
                || code == URLProvider.URLCode.PRIVACY_POLICY_URL
                || code == URLProvider.URLCode.CONFIDENTIALITY_AGREEMENT);
    }

    /**
     * Maps area to a map keyed "login" or "pay". Anonymous subclasses with instance initializers
     * fill both levels when the class loads.
     */
    private static HashMap<String,HashMap<String,String>> domains = new HashMap<String,HashMap<String,String>>(){{
        this.put("0", new HashMap<String,String>(){{
            this.put("login","accountapi.game.example");
            // The %s here is filled by getURL with the environment, not with the area.
            this.put("pay","pay-cn-%s.game.example");
        }});
        this.put("1", new HashMap<String,String>(){{
            this.put("login","accountapi-sg.game.example");
            this.put("pay","pay-sg-%s.game.example");
        }});
        // No "pay" entry exists for this area, so pay codes return null here.
        this.put("2", new HashMap<String,String>(){{
            this.put("login","accountapi-us.game.example");
        }});
    }};

    /**
     * Login-side templates take the host and then the env as the first path segment. The templates
     * under /order/ take only the host.
     */
    private static HashMap<Integer,String> urls = new HashMap<Integer,String>(){{
       //短信
        this.put(URLCode.REQUEST_VERIFY_CODE_URL, "https://%s/%s/getSmsCode.php");
        this.put(URLCode.CHECK_VERIFY_CODE_URL, "https://%s/%s/checkSmsCode.php");
        this.put(URLCode.MODIFY_PHONE_URL, "https://%s/%s/changePhone.php");

        this.put(URLCode.CHECK_USER_TOKEN_URL, "https://%s/%s/login.php");

        //微信登录
        this.put(URLCode.WX_MANUAL_LOGIN_URL, "https://%s/%s/wx/wx_oath20.php");
        this.put(URLCode.WX_AUTO_LOGIN_URL, "https://%s/%s/wx/wx_login.php");

        //QQ登录
        this.put(URLCode.QQ_LOGIN_URL, "https://%s/%s/qq/qq_login.php");

        //防沉迷
        this.put(URLCode.ANTI_ADDICTION_URL, "https://%s/%s/antiapi/antiapi.php");

        //用户服务协议
        this.put(URLCode.USER_POLICY_URL, "https://%s/htdoc/%%E7%%94%%A8%%E6%%88%%B7%%E5%%8D%%8F%%E8%%AE%%AE-%%E5%%A4%%A9%%E9%%AD%%82.html");

        //隐私政策
        this.put(URLCode.PRIVACY_POLICY_URL, "https://%s/htdoc/%%E9%%9A%%90%%E7%%A7%%81%%E6%%94%%BF%%E7%%AD%%96-%%E5%%A4%%A9%%E9%%AD%%82.html");

        //同第三方登录方式，进行facebook登录验证
        this.put(URLCode.FACEBOOK_LOGIN_VERIFY_URL, "https://%s/%s/facebook/fb_login.php");

        //同第三方登录方式，进行google登录验证
        this.put(URLCode.GOOGLE_LOGIN_VERIFY_URL, "https://%s/%s/google/verifyIdToken.php");

        //保密协议文档
        this.put(URLCode.CONFIDENTIALITY_AGREEMENT, "https://%s/htdoc/%%E5%%85%%88%%E9%%94%%8B%%E6%%B5%%8B%%E8%%AF%%95%%E4%%BF%%9D%%E5%%AF%%86%%E5%%8D%%8F%%E8%%AE%%AE-%%E5%%A4%%A9%%E9%%AD%%82.html");

        this.put(URLCode.CREATE_ORDER, "https://%s/order/createorder.php");
        this.put(URLCode.COMPLETE_ORDER, "https://%s/order/completeOrder.php");
        this.put(URLCode.CREATE_ORDER_SIGN, "https://%s/order/createorder-with-sign.php");

        this.put(URLCode.CHECK_USER_TOKEN_THIRD_URL, "https://%s/%s/third/login.php");

        this.put(URLCode.CREATE_ORDER_SIGN_v1, "https://%s/order/create-order-v1.php");
    }};

    @Retention(RetentionPolicy.SOURCE)
    public @interface URLCode {
        /**
         * getURL chooses the host by whether a code is at least 101. Code 14 is declared among the
         * order codes but is under 101, so it uses the login host and the env path. Any new pay
         * endpoint must be numbered 101 or above.
         */
        int REQUEST_VERIFY_CODE_URL = 1,
            CHECK_VERIFY_CODE_URL = 2,
            MODIFY_PHONE_URL = 3,
            CHECK_USER_TOKEN_URL = 4,
            WX_MANUAL_LOGIN_URL = 5,
            WX_AUTO_LOGIN_URL = 6,
            QQ_LOGIN_URL = 7,
            ANTI_ADDICTION_URL = 8
            ,USER_POLICY_URL = 9
            ,PRIVACY_POLICY_URL = 10
            ,FACEBOOK_LOGIN_VERIFY_URL = 11
            ,GOOGLE_LOGIN_VERIFY_URL = 12
            ,CONFIDENTIALITY_AGREEMENT = 13
            ,CREATE_ORDER = 101
            ,COMPLETE_ORDER = 102
            ,CREATE_ORDER_SIGN = 103
            ,CHECK_USER_TOKEN_THIRD_URL = 14//第三方登入 验证token
            ,CREATE_ORDER_SIGN_v1 = 104;//生成新的订单
    }


}
