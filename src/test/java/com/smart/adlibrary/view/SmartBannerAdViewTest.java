/*
 * Opens ViewFileActivity on the storage root and checks its banner. After setup the banner should
 * be visible and hold one Facebook AdView whose first child shows the first id in
 * facebookBannerIdsA. After re-initializing and calling loadAd again, the banner should be gone
 * and empty.
 */
package com.smart.adlibrary.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.smart.adlibrary.AdInitializer;
import com.smart.p2p.superfile.AdIds;
import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.activity.ViewFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmartBannerAdViewTest {

  @Test
  public void loadAdPutsBannerInViewFileScreen() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFileActivity.class)
      .putExtra("bundle_params2", Environment.getExternalStorageDirectory().getAbsolutePath());
    ViewFileActivity activity = Robolectric.buildActivity(ViewFileActivity.class, intent).setup().get();
    // Drains posted tasks so the banner has loaded before it is inspected.
    ShadowLooper.idleMainLooper();

    SmartBannerAdView banner = (SmartBannerAdView) activity.findViewById(R.id.smt_ad);
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertEquals(1, banner.getChildCount());
    AdView adView = (AdView) banner.getChildAt(0);
    assertEquals(AdIds.facebookBannerIdsA[0], ((TextView) adView.getChildAt(0)).getText().toString());

    // Re-initializes with an empty array in the fourth slot and nulls in the id slots that follow;
    // the next loadAd must then hide the banner and remove its child.
    AdInitializer.init(activity, "app", "admob-app", new String[0], null, null, null, null, null, null);
    banner.loadAd();
    ShadowLooper.idleMainLooper();
    assertEquals(View.GONE, banner.getVisibility());
    assertEquals(0, banner.getChildCount());
  }
}
