/*
 * Shows one full-screen ad and then closes itself. onCreate reads three ad ids and a source flag
 * from the launch extras. It then tries a Facebook ad, either a Facebook interstitial or a native
 * ad drawn into this activity's layout, picked at random by a configured percentage. Otherwise it
 * goes straight to an AdMob interstitial. Any Facebook error falls back to AdMob, and an AdMob
 * failure, dismissal or missing id finishes the activity. Loads update view counters through
 * recordView and log events through AdHelper.recordEvent, and onDestroy broadcasts a close action
 * chosen by the source flag.
 */
package com.smart.adlibrary.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.smart.adlibrary.R;
import com.smart.adlibrary.AdBroadcasts;
import com.smart.adlibrary.c.SimpleNativeAdListener;
import com.smart.adlibrary.d.AdConfig;
import com.smart.adlibrary.e.AdHelper;

public class SmtActivity extends BaseAdActivity {

  /**
   * Native ad placement id. The Facebook path runs only when both this and the Facebook
   * interstitial id are non-empty.
   */
  String nativeAdId;
  String facebookInterstitialId;
  String adMobInterstitialId;
  /**
   * 0 selects the primary close broadcast in onDestroy, and any other value selects the secondary
   * one. A missing extra reads as 0, because Bundle.getInt defaults to 0.
   */
  int sourceType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    nativeAdId = extras.getString("BUNDLE_PARAMS");
    facebookInterstitialId = extras.getString("BUNDLE_PARAMS2");
    adMobInterstitialId = extras.getString("BUNDLE_PARAMS3");
    sourceType = extras.getInt("BUNDLE_PARAMS4");

    setContentView(R.layout.activity_smt);

    AdConfig settings = AdHelper.getSettings();

