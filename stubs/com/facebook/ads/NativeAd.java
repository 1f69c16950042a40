// Stand-in for the Facebook Audience Network SDK (ad network not available here): a native ad.
// A load answers on the main looper: loaded for a non-empty placement id, else an error. The
// loaded ad's texts are its placement id; a click on the registered view reports onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class NativeAd implements Ad {

  private final String placementId;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private NativeAdListener listener;
  private String text;

  public NativeAd(Context context, String placementId) {
    this.placementId = placementId;
  }

  public void setAdListener(NativeAdListener listener) {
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
          listener.onError(NativeAd.this, new AdError(1001, "No fill"));
          return;
        }
        text = placementId;
        listener.onAdLoaded(NativeAd.this);
      }
    });
  }

  public String getAdvertiserName() {
    return text;
  }

  public String getAdCallToAction() {
    return text;
  }

  public String getAdBodyText() {
    return text;
  }

  public String getSponsoredTranslation() {
    return text;
  }

  public String getAdSocialContext() {
    return text;
  }

  public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView) {
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onAdClicked(NativeAd.this);
        }
      }
    });
  }

  @Override
  public void destroy() {
    handler.removeCallbacksAndMessages(null);
    listener = null;
  }
}
