/*
 * Calls the bridge's public methods in the order a game would. It passes JSON SDK parameters,
 * queries the device, logs in, and sends two purchases. It also sends a game event, changes the
 * language and requests a permission. Then come the small-package download, an engine error,
 * logout and an uncaught exception on a new thread. After each call whose work runs on other
 * threads, settle runs the main looper so results and messages to the game are printed.
 */
package com.EvmeNex.BOG2.pangu.start;

import static com.EvmeNex.BOG2.pangu.start.AppStart.say;
import static com.EvmeNex.BOG2.pangu.start.AppStart.settle;

import android.app.Activity;

import com.EvmeNex.BOG2.pangu.MyUnityToAndroid;
import com.dravovik.crashsight.proguard.GameAgent;

/**
 * Plays Unity's part: the game calls the bridge the way it does once its first scene is up.
 */
public class UnityExample {
    public static void play(Activity gameScreen) throws Exception {
        MyUnityToAndroid unity = MyUnityToAndroid.Instance;
        unity.setSDKParams("{\"gameName\":\"bog2\",\"ENV\":\"prd\",\"serverArea\":\"0\",\"platform\":\"android\","
                + "\"UIVersionName\":\"2.5.0\",\"controlVersionName\":\"1\",\"channelName\":\"aligames\"}");
        say("device id: " + unity.getDeviceId());
        say("refresh rates: " + unity.getSupportRefreshRates());
        say("default language: " + unity.getDefaultLanguage());
        say("login music position handed to Unity: " + unity.PlayLoginBGMInUnity());

        say("login:");
        unity.doSDKLogin("ProxyUser.OnLogin");
        settle();
        say("isSDKLogin " + unity.isSDKLogin() + ", showLogoutBtn " + unity.showLogoutBtn()
                + ", isSDKExit " + unity.isSDKExit() + ", showUserCenterBtn " + unity.showUserCenterBtn());

        say("purchase:");
        unity.purchaseProduct("{\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"price\":\"6\",\"roleId\":\"r1\",\"serverId\":\"s1\"}");
        settle();
        // A non-JSON order is sent on purpose; settle then prints whatever the bridge answers for
        // it.
        unity.purchaseProduct("not an order");
        settle();

        unity.sendGameEvent("enterServer", "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"serverId\":\"s1\"}");
        unity.changeLanguage("en_US");
        settle();
        // The activity's configuration locale is printed beside the bridge's answer, to show
        // whether the change reached the screen.
        say("language now: " + unity.getDefaultLanguage() + ", screen locale " + gameScreen.getResources().getConfiguration().getLocales().get(0));

        say("permission CAMERA held: " + unity.hasPermission("CAMERA"));
        unity.requestPermission(7, "CAMERA");
        settle();

        say("small package: " + unity.isLebianSmallPkg() + ", " + unity.getLebianTCurrentDlSize() + "/" + unity.getLebianTotalSize());
        unity.openLebianDownload();
        // idle advances the fake clock one second so clock-driven work started by
        // openLebianDownload can run without real sleeping.
        AppStart.idle(java.time.Duration.ofSeconds(1));
        say("download finished: " + unity.isLebianDownloadFinished() + ", " + unity.getLebianTCurrentDlSize() + "/" + unity.getLebianTotalSize());

        say("engine error reported through GameAgent: " + GameAgent.a(
                "NullReferenceException: player is null\n  at Player.Update ()", true, "NullReferenceException"));
        say("logout:");
        unity.doSDKLogout();
        settle();

        say("a crash on the game's thread:");
        // The thread throws on purpose, so the exception reaches the default uncaught handler;
        // join waits at most 15 seconds for the thread to end.
        Thread game = new Thread(() -> {
            throw new IllegalStateException("level 3 failed to load");
        }, "game-thread");
        game.start();
        game.join(15000);
    }
}
