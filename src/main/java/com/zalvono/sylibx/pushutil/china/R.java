package com.zalvono.sylibx.pushutil.china;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 2132082781;

    public static final int xiaomi_app_id = 2132083530;

    public static final int xiaomi_app_key = 2132083531;

    private string() {}
  }
}
