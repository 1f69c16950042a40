// Stand-in for the Facebook Audience Network SDK (ad network not available here): the icon view of
// a native ad, usable in XML.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
  public AdIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
