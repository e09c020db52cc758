package com.dravovik.crashsight.crashreport.biz;

/** Taken by PacketCodec's user-info natives, which no job reaches. */
public class UserInfoBean {
}
