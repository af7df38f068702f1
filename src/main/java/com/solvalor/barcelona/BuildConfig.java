package com.solvalor.barcelona;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradania";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bradania";
  public static final int VERSION_CODE = 20220418;
  public static final String VERSION_NAME = "6.0.10";
}
