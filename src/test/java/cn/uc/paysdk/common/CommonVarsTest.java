/*
 * Checks the pay library's global setup and helpers under Robolectric. initVars copies bundle
 * values, device fields and a stored preference into CommonVars, and a repeat call returns null
 * yet still updates them. A params string is split into intent extras. A stat event ends up as one
 * JSON record in a stat_ log file.
 */
package cn.uc.paysdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.common.utils.RuntimeSystemUtils;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogFileManager;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.log.payload.LogFileUtil;
import cn.uc.paysdk.log.payload.LogInfoBuilder;
import cn.uc.paysdk.log2.NativeHelper;
import cn.uc.paysdk.log2.SdkUtils;
import cn.uc.paysdk.log2.StatEventReporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonVarsTest {

    @Test
    public void initVarsFillsTheGlobals() {
        Application app = RuntimeEnvironment.getApplication();
        // initVars must copy this stored value into GAME_SDK_CI, so it is written first; commit
        // writes it synchronously.
        app.getSharedPreferences("cn.uc.gamesdk.pref", 0).edit().putString("cn.uc.gamesdk.ci", "ci9").commit();
        Bundle bundle = new Bundle();
        bundle.putString("game_id", "1001");
        bundle.putString("channel_id", "ch2");
        bundle.putString("biz_id", "JY");
        bundle.putString("ucid", "77");
        assertEquals(NativeHelper.STATUS_OK, NativeHelper.initVars(app, bundle));
        assertEquals("1001", CommonVars.GAME_ID);
        assertEquals("ch2", CommonVars.CHANNEL_ID);
        assertEquals("77", CommonVars.UCID);
        assertEquals(Build.MODEL, CommonVars.EQUIPMENT_MODEL);
        assertEquals(Build.VERSION.RELEASE, CommonVars.EQUIPMENT_OS);
        assertEquals("ci9", CommonVars.GAME_SDK_CI);
        assertTrue(CommonVars.isLoginSDKInit(bundle));
        assertEquals(app, CommonVars.context);

        // Calling again with one key changed shows that a later call still overwrites the globals
        // while returning null instead of a status.
        bundle.putString("game_id", "1002");
        assertNull(CommonVars.initVars(app, bundle));
        assertEquals("1002", CommonVars.GAME_ID);
    }

    @Test
    public void utilities() throws Exception {
        CommonVars.context = RuntimeEnvironment.getApplication();
        // Only the shape is checked, digits then a percent sign, since the rate depends on the
        // machine.
        assertTrue(RuntimeSystemUtils.readCpuUsageRate().matches("\\d+%"));

        Intent intent = new Intent();
        // Traced: the empty piece between && and the bare c add nothing; a gives 1, and b keeps
        // everything after its first '=', giving 2=3; two extras in all.
        SdkUtils.parseParams("a=1&&b=2=3&c", intent);
        assertEquals("1", intent.getStringExtra("a"));
        assertEquals("2=3", intent.getStringExtra("b"));
        assertEquals(2, intent.getExtras().size());

        assertEquals("libugpsdk/" + Build.SUPPORTED_ABIS[0] + "/libugpsdk.sdk",
                NativeApi.getLoadSDKPath(CommonVars.context));
    }

    @Test
    public void statEventIsLoggedAsAReport() throws Exception {
        CommonVars.context = RuntimeEnvironment.getApplication();
        // Running log tasks inline keeps the logger's hand-off on the test thread, leaving only
        // FILE_EXECUTOR to wait for.
        Logger.setLogExecutor(Runnable::run);
        Logger.init("stat-test");
        // The log directory is emptied first, so the single file found later comes from this
        // report alone.
        LogFileManager.deleteFiles(LogContext.getInstance(), null);
        StatEventReporter.report("pay", "click", "alipay", "true", "9.9", "e", "t");
        CountDownLatch done = new CountDownLatch(1);
        LogContext.FILE_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);

        File[] stat = new File(LogContext.getInstance().getInternalLogPath()).listFiles();
        assertEquals(1, stat.length);
        assertTrue(stat[0].getName().startsWith("stat_"));
        // Each record is a JSON string, and its ext field is itself JSON that holds the value
        // argument.
        JSONObject record = new JSONObject(LogFileUtil.readRecords(new FileInputStream(stat[0])).getString(0));
        assertEquals("click", record.getString("ac"));
        assertTrue(record.getBoolean("ep"));
        assertEquals("9.9", new JSONObject(record.getString("ext")).getString("value"));
        // The shell version must also appear as sdk.sover in the info LogInfoBuilder collects from
        // the system proxy.
        assertEquals(CommonVars.SDK_SHELL_VERSION, new LogInfoBuilder()
                .collect(LogContext.getInstance().getSystemProxy()).getJSONObject("sdk").getString("sover"));
    }
}
