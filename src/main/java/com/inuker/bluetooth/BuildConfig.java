package com.inuker.bluetooth;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.inuker.bluetooth.bulltron";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.10";
  public static final int VERSION_CODE = 1000036;
}