    // The Facebook path needs ad source 1, both Facebook ids, and a full-view count still below
    // the maximum. For example, with a maximum of 3 and 3 full views already recorded, this call
    // goes to AdMob. Only the Facebook success paths call recordView(true), so only they raise
    // that count.
    if (settings.getAdSource() == 1 && !TextUtils.isEmpty(nativeAdId) && !TextUtils.isEmpty(facebookInterstitialId)
        && settings.getFullViewCount() < settings.getMaxFullViews()) {
      loadFacebookOrNativeAd();
    } else {
      loadAdMobInterstitial();
    }
  }

  private final void loadAdMobInterstitial() {
    try {
      // Without an AdMob id there is nothing left to show, so the activity ends.
      if (TextUtils.isEmpty(adMobInterstitialId)) {
        finish();
        return;
      }

      // A new instance is built on every call, so a fallback replaces whatever the field held
      // before. Showing happens later, in adMobInterstitialListener.onAdLoaded.
      adMobInterstitial = new InterstitialAd(context);
      adMobInterstitial.setAdUnitId(adMobInterstitialId);
      adMobInterstitial.setAdListener(adMobInterstitialListener);
      adMobInterstitial.loadAd(adRequest);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private final void loadFacebookOrNativeAd() {
    try {
      // Math.random() * 100 falls in [0, 100), so a percent of 30 picks the interstitial about 30%
      // of the time. With 0 the native ad is always chosen, and with 100 or more the interstitial
      // always is.
      if (Math.random() * 100 < AdHelper.getSettings().getFacebookInterstitialPercent()) {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(context, facebookInterstitialId);
        facebookInterstitial.setAdListener(facebookInterstitialListener);
        facebookInterstitial.loadAd();
      } else {
        nativeAd = new NativeAd(context, nativeAdId);
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * On the native path a load error falls back to AdMob. A successful load fills this activity's
   * own layout rather than opening a separate screen.
   */
  SimpleNativeAdListener nativeAdListener = new SimpleNativeAdListener() {
    @Override
    public void onError(Ad ad, AdError adError) {
      loadAdMobInterstitial();
    }

    @Override
    public void onAdLoaded(Ad ad) {
      try {
        // At the call sites the first argument is 1 for loads and 2 for clicks or opens. The
        // second is 1 on the Facebook paths and 2 on the AdMob path.
        AdHelper.recordEvent(context, 1, 1, null);
        ( (ContentLoadingProgressBar) findViewById(R.id.progress)).hide();

        findViewById(R.id.ad_tag_root).setVisibility(View.VISIBLE);
        LinearLayout adChoicesLayout = (LinearLayout) findViewById(R.id.adCoins);
        // Cleared first so that a repeated load does not stack a second AdChoicesView.
        adChoicesLayout.removeAllViews();
        adChoicesLayout.addView(new AdChoicesView(SmtActivity.this.context, nativeAd, true));

        String advertiserName = nativeAd.getAdvertiserName();
        String adCallToAction = nativeAd.getAdCallToAction();
        String adBodyText = nativeAd.getAdBodyText();
        String sponsoredTranslation = nativeAd.getSponsoredTranslation();
        String adSocialContext = nativeAd.getAdSocialContext();

        TextView nativeAdTitle = (TextView) findViewById(R.id.ad_title);
        TextView nativeAdCallToAction = (TextView) findViewById(R.id.ad_install);
        TextView nativeAdBody = (TextView) findViewById(R.id.ad_body);
        TextView nativeAdSocialContext = (TextView) findViewById(R.id.social_context);
        TextView nativeAdSponsoredLabel = (TextView) findViewById(R.id.ad_label);
        AdIconView nativeAdIcon = (AdIconView) findViewById(R.id.icon);

        nativeAdTitle.setText(advertiserName);
        nativeAdCallToAction.setText(adCallToAction);
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdBody.setText(adBodyText);
        nativeAdSponsoredLabel.setText(sponsoredTranslation);
        nativeAdSocialContext.setText(adSocialContext);

        mediaView = (MediaView) findViewById(R.id.mediaView);
        // Only the call-to-action, the media view and the icon are registered as interactive for
        // this ad.
        nativeAd.registerViewForInteraction(nativeAdCallToAction, mediaView, nativeAdIcon);

        View imageClose = findViewById(R.id.ad_close);
        imageClose.setLayoutParams(AdHelper.getCloseLayoutParams());
        imageClose.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        });

        AdConfig settings = AdHelper.getSettings();
        // The button is activated only in close mode 3. closeButtonRunnable later makes it
        // visible.
        imageClose.setActivated(settings.getCloseMode() == 3);
        // The delay is set in seconds and converted to milliseconds, so 5 becomes 5000. Until the
        // runnable runs, the close view is not made visible, and onBackPressed depends on that
        // visibility.
        handler.postDelayed(closeButtonRunnable, settings.getCloseDelaySeconds() * 1000);

        // Counts as a full view, so it also moves the count that onCreate checks against the
        // maximum.
        recordView(true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onAdClicked(Ad ad) {
      AdHelper.recordEvent(context, 2, 1, null);
    }
  };

  /**
   * On the Facebook interstitial path, errors fall back to AdMob and a dismissal finishes the
   * activity.
   */
  AbstractAdListener facebookInterstitialListener = new AbstractAdListener() {
    @Override
    public void onError(Ad ad, AdError adError) {
      super.onError(ad, adError);
      // 回退admob全屏
      loadAdMobInterstitial();
    }

    @Override
    public void onAdLoaded(Ad ad) {
      super.onAdLoaded(ad);
      // The load may complete after the activity has started finishing. In that case nothing is
      // shown and no event or view is recorded.
      if (finished) {
        return;
      }

      facebookInterstitial.show();
      AdHelper.recordEvent(context, 1, 1, null);
      recordView(true);
    }

    @Override
    public void onAdClicked(Ad ad) {
      super.onAdClicked(ad);
      AdHelper.recordEvent(context, 2, 1, null);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
      super.onInterstitialDismissed(ad);

      finish();
    }
  };

  /**
   * AdMob is the last fallback, so both a load failure and a close end the activity. Opening the
   * ad is logged with first argument 2, the same value used for clicks.
   */
  AdListener adMobInterstitialListener = new AdListener() {
    @Override
    public void onAdClosed() {
      super.onAdClosed();
      finish();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
      super.onAdFailedToLoad(errorCode);
      finish();
    }

    @Override
    public void onAdLoaded() {
      super.onAdLoaded();
      if (finished) {
        return;
      }

      adMobInterstitial.show();
      // Passing false leaves the full-view count unchanged, so AdMob views never count toward the
      // Facebook cap checked in onCreate.
      recordView(false);
      AdHelper.recordEvent(context, 1, 2, null);
    }

    @Override
    public void onAdOpened() {
      super.onAdOpened();
      AdHelper.recordEvent(context, 2, 2, null);
    }
  };

  /**
   * Posted through handler only from the native-ad load. It is the only code in this class that
   * makes the close view visible.
   */
  Runnable closeButtonRunnable = new Runnable() {
    @Override
    public void run() {
      findViewById(R.id.ad_close).setVisibility(View.VISIBLE);
    }
  };

  /**
   * Saves counters one above the values read from AdConfig, together with today's date as
   * yyyy-MM-dd. A full-screen view also raises the full-view count. For example, counts of 4 and 2
   * are saved as 5 and 3.
   */
  private final void recordView(boolean isFullScreen) {
    try {
      AdConfig settings = AdHelper.getSettings();
      ContentValues values = new ContentValues();
      values.put("vCount", settings.getViewCount() + 1);

      if (isFullScreen) {
        values.put("vFCount", settings.getFullViewCount() + 1);
      }

      values.put("kDay", AdHelper.formatDate(System.currentTimeMillis(), new String[]{"yyyy-MM-dd"}));
      AdHelper.saveStats(values);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Sent on every exit path, whichever ad, or none, was shown.
    sendBroadcast(new Intent(sourceType == 0 ? AdBroadcasts.ACTION_CLOSE_PRIMARY : AdBroadcasts.ACTION_CLOSE_SECONDARY));
  }

  /**
   * Back works only once the close view is visible and close mode is not 1. Otherwise the key
   * press is ignored. On the interstitial paths nothing in this class makes that view visible.
   */
  @Override public void onBackPressed() {
    AdConfig settings = AdHelper.getSettings();
    if (findViewById(R.id.ad_close).getVisibility() == View.VISIBLE &&
      settings.getCloseMode() != 1) {
      super.onBackPressed();
    }
  }
}
