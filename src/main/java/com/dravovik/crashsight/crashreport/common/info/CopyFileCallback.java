package com.dravovik.crashsight.crashreport.common.info;

/** Handed to the copy in CrashUtils; no member of it is used in Java. */
public interface CopyFileCallback {
}
