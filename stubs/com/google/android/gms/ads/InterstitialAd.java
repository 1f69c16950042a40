// Stand-in for the Google Mobile Ads SDK (ad network not available here): a full-screen ad. A load
// answers on the main looper: loaded for a non-empty ad unit id, else a failure. show() reports the
// ad opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class InterstitialAd {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private String adUnitId;
  private AdListener listener;
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest adRequest) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener == null) {
          return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
          listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
          return;
        }
        loaded = true;
        listener.onAdLoaded();
      }
    });
  }

  public void show() {
    if (!loaded || listener == null) {
      return;
    }
    loaded = false;
    listener.onAdOpened();
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onAdClosed();
      }
    });
  }
}
