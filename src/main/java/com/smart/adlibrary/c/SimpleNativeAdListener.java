/*
 * Implements NativeAdListener with empty callbacks, so subclasses override only the events they
 * need.
 */
package com.smart.adlibrary.c;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;

public class SimpleNativeAdListener implements NativeAdListener {
  /**
   * Load errors are ignored unless a subclass overrides this.
   */
  @Override
  public void onError(Ad ad, AdError adError) {

  }

  @Override
  public void onAdLoaded(Ad ad) {

  }

  @Override
  public void onAdClicked(Ad ad) {

  }
}
