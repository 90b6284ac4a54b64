package com.alvovel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Marks the next package install as one that a google banner brought, for InstallAdReceiver.
 */
public class AdDisplayHelper {

  // Runs when a banner is clicked through.
  public void handleBannerAdEvent(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("Ad_Details",
      Context.MODE_PRIVATE).edit();
    editor.putString("type", "google");
    editor.putString("from_instAllApp", "install");
    // commit writes at once, so the mark is on disk before the click-through leaves the app.
    editor.commit();
  }
}
