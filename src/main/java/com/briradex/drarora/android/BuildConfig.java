package com.briradex.drarora.android;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.drarora.chat.rooms";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "flavor1";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 863632;
  public static final String VERSION_NAME = "1.863632";
}
