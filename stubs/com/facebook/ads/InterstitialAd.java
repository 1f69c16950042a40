// Stand-in for the Facebook Audience Network SDK (ad network not available here): a full-screen
// ad. A load answers on the main looper: loaded for a non-empty placement id, else an error.
// show() then reports the ad dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

  private final String placementId;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private InterstitialAdListener listener;
  private boolean loaded;

  public InterstitialAd(Context context, String placementId) {
    this.placementId = placementId;
  }

  public void setAdListener(InterstitialAdListener listener) {
    this.listener = listener;
  }

  public void loadAd() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener == null) {
          return;
        }
        if (TextUtils.isEmpty(placementId)) {
          listener.onError(InterstitialAd.this, new AdError(1001, "No fill"));
          return;
        }
        loaded = true;
        listener.onAdLoaded(InterstitialAd.this);
      }
    });
  }

  public boolean show() {
    if (!loaded) {
      return false;
    }
    loaded = false;
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onInterstitialDismissed(InterstitialAd.this);
        }
      }
    });
    return true;
  }

  @Override
  public void destroy() {
    handler.removeCallbacksAndMessages(null);
    listener = null;
    loaded = false;
  }
}
