package com.dradania.watchplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dradania.watchplus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "A";
  public static final int VERSION_CODE = 1182311060;
  public static final String VERSION_NAME = "3.3.10(1106A)";
}
