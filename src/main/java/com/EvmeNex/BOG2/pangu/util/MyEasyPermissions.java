/*
 * Checks, requests and dispatches Android runtime permissions. Requests go straight to
 * Activity.requestPermissions. The result arrays are split by grant result and passed to a
 * receiver that implements PermissionCallbacks.
 */
package com.EvmeNex.BOG2.pangu.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests, with the result split into granted and denied lists for the
 * receiver's callbacks.
 */
public class MyEasyPermissions {

    /**
     * Receiver contract; each method is called only with a non-empty list.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /** The permissions of perms that are not granted yet. */
    public static String[] hasPermissions(Context context, String... perms) {
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (!hasPermission(context, perm)) {
                missing.add(perm);
            }
        }
        // Returns an empty array when every permission is granted; the order follows perms.
        return missing.toArray(new String[0]);
    }

    public static boolean hasPermission(Context context, String perm) {
        // Uses Context.checkSelfPermission, which is available from API 23.
        return context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        activity.requestPermissions(perms, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are read pairwise by index; any result other than
        // PERMISSION_GRANTED counts as denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // A receiver that does not implement PermissionCallbacks gets no call. Granted is reported
        // before denied, so a mixed result, e.g. two granted and one denied, makes both calls.
        if (receiver instanceof PermissionCallbacks) {
            PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
