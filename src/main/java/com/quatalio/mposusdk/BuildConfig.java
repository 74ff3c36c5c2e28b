package com.quatalio.mposusdk;

public final class BuildConfig {
  public static final boolean DEBUG = true;
 public static final String LIBRARY_PACKAGE_NAME = "com.quatalio.mposusdk";
  public static final String BUILD_TYPE = "debug";
}
