// Stand-in for the Facebook Audience Network SDK (ad network not available here): empty callbacks.
package com.facebook.ads;

public abstract class AbstractAdListener implements InterstitialAdListener {
  @Override
  public void onError(Ad ad, AdError adError) {
  }

  @Override
  public void onAdLoaded(Ad ad) {
  }

  @Override
  public void onAdClicked(Ad ad) {
  }

  @Override
  public void onInterstitialDismissed(Ad ad) {
  }
}
