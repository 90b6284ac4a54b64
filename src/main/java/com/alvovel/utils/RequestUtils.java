package com.alvovel.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Values that every request to the app's server carries.
 */
public class RequestUtils {
  private static RequestQueue requestQueue;

  // One queue for every report, started once with the application's context.
  public static RequestQueue getRequestQueue(Context context) {
    if (requestQueue == null) {
      // Application context: the queue outlives the activity or receiver that first asks for it.
      requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }
    return requestQueue;
  }

  // Reads the "My" preferences, where the signed-in user's user_id and AuthToken are kept.
  public static String getPreference(Context context, String key) {
    // Empty string when the key was never stored.
    return context.getSharedPreferences("My", Context.MODE_PRIVATE).getString(key, "");
  }

  // The current time in seconds.
  public static String getTimestamp() {
    // Whole seconds, truncated: 1234567 ms gives "1234".
    return String.valueOf(System.currentTimeMillis() / 1000);
  }

  // SHA-256 hex digest of the app's package name and the timestamp sent beside it.
  public static String generateServerKey(Context context, String timestamp) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256")
        .digest((context.getPackageName() + timestamp).getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        // %02x keeps leading zeros and prints a negative byte as two digits (-1 as "ff"), so 32
        // bytes always give 64 characters.
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must offer SHA-256.
      throw new IllegalStateException(e);
    }
  }
}
