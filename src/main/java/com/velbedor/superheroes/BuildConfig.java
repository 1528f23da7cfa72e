package com.velbedor.superheroes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soco.princess";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kr";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "1.0.64";
  public static final String TalkingDataAppId = "YOUR_TALKINGDATA_APP_ID";
  public static final String TalkingDataChannelId = "kr_android";
  public static final String facebook_app_id = "YOUR_FACEBOOK_APP_ID";
  public static final String gp_64 = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
}
