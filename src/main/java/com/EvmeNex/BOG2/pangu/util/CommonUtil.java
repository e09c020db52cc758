/*
 * Screen helpers for an activity. The loading spinner is a ProgressBar found and removed by its
 * tag in the content view. The toast is a single static slot that is replaced on each show.
 * hideSystemUI sets immersive full-screen flags.
 */
package com.EvmeNex.BOG2.pangu.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Screen helpers. Each runs on the activity's UI thread, whatever thread calls it.
 */
public class CommonUtil {
    private static final String LOADING_PANEL = "loading_panel";
    /**
     * Static, so a new showToast cancels the previous toast even when another activity showed it.
     */
    private static Toast toast;

    public static void showLoadingPanel(Activity activity) {
        activity.runOnUiThread(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The tag lookup keeps at most one panel; a second show while one is present adds
            // nothing.
            if (content.findViewWithTag(LOADING_PANEL) == null) {
                ProgressBar panel = new ProgressBar(activity);
                panel.setTag(LOADING_PANEL);
                // The layout params center the spinner over the content at its natural size.
                content.addView(panel, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        });
    }

    public static void hideLoadingPanel(Activity activity) {
        activity.runOnUiThread(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            View panel = content.findViewWithTag(LOADING_PANEL);
            // A hide with no panel present finds no tagged view and does nothing.
            if (panel != null) {
                content.removeView(panel);
            }
        });
    }

    public static void showToast(Activity activity, String msg) {
        activity.runOnUiThread(() -> {
            // Cancel first so that only one toast is pending at a time.
            cancelToast(activity);
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    /**
     * Reads and clears the static toast on the calling thread; showToast calls it inside its
     * UI-thread runnable.
     */
    public static void cancelToast(Activity activity) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void hideSystemUI(Activity activity) {
        // Runs on the calling thread. The LAYOUT flags let content draw under the bars while those
        // bars are hidden.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
