package com.melderio.example;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melderio.tiwaricp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavourTIWARICP";
  public static final int VERSION_CODE = 172;
  public static final String VERSION_NAME = "17.2";
}
