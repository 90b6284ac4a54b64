// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a full-screen ad that a
// request loads and b() shows once. The ad's own screen is not rebuilt, so its closing (c) and
// click-through (d) are the listener's to be called by whoever runs it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  private String adUnitId;
  private AdListener adListener;
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void a(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void a(AdListener adListener) {
    this.adListener = adListener;
  }

  public AdListener getAdListener() {
    return adListener;
  }

  public void a(AdRequest adRequest) {
    loaded = adUnitId != null;
  }

  public boolean a() {
    return loaded;
  }

  public void b() {
    if (loaded) {
      loaded = false;
      if (adListener != null) {
        adListener.b();
      }
    }
  }
}
