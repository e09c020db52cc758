package com.dravovik.crashsight.proguard;

import android.content.Context;

/**
 * Holds one report's arguments. run() is native and reads these fields, so keep their names and
 * types.
 */
final class ReportTask implements Runnable {

    private boolean flag;
    private Object target;
    private Context context;
    private String text;

    ReportTask(boolean flag, Object target, Context context, String text) {
        this.flag = flag;
        this.target = target;
        this.context = context;
        this.text = text;
    }

    @Override
    public final native void run();

}
