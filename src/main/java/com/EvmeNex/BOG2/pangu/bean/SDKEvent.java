package com.EvmeNex.BOG2.pangu.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class SDKEvent {
    /** 账号ID **/
    public String accountId;

    /** 角色ID **/
    public String roleId;

    /** 角色名字 **/
    public String roleName;

    /** 角色等级 **/
    public String roleLevel;

    /** 角色最高通关点 **/
    public String chapterId;

    /** 角色战力 **/
    public String combat;

    /** vip等级 **/
    public String roleVipLevel;

    /** 注册时间 **/
    public String roleCreateTime;

    /** 服务器ID **/
    public String serverId;

    /** 服务器名 **/
    public String serverName;

    /**
     * 事件描述: 扩展参数
     */
    public String extra;

    public String loginWay;//登录方式

    @Override
    public String toString() {
        // Gson skips null fields by default, so unset values are absent from the output rather
        // than written as null.
        return new Gson().toJson(this);
    }

    /**
     * The fields that are set, under their JSON names.
     */
    public Map<String, Object> getBaseMap() {
        return new Gson().fromJson(toString(), new TypeToken<Map<String, Object>>(){}.getType());
    }
}
