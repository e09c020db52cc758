/*
 * Exercises the pay library in order. initVars fills the globals from a bundle, and Logger writes
 * three records that reach files through FILE_EXECUTOR. The log directory is then listed with
 * record counts, the upload hook is set, and old logs are trimmed and cleaned. Last, a payload is
 * built from the first sys_ file and an MD5 is printed.
 */
package com.EvmeNex.BOG2.pangu.start;

import static com.EvmeNex.BOG2.pangu.start.AppStart.say;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogFileManager;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.log.appender.MessageFormatter;
import cn.uc.paysdk.log.payload.LogFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the pay library's caller (the channel SDK hands it its context and uploader): globals,
 * logging to files, trimming and upload, a batch payload with the device header, the helpers.
 */
public class PayLibraryExample {
    public static void play(Context context) throws Exception {
        Bundle params = new Bundle();
        params.putString("game_id", "1001");
        params.putString("channel_id", "aligames");
        CommonVars.initVars(context, params);
        say("pay library globals: game " + CommonVars.GAME_ID + ", channel " + CommonVars.CHANNEL_ID
                + ", model " + CommonVars.EQUIPMENT_MODEL);

        Logger.init("example");
        Logger.i("pay", "Example", "order screen opened");
        Logger.w("pay", "Example", "slow network");
        Logger.markSuccess("order", "200");
        CountDownLatch written = new CountDownLatch(1);
        // The 300 ms pause gives the logger time to hand its records to FILE_EXECUTOR; the
        // countDown task queued after them marks when the executor reached it, waited on for at
        // most ten seconds.
        Thread.sleep(300);
        LogContext.FILE_EXECUTOR.execute(written::countDown);
        written.await(10, TimeUnit.SECONDS);
        LogContext log = Logger.getContext();
        for (File file : new File(log.getInternalLogPath()).listFiles()) {
            say("  log file " + file.getName() + ": " + LogFileUtil.countFileRecords(file.getPath()) + " records");
        }
        LogFileManager.setUploader(path -> say("  upload handed to the caller: " + new File(path).getName()));
        LogFileManager.trimOldLogs(log);
        LogFileManager.cleanLogs(log, file -> false, file -> file.getName().startsWith("sys_"));

        // cleanLogs was given a filter matching sys_ names; taking [0] needs a sys_ file to remain
        // in the log path, otherwise the index throws.
        File sys = new File(log.getInternalLogPath()).listFiles((dir, name) -> name.startsWith("sys_"))[0];
        say("  batch payload: " + new MessageFormatter().formatPayload(log, LogFileUtil.readRecords(new FileInputStream(sys))));
        say("  md5(abc) = " + SecurityUtil.md5("abc"));
    }
}
