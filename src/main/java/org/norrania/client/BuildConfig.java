package org.norrania.client;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "org.norrania.client";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 2;

  public static final String VERSION_NAME = "1.0.1";

  public static final String API_BASE_URL = "https://vendor.example";

  public static final String PORTAL_URL = "https://vendor.example/panel.html?source=android";

  public static final String CLIENT_VERSION_URL =
      "https://vendor.example/app/client-version.json";
}
