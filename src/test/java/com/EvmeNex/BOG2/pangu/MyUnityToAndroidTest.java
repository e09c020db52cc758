/*
 * Drives the MyUnityToAndroid bridge the way Unity would, against a GameActivity that Robolectric
 * builds and starts and local servers started per test. Calls go out through the bridge, and
 * answers come back as INFO log lines under the Unity tag. unityMessages collects those lines, and
 * await or awaitMessage polls for them while running the main looper. The tests cover game info
 * and URL building, login and logout, purchases, language, device and display queries,
 * permissions, the Lebian download state and game-event parsing. The bridge instance is shared, so
 * setUp resets its SDK params and the channel SDK's paid flag before each test.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.EvmeNex.BOG2.pangu.bean.GameInfo;
import com.EvmeNex.BOG2.pangu.bean.SDKEvent;
import com.EvmeNex.BOG2.pangu.config.URLProvider;
import com.EvmeNex.BOG2.pangu.config.URLProvider.URLCode;
import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.EvmeNex.BOG2.pangu.core.PGCore;
import com.google.gson.Gson;

import cn.uc.gamesdk.UCGameSdk;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The bridge Unity calls, on a started game screen. */
@RunWith(RobolectricTestRunner.class)
public class MyUnityToAndroidTest {
    /**
     * Shared instance that is not rebuilt per test, hence the resets in setUp.
     */
    private final MyUnityToAndroid unity = MyUnityToAndroid.Instance;
    private GameActivity game;
    /**
     * Set to null when a test stops the servers itself, which stopServers checks for.
     */
    private LocalServer servers;

    @Before
    public void startGameScreen() throws Exception {
        servers = LocalServer.start();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Production environment and area 0; the channel name set here is what game info and login
        // success report.
        unity.setSDKParams("{\"gameName\":\"bog2\",\"ENV\":\"prd\",\"serverArea\":\"0\",\"channelName\":\"aligames\"}");
        // Purchases end unpaid by default; only paidPurchaseEndsInFinish turns this on.
        UCGameSdk.setPaidForTest(false);
    }

    @After
    public void stopServers() {
        // Skips the stop when a test has already stopped the servers and cleared the field.
        if (servers != null) {
            servers.stop();
        }
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Messages to Unity are read from Robolectric's captured log under the Unity tag, keeping
        // only INFO entries, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.type == android.util.Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about five seconds, running main-looper tasks each
        // round. It never fails on timeout and leaves that to the caller's assertions.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle, so callbacks posted just as the condition became true also run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitMessage(String prefix) throws InterruptedException {
        await(() -> unityMessages().stream().anyMatch(m -> m.startsWith(prefix)));
    }

    private boolean loadingPanelShown() {
        // Only direct children of the content view are checked; a ProgressBar there counts as the
        // loading panel.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gameInfoReachesCoreAndUrlsAreBuiltForAreaAndEnvironment() {
        GameInfo info = PGCore.getInstance().getGameInfo();
        assertEquals("aligames", info.getChannelName());
        // GameInfo.toString must produce JSON that Gson can read back into a GameInfo.
        assertEquals("bog2", new Gson().fromJson(info.toString(), GameInfo.class).getGameName());
        // The pangu.server property points URLs at the local servers; each URL is that base plus
        // its path.
        String local = System.getProperty("pangu.server");
        assertEquals(local + "/prd/login.php", URLProvider.getURL(URLCode.CHECK_USER_TOKEN_URL));
        assertEquals(local + "/order/create-order-v1.php", URLProvider.getURL(URLCode.CREATE_ORDER_SIGN_v1));
        assertEquals(local + "/htdoc/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96-%E5%A4%A9%E9%AD%82.html",
                URLProvider.getURL(URLCode.PRIVACY_POLICY_URL));
        // Without the property, URLs come from the area and environment passed in; the finally
        // restores the property for the tests that follow.
        System.clearProperty("pangu.server");
        try {
            assertEquals("https://pay-sg-dev.game.example/order/createorder.php", URLProvider.getURL(URLCode.CREATE_ORDER, "1", "dev"));
            assertEquals("https://accountapi-us.game.example/test/getSmsCode.php", URLProvider.getURL(URLCode.REQUEST_VERIFY_CODE_URL, "2", "test"));
            // Area 2 has no host for order creation, so null is expected.
            assertNull("area 2 has no pay host", URLProvider.getURL(URLCode.CREATE_ORDER, "2", "prd"));
        } finally {
            System.setProperty("pangu.server", local);
        }
    }

