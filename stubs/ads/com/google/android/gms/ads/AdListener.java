// Stand-in for the Google Mobile Ads SDK, which no registry here serves: members under the names
// the app calls them. An ad's callbacks; each does nothing unless a listener overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void a() {
  }

  public void a(int errorCode) {
  }

  public void b() {
  }

  public void c() {
  }

  public void d() {
  }
}
