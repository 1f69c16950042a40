// Stand-in for the Facebook Audience Network SDK (ad network not available here): a banner. A load
// answers on the main looper: loaded for a non-empty placement id (the banner then shows that id),
// else an error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

  private final String placementId;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AdListener listener;

  public AdView(Context context, String placementId, AdSize adSize) {
    super(context);
    this.placementId = placementId;
    setMinimumHeight((int) (adSize.getHeight() * context.getResources().getDisplayMetrics().density));
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(placementId)) {
          if (listener != null) {
            listener.onError(AdView.this, new AdError(1001, "No fill"));
          }
          return;
        }
        TextView text = new TextView(getContext());
        text.setText(placementId);
        text.setGravity(Gravity.CENTER);
        removeAllViews();
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, getMinimumHeight()));
        if (listener != null) {
          listener.onAdLoaded(AdView.this);
        }
      }
    });
  }

  @Override
  public void destroy() {
    handler.removeCallbacksAndMessages(null);
    listener = null;
    removeAllViews();
  }
}
