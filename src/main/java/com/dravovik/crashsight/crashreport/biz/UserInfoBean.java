package com.dravovik.crashsight.crashreport.biz;

/** Taken by PacketCodec's user-info natives. */
public class UserInfoBean {
}
