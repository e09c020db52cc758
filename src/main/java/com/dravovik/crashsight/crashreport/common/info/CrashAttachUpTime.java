package com.dravovik.crashsight.crashreport.common.info;

/** Handed to attachment copies and uploads; no member of it is used in Java. */
public class CrashAttachUpTime {
}
