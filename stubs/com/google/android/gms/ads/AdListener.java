// Stand-in for the Google Mobile Ads SDK (ad network not available here): ad callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdClosed() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }

  public void onAdLoaded() {
  }

  public void onAdOpened() {
  }
}
