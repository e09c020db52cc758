/*
 * Assembles a JSON description of the device, SIM, locale, host app and SDK for log payloads, with
 * each section nested under its own key after a "ver" of "1". Most values come from the
 * LogContext.ContextInfo passed in; the locale section reads JVM defaults instead, and the SDK
 * section reads CommonVars, stored user data and a native version call. Each section builder
 * catches its own failures and returns whatever it had filled so far.
 */
package cn.uc.paysdk.log.payload;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.log.LogContext;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInfoBuilder {
    public final static int VERSION = 1;
    public JSONObject collect(LogContext.ContextInfo ci) {
        JSONObject info = new JSONObject();
        // If a put here throws, the sections after it are skipped and the partly filled object is
        // still returned.
        try {
            //基本信息
            info.put("ver", "1");
            JSONObject deviceInfo = getDeviceInfo(ci);
            info.put("device", deviceInfo);
            JSONObject simInfo = getSimInfo(ci);
            info.put("sim", simInfo);
            JSONObject localeInfo = getLocaleInfo(ci);
            info.put("config", localeInfo);

            //游戏信息
            info.put("app", getAppInfo(ci));
            info.put("sdk", getSdkInfo(ci));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 获取app信息
     *
     * @param ci
     * @return
     */
    protected JSONObject getAppInfo(LogContext.ContextInfo ci) {
        JSONObject info = new JSONObject();
        // Keys are put in this order and the first put that throws ends the section, so later keys
        // are absent.
        try {
            info.put("game_id", ci.getGameId());
            info.put("channel_id", ci.getChannelId());
            info.put("biz_id", ci.getGameBizId());
            info.put("gamesdk_ver", ci.getGameSdkVersion());
            info.put("gamesdk_ci", ci.getGameSdkCi());
            info.put("user_id", ci.getUserId());
            info.put("ucid", ci.getUcid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取sdk信息
     *
     * @return
     */
    protected JSONObject getSdkInfo(LogContext.ContextInfo ci) {
        JSONObject info = new JSONObject();
        // This catches Throwable rather than only JSONException, so even an Error from reading
        // stored user data only cuts the section short.
        try {
            info.put("shell", CommonVars.SDK_SHELL_VERSION);
            info.put("sdkver", CommonVars.SDK_VERSION);
            info.put("first_used_t", SharePreferenceCustom.getUserdata(CommonVars.context, "firstTimeUsed"));
            info.put("upgrade_t", SharePreferenceCustom.getUserdata(CommonVars.context, "onlineUpdateTime"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This sits in its own try so that "sover" is still attempted when an earlier put failed.
        // A Throwable from getVersion only leaves "sover" out.
        try {
            info.put("sover", NativeApi.getVersion());
        } catch (Throwable e) {

        }
        return info;
    }

    /**
     * 获取语言设置信息，包括语言，地区，以及区域设置
     *
     * @return {@link JSONObject}
     */
    protected JSONObject getLocaleInfo(LogContext.ContextInfo ci) {
        JSONObject localeInfo = new JSONObject();
        try {
            // getDisplayLanguage names the language in the default locale itself, for example
            // English under an English locale, while getCountry gives a region code such as US.
            localeInfo.put("language", Locale.getDefault().getDisplayLanguage());
            localeInfo.put("country", Locale.getDefault().getCountry());
            // The false argument requests the standard-time name, so the value does not shift when
            // daylight saving starts or ends.
            localeInfo.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localeInfo;
    }

    /**
     * 获取sim信息
     *
     * @param ci {@link cn.uc.paysdk.log.LogContext.ContextInfo}
     * @return {@link JSONObject}
     */
    protected JSONObject getSimInfo(LogContext.ContextInfo ci) {
        JSONObject info = new JSONObject();
        try {
            info.put("imsi", ci.getImsi());
            info.put("operator", ci.getSimOperator());
            info.put("iccid", ci.getSimIccid());
            info.put("phone", ci.getPhoneNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取设备信息
     *
     * @param ci {@link cn.uc.paysdk.log.LogContext.ContextInfo}
     * @return {@link JSONObject}
     */
    protected JSONObject getDeviceInfo(LogContext.ContextInfo ci) {
        JSONObject info = new JSONObject();
        // With org.json, putting a null value removes the key instead of storing null, so a getter
        // that returns null leaves its key out.
        try {
            info.put("model", ci.getEquipmentModel());
            info.put("os", ci.getOs());
            info.put("os_name", ci.getOsName());
            info.put("imei", ci.getImei());
            info.put("mac", ci.getMac());
            info.put("net", ci.getNetworkType());
            info.put("rom_free", ci.getInternalStorageAvailable());
            info.put("sd_free", ci.getExternalStorageAvailable());
            info.put("utdid", ci.getUtdid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

}
