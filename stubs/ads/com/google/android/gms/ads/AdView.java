// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner that holds its
// size, unit id and listener, and shows a plain grey placeholder once a request is made.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
  private AdSize adSize;
  private String adUnitId;
  private AdListener adListener;

  public AdView(Context context) {
    super(context);
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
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
   * Unlike the SDK, never tells the listener it loaded.
   */
  public void loadAd(AdRequest adRequest) {
    setGravity(Gravity.CENTER);
    setBackgroundColor(Color.LTGRAY);
    setText("Ad " + adUnitId);
  }
}
