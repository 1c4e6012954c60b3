package de.zalreza.poweralarm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.zalreza.poweralarm";
  public static final String BUILD_TYPE = "huaweirelease";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "2.0";
}
