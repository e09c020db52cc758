/*
 * Holds the game-wide settings (game name, environment, server area, platform, app and control
 * versions, and channel) as a plain bean that converts to and from JSON with Gson.
 */
package com.EvmeNex.BOG2.pangu.bean;

import com.google.gson.Gson;

public class GameInfo {
    private String gameName;
    /**
     * Gson uses the field names as the JSON keys, so the keys are "ENV" and "UIVersionName"
     * spelled exactly like this, capitals included.
     */
    private String ENV;
    private String serverArea;
    private String platform;
    private String UIVersionName;//App的Version
    private String controlVersionName;//Control接口的Version
    private String channelName;//渠道名字

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getUIVersionName() {
        return UIVersionName;
    }

    public void setUIVersionName(String UIVersionName) {
        this.UIVersionName = UIVersionName;
    }

    public String getControlVersionName() {
        return controlVersionName;
    }

    public void setControlVersionName(String controlVersionName) {
        this.controlVersionName = controlVersionName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getENV() {
        return ENV;
    }

    public void setENV(String ENV) {
        this.ENV = ENV;
    }

    public String getServerArea() {
        return serverArea;
    }

    public void setServerArea(String serverArea) {
        this.serverArea = serverArea;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Gson fills each field whose name matches a key. Keys with no matching field are ignored, and
     * a field whose key is missing stays null.
     */
    public static GameInfo Parse(String json){
        return new Gson().fromJson(json, GameInfo.class);
    }

    /**
     * Gson leaves out null fields by default, so any setting that was never set does not appear in
     * the output.
     */
    public static String ToJson(GameInfo gameInfo){
        return new Gson().toJson(gameInfo, GameInfo.class);
    }

    @Override
    public String toString() {
        // Gives the JSON form, so logging a GameInfo prints every field that is set.
        return ToJson(this);
    }
}
