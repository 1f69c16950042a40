/*
 * Builds a 50 dp high Facebook banner that fills the frame's width, using the first id in
 * facebookBannerIdsA passed through AdHelper.transformId. The frame is shown only once the banner
 * reports a load, and that load is counted as a Facebook shown event.
 */
package com.smart.adlibrary.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.smart.adlibrary.AdInitializer;
import com.smart.adlibrary.e.AdHelper;

/**
 * Holds one Facebook banner. loadAd replaces the banner; a failed load hides the view.
 */
public class SmartBannerAdView extends FrameLayout {

  AdView adView;

  public SmartBannerAdView(Context context) {
    super(context);
  }

  public SmartBannerAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd() {
    // The earlier banner is destroyed and every child removed before a new one is made, so
    // repeated calls keep at most one banner.
    if (adView != null) {
      adView.destroy();
    }
    removeAllViews();

    String placementId = AdHelper.transformId(AdInitializer.firstId(AdInitializer.facebookBannerIdsA));
    // With no banner ids, or an empty first id, the view is hidden and no request is made; the old
    // banner is already gone by this point.
    if (TextUtils.isEmpty(placementId)) {
      setVisibility(GONE);
      return;
    }

    adView = new AdView(getContext(), placementId, AdSize.BANNER_HEIGHT_50);
    adView.setAdListener(new AbstractAdListener() {
      @Override
      public void onError(Ad ad, AdError adError) {
        setVisibility(GONE);
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // Counts event type 1 (shown) from source 1 (Facebook) with no label, so the counter key
        // is event_1_1.
        setVisibility(VISIBLE);
        AdHelper.recordEvent(getContext(), 1, 1, null);
      }
    });
    addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    adView.loadAd();
  }
}
