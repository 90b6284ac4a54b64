// Stand-in for the Google Mobile Ads SDK, which no registry here serves. An ad's callbacks; each
// does nothing unless a listener overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }

  public void onAdOpened() {
  }

  public void onAdClosed() {
  }

  public void onAdLeftApplication() {
  }
}
