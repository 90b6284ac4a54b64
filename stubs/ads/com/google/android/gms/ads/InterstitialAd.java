// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a full-screen ad that a
// request loads and show() shows once. The ad's own screen is not rebuilt, so its closing
// (onAdClosed) and click-through (onAdLeftApplication) are the listener's to be called by whoever
// runs it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  private String adUnitId;
  private AdListener adListener;
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public AdListener getAdListener() {
    return adListener;
  }

  /**
   * Loads at once without onAdLoaded, unlike the SDK.
   */
  public void loadAd(AdRequest adRequest) {
    loaded = adUnitId != null;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    if (loaded) {
      loaded = false;
      if (adListener != null) {
        adListener.onAdOpened();
      }
    }
  }
}
