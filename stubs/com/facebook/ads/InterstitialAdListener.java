// Stand-in for the Facebook Audience Network SDK (ad network not available here): interstitial
// callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
  void onInterstitialDismissed(Ad ad);
}