    @Test
    public void loginChecksTheSessionWithTheAccountServer() throws Exception {
        unity.doSDKLogin("ProxyUser.OnLogin");
        // The panel shows as soon as login starts, before any answer arrives.
        assertTrue(loadingPanelShown());
        awaitMessage("ProxyUser.notifyUnityLoginSuccess");
        String success = unityMessages().get(unityMessages().size() - 1);
        // Success carries a session id made of sid- followed by hex digits and dashes, then the
        // channel name and 1, separated by semicolons.
        assertTrue(success, success.matches("ProxyUser\\.notifyUnityLoginSuccess\\(sid-[0-9a-f-]+;aligames;1\\)"));
        assertFalse(loadingPanelShown());
    }

    @Test
    public void failedSessionCheckHidesThePanelAndSendsNoSuccess() throws Exception {
        // With the servers gone the session check fails; the field is nulled so stopServers does
        // not stop them twice.
        servers.stop();
        servers = null;
        unity.doSDKLogin("ProxyUser.OnLogin");
        await(() -> !loadingPanelShown());
        assertFalse(loadingPanelShown());
        assertTrue(unityMessages().stream().noneMatch(m -> m.contains("notifyUnityLoginSuccess")));
    }

    @Test
    public void loginTheChannelSdkRefusesHidesThePanel() throws Exception {
        // Reflection clears the channel SDK's inited flag so it refuses login; the finally
        // restores the flag because the same default SDK instance serves the other tests.
        java.lang.reflect.Field inited = UCGameSdk.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(UCGameSdk.defaultSdk(), false);
        try {
            unity.doSDKLogin("ProxyUser.OnLogin");
            // No polling: the refusal is expected to hide the panel once the main looper has run.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(loadingPanelShown());
        } finally {
            inited.set(UCGameSdk.defaultSdk(), true);
        }
    }

    @Test
    public void logoutReachesUnityAndFlagsAnswerAsWritten() throws Exception {
        unity.doSDKLogout();
        awaitMessage("ProxyUser.notifyUnityLogout");
        assertTrue(unityMessages().contains("ProxyUser.notifyUnityLogout()"));
        assertTrue(unity.isSDKLogin() && unity.isSDKLogout() && unity.showLogoutBtn() && unity.isSDKExit());
        assertFalse(unity.isSDKAutoLogin() || unity.showUserCenterBtn() || unity.showDeleteAccBtn() || unity.isSDKUserCenter());
        assertTrue(unity.showRightAgeBtn() && unity.showUserPolicyBtn() && unity.showPrivacyPolicy());
        assertEquals(0, unity.getAgeLimit());
        assertEquals("", unity.startGameBtnStyle());
    }

    @Test
    public void unpaidPurchaseEndsInCancel() throws Exception {
        unity.purchaseProduct("{\"productId\":\"gem_60\",\"price\":\"6\"}");
        awaitMessage("ProxyUser.NotifyUnityPurchase");
        // The last Unity message decides the outcome; with paid off, the channel SDK reports a
        // cancel.
        assertEquals("ProxyUser.NotifyUnityPurchaseCancel()", unityMessages().get(unityMessages().size() - 1));
    }

    @Test
    public void paidPurchaseEndsInFinish() throws Exception {
        // The channel SDK now reports the payment as made.
        UCGameSdk.setPaidForTest(true);
        unity.purchaseProduct("{\"productId\":\"gem_60\",\"price\":\"6\"}");
        awaitMessage("ProxyUser.NotifyUnityPurchase");
        assertEquals("ProxyUser.NotifyUnityPurchaseFinish()", unityMessages().get(unityMessages().size() - 1));
    }

