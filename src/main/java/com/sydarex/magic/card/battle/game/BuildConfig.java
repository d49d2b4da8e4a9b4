package com.sydarex.magic.card.battle.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sydarex.magic.card.battle.game";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "3.1";
  // Fields from the variant
  public static final String URL = "play.example";
  public static final String FEEDBACK_URL = "https://play.example/api/";
  public static final String REFERER = "https://play.example/";
  public static final String MAIN_URL = "https://play.example/?device_id=";
}
