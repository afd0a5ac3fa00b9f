package com.evrebex.maxhub.mobile.assistant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evrebex.maxhub.mobile.assistant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 328;
  public static final String VERSION_NAME = "F.1.1.72";
  public static final String FILE_PROVIDER_AUTH = "com.evrebex.maxhub.mobile.assistant.fileprovider";
}
