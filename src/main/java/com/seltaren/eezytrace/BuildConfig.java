package com.seltaren.eezytrace;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.seltaren.eezytrace.integ";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "integ";
  public static final int VERSION_CODE = 143;
  public static final String VERSION_NAME = "V2.14.2_20171204_143_integ";
}
