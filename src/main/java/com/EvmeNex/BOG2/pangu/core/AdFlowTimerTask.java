/*
 * Timer task that reports ad-flow statistics for the splash screen's partner id on the timer's
 * thread, then starts the delayed hot-update check.
 */
package com.EvmeNex.BOG2.pangu.core;

import com.EvmeNex.BOG2.pangu.sdk.util.SdkUtil;

import java.util.TimerTask;

class AdFlowTimerTask extends TimerTask {
    final SplashActivity splashActivity;

    AdFlowTimerTask(SplashActivity activity) {
        splashActivity = activity;
    }

    @Override
    public void run() {
        SdkUtil.adFlowStatistics(splashActivity, splashActivity.partnerId);
        // Only partner id 44 also starts the channel SDK, before the update check.
        if (splashActivity.partnerId == 44) {
            SdkUtil.initChannelSDKVol(splashActivity);
        }
        splashActivity.checkHotUpdateDelay();
    }
}
