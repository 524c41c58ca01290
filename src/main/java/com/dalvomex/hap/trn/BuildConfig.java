package com.dalvomex.hap.trn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvomex.hap.trn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "offical";
  public static final String VERSION_NAME = "01.18.0507";
  public static final int VERSION_CODE = 30;
}