    @Test
    public void badOrderInfoAndFailedOrderEndInFail() throws Exception {
        // Unparseable order info fails at once with 20004, so no wait is needed before the
        // assertion.
        unity.purchaseProduct("{not json");
        assertEquals("ProxyUser.NotifyUnityPurchaseFail(20004:bad order info)", unityMessages().get(unityMessages().size() - 1));
        // Valid JSON with a non-numeric price fails later with 20001, hence the wait for that
        // prefix.
        unity.purchaseProduct("{\"productId\":\"gem_60\",\"price\":\"six\"}");
        awaitMessage("ProxyUser.NotifyUnityPurchaseFail(20001");
        assertEquals("ProxyUser.NotifyUnityPurchaseFail(20001:invalid order)", unityMessages().get(unityMessages().size() - 1));
    }

    @Test
    public void languageChoiceIsSavedAndTheGameScreenFollows() {
        // zh_TW is saved as the zh_CN default and the game screen switches to Chinese; fr falls
        // back to en in both places.
        unity.changeLanguage("zh_TW");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh_CN", unity.getDefaultLanguage());
        assertEquals("zh", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
        unity.changeLanguage("fr");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", unity.getDefaultLanguage());
        assertEquals("en", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void deviceIdIsStableAndRefreshRatesAreListed() {
        String id = unity.getDeviceId();
        assertFalse(id.isEmpty());
        // A second call must return the same id.
        assertEquals(id, unity.getDeviceId());
        // Display modes of 60 and 119.6 Hz are expected to give ";60;120": each rate is rounded to
        // a whole number and prefixed with a semicolon.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(1, 1920, 1080, 60.0f), new Display.Mode(2, 1920, 1080, 119.6f));
        assertEquals(";60;120", unity.getSupportRefreshRates());
    }

    @Test
    public void permissionsAnswerFromTheMap() {
        assertFalse(unity.hasPermission("CAMERA"));
        // CAMERA is denied with request code 7 at once, as the last message shows without any
        // idle.
        unity.requestPermission(7, "CAMERA");
        assertEquals("ProxyUser.notifyUnityDeniedPermission(7)", unityMessages().get(unityMessages().size() - 1));

        assertFalse(unity.hasPermission("POST_NOTIFICATIONS"));
        // POST_NOTIFICATIONS goes through a permission request on the activity, passing request
        // code 8 along.
        unity.requestPermission(8, "POST_NOTIFICATIONS");
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(8, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Robolectric does not deliver the result itself, so the test grants the permission and
        // feeds the result to the activity, which reports the grant to Unity.
        game.onRequestPermissionsResult(8, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("ProxyUser.notifyUnityGrantedPermission(8)", unityMessages().get(unityMessages().size() - 1));
        assertTrue(unity.hasPermission("POST_NOTIFICATIONS"));
    }

    @Test
    public void splitPackageDownloadAnswersFromItsState() {
        assertTrue(unity.isLebianSmallPkg());
        long total = unity.getLebianTotalSize();
        // The download advances with the main looper's clock: 250 ms gives part of the total, and
        // after close five more seconds add nothing.
        unity.openLebianDownload();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        unity.closeLebianDownload();
        long part = unity.getLebianTCurrentDlSize();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("a closed download stays put", part, unity.getLebianTCurrentDlSize());
        assertTrue(part > 0 && part < total);
        // Once reopened, five seconds finish the download, after which isLebianSmallPkg turns
        // false.
        unity.openLebianDownload();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(unity.isLebianDownloadFinished());
        assertFalse(unity.isLebianSmallPkg());
    }

    @Test
    public void gameEventsAreParsedIntoTheirSetFields() {
        // Malformed JSON is expected to be ignored without an exception reaching the test.
        unity.sendGameEvent("purchase", "{not json");
        unity.sendGameEvent("levelUp", "{\"roleId\":\"r1\",\"roleLevel\":\"12\"}");
        // getBaseMap holds only the fields set in the JSON, two here, with their values kept as
        // strings.
        SDKEvent event = new Gson().fromJson("{\"roleId\":\"r1\",\"roleLevel\":\"12\"}", SDKEvent.class);
        Map<String, Object> map = event.getBaseMap();
        assertEquals(2, map.size());
        assertEquals("12", map.get("roleLevel"));
    }
}
