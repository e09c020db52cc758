package com.dravovik.crashsight.proguard;

/**
 * Told once when an upload ends: response is the decoded SightPkg.ResponsePkg of a packet upload
 * (null when none came), or null for an attachment upload.
 */
public interface UploadListener {
    void onUploadEnd(Object response, boolean success, int status, String message);
}
