// Stand-in for the channel SDK's process helper (the sign-in and billing SDK is not part of this build).
package cn.uc.gamesdk;

import android.app.Application;
import android.content.Context;

public class SDKHelper {
    /** True in a process other than the app's main one, such as the SDK's own background process. */
    public static boolean isBackground(Context context) {
        return !context.getPackageName().equals(Application.getProcessName());
    }
}
