package com.dravovik.crashsight.crashreport.common.strategy;

/**
 * Where reports go: the server URL set through CrashReport.setServerUrl.
 */
public final class StrategyManager {
    private static StrategyManager instance;
    public volatile String serverUrl;

    private StrategyManager() {}

    public static synchronized StrategyManager getInstance() {
        if (instance == null) {
            instance = new StrategyManager();
        }
        return instance;
    }
}
