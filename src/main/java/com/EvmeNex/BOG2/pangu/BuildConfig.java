package com.EvmeNex.BOG2.pangu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.EvmeNex.BOG2.pangu.aligames";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aligames";
  public static final int VERSION_CODE = 1109;
  public static final String VERSION_NAME = "2.5.0";
  public static final String CHANNEL_NAME = "aligames";
  public static final String ENV = "prd";
  public static final String GAME_NAME = "bog2";
}
