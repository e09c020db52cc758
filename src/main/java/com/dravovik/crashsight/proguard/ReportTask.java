package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.CrashReport;

/**
 * Holds one report's arguments. run() reads these fields, so keep their names and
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

    /**
     * Reports the engine's error as a crash report: text's first line is the message, the whole
     * text the stack, target the error's name; flag waits for the upload.
     */
    @Override
    public final void run() {
        String stack = text == null ? "" : text;
        int end = stack.indexOf('\n');
        String message = end < 0 ? stack : stack.substring(0, end);
        String type = target != null ? String.valueOf(target) : "EngineError";
        CrashReport.postException(context, type, message, stack, flag);
    }

}
