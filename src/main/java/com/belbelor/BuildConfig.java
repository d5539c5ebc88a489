package com.belbelor;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.belbelor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "minApi3";
  public static final int VERSION_CODE = 46000;
  public static final String VERSION_NAME = "4.6.0-minApi3";
}
