package com.zalvono.securesignin;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_DEV = false;
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvono.securesignin.china";
  public static final int VERSION_CODE = 177;
  public static final String VERSION_NAME = "1.3.0";

  public static final String FLAVOR = "chinaOfficial";
  public static final String FLAVOR_sns = "china";
  public static final String FLAVOR_env = "official";

  public static final boolean OKHTTP_LOGGING_ENABLED = BuildConfig.DEBUG;
  public static final boolean IS_CHINA = "china".equals(FLAVOR_sns);
}
