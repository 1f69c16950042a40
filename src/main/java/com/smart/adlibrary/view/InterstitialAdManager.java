/*
 * Loads and immediately shows one interstitial when asked. Facebook is tried first when ad source
 * is 1 and a Facebook id is configured; otherwise AdMob is used. A Facebook error falls back to
 * AdMob, and an AdMob failure or a missing AdMob id ends in onAdFailed. Results reach the caller
 * through the optional InterstitialCallback. release drops both ad objects and destroys the
 * Facebook one.
 */
package com.smart.adlibrary.view;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smart.adlibrary.d.AdConfig;
import com.smart.adlibrary.e.AdHelper;

public class InterstitialAdManager {

  /**
   * onAdLoaded is called just before the loaded ad is shown. onAdFailed also covers refusals from
   * showInterstitial itself.
   */
  public interface InterstitialCallback {
    void onAdLoaded();
    void onAdDismissed();
    void onAdFailed();
  }

  /**
   * Set by showInterstitial and later used by the listeners and loaders, so showInterstitial must
   * run before any load.
   */
  Context context;
  InterstitialCallback callback;

  InterstitialAd adMobInterstitial;
  com.facebook.ads.InterstitialAd facebookInterstitial;
  AdRequest adRequest = new AdRequest.Builder().build();

  public void setCallback(InterstitialCallback callback) {
    this.callback = callback;
  }

  AbstractAdListener facebookListener = new AbstractAdListener() {
    @Override
    public void onError(Ad ad, AdError e) {
      super.onError(ad, e);
      loadAdMobInterstitial();
    }

    @Override
    public void onAdLoaded(Ad ad) {
      super.onAdLoaded(ad);

      AdHelper.recordEvent(context, 1, 1, null);
      if (callback != null) {
        callback.onAdLoaded();
      }

      if (facebookInterstitial != null) {
        facebookInterstitial.show();
      }
    }

    @Override
    public void onAdClicked(Ad ad) {
      super.onAdClicked(ad);
      AdHelper.recordEvent(context, 2, 1, null);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
      super.onInterstitialDismissed(ad);
      if (callback != null) {
        callback.onAdDismissed();
      }
    }
  };


  AdListener adMobListener = new AdListener() {
    @Override
    public void onAdClosed() {
      super.onAdClosed();
      if (callback != null) {
        callback.onAdDismissed();
      }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
      super.onAdFailedToLoad(errorCode);
      if (callback != null) {
        callback.onAdFailed();
      }
    }

    @Override
    public void onAdOpened() {
      super.onAdOpened();
      AdHelper.recordEvent(context, 2, 2, null);
    }

    @Override
    public void onAdLoaded() {
      super.onAdLoaded();
      AdHelper.recordEvent(context, 1, 2, null);

      if (callback != null) {
        callback.onAdLoaded();
      }

      if (adMobInterstitial != null) {
        adMobInterstitial.show();
      }
    }
  };


  private final void loadAdMobInterstitial() {
    // The AdMob unit id comes from AdConfig, not from the caller, and passes through transformId
    // twice. An empty result reports failure without loading anything.
    String adMobId = AdHelper.transformId(AdHelper.transformId(AdHelper.getSettings().getAdMobId()));
    if (TextUtils.isEmpty(adMobId)) {
      if (callback != null) {
        callback.onAdFailed();
      }
      return;
    }

    adMobInterstitial = new InterstitialAd(context);
    adMobInterstitial.setAdListener(adMobListener);
    adMobInterstitial.setAdUnitId(adMobId);
    adMobInterstitial.loadAd(adRequest);
  }

  public final void showInterstitial(Context context) {
    this.context = context;
    // context is assigned before the null check, so a null argument also clears the earlier
    // context.
    if (context == null) {
      if (callback != null) {
        callback.onAdFailed();
      }
      return;
    }

    AdConfig settings = AdHelper.getSettings();
    // Block mode 1 stops every ad and reports failure immediately.
    if (settings.getBlockMode() == 1) {
      if (callback != null) {
        callback.onAdFailed();
      }
      return;
    }

    if (settings.getAdSource() != 1) {
      loadAdMobInterstitial();
      return;
    }

    String facebookId = AdHelper.transformId(AdHelper.transformId(settings.getFacebookId()));
    if (TextUtils.isEmpty(facebookId)) {
      loadAdMobInterstitial();
      return;
    }

    facebookInterstitial = new com.facebook.ads.InterstitialAd(context, facebookId);
    facebookInterstitial.setAdListener(facebookListener);
    facebookInterstitial.loadAd();
  }

  /**
   * Only the Facebook ad has destroy called, while the AdMob reference is simply dropped. The
   * callback stays set, so a reused manager keeps reporting to the same listener.
   */
  public final void release() {
    try {
      if (facebookInterstitial != null) {
        facebookInterstitial.destroy();
      }

      facebookInterstitial = null;
      adMobInterstitial = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
