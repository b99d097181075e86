package com.dorsaza.changqingsh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorsaza.aqi.shijiazhuang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zhengshi";
  public static final int VERSION_CODE = 204;
  public static final String VERSION_NAME = "2.204";
  public static final boolean isTest = false;
  public static final String URL = "http://203.0.113.1:9101/hbaqi/";
}
