package com.smart.adlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the ad screens: the extras (never null), a main-thread handler, the ads it loads, and
 * finished, set once the screen finishes so late ads are not shown.
 */
public class BaseAdActivity extends Activity {

  Bundle extras;
  Context context;
  Handler handler;
  AdRequest adRequest;
  InterstitialAd adMobInterstitial;
  com.facebook.ads.InterstitialAd facebookInterstitial;
  NativeAd nativeAd;
  MediaView mediaView;
  boolean finished;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    extras = getIntent().getExtras();
    if (extras == null) {
      extras = new Bundle();
    }
    context = this;
    handler = new Handler();
    adRequest = new AdRequest.Builder().build();
  }

  @Override
  public void finish() {
    finished = true;
    super.finish();
  }

  @Override
  protected void onDestroy() {
    finished = true;
    handler.removeCallbacksAndMessages(null);
    if (facebookInterstitial != null) {
      facebookInterstitial.destroy();
    }
    if (nativeAd != null) {
      nativeAd.destroy();
    }
    super.onDestroy();
  }
}
