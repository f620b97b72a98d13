package com.fenravia.rueiguangkangtai;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenravia.rueiguangkangtai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "1.6.7";
  public static final String HOST_URL = "http://api.host.example/app/";
  public static final String PLATFORM = "all";
  public static final boolean LOG_ENABLE = false;
  public static final String MESSAGE = "I am the base apk";
  public static final String TINKER_ID = "1.6.7";
}
