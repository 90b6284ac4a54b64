package com.alvovel.utils;

/**
 * Addresses of the app's server and the fixed token it expects in the "Token" header.
 */
public class ApiConstants {
  // The app's server; here the stand-in stubs/server/AdServer.java on this machine.
  public static final String BASE_URL = "http://localhost:8089/api/";
  public static final String AD_STATUS_URL = BASE_URL + "ad_status";
  public static final String APP_INSTALL_URL = BASE_URL + "app_install";
  /**
   * Sent in the Token header of every report; AdServer refuses any other with code 0.
   */
  public static final String API_TOKEN = "alvovel-api-token";
}
