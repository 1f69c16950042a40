/*
 * Robolectric tests for SmtActivity, driven by its intent extras and by stats stored through
 * AdHelper. Each test saves settings first, then launches with start, then checks views, the view
 * counters in AdHelper.getSettings and, through closeBroadcastOnDestroy, the last broadcast the
 * app sent. Stats persist across starts within a test, which the last test relies on.
 */
package com.smart.adlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.smart.adlibrary.AdBroadcasts;
import com.smart.adlibrary.R;
import com.smart.adlibrary.d.AdConfig;
import com.smart.adlibrary.e.AdHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmtActivityTest {

  /**
   * Sends the native id, the second id, a fixed third id and the source as the four BUNDLE_PARAMS
   * extras; idling the looper runs tasks posted during setup before anything is asserted.
   */
  private static ActivityController<SmtActivity> start(String nativeId, String fbId, int source) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmtActivity.class)
      .putExtra("BUNDLE_PARAMS", nativeId).putExtra("BUNDLE_PARAMS2", fbId)
      .putExtra("BUNDLE_PARAMS3", "admob-7").putExtra("BUNDLE_PARAMS4", source);
    ActivityController<SmtActivity> controller = Robolectric.buildActivity(SmtActivity.class, intent).setup();
    ShadowLooper.idleMainLooper();
    return controller;
  }

  /**
   * Stores one stat together with a kDay string formatted from the current time.
   */
  private static void save(String key, int value) {
    ContentValues values = new ContentValues();
    values.put(key, value);
    values.put("kDay", AdHelper.formatDate(System.currentTimeMillis(), null));
    AdHelper.saveStats(values);
  }

  /**
   * Runs pause, stop and destroy, then returns the action of the last broadcast the app sent; any
   * broadcast sent after the close one would hide it.
   */
  private static String closeBroadcastOnDestroy(ActivityController<SmtActivity> controller) {
    controller.pause().stop().destroy();
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    return sent.get(sent.size() - 1).getAction();
  }

  @Test
  public void nativeAdFillsScreenThenCloseButtonAfterDelay() {
    // With fbIPercent 0 the test expects the native layout: root visible, and title and install
    // text both showing the native id.
    save("fbIPercent", 0);
    ActivityController<SmtActivity> controller = start("native-7", "inter-7", 1);
    SmtActivity activity = controller.get();

    assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_tag_root).getVisibility());
    assertEquals("native-7", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
    assertEquals("native-7", ((TextView) activity.findViewById(R.id.ad_install)).getText().toString());
    AdConfig settings = AdHelper.getSettings();
    assertEquals(1, settings.getViewCount());
    assertEquals(1, settings.getFullViewCount());

    View close = activity.findViewById(R.id.ad_close);
    // Timing check: after 4 s the close button is still hidden and back does not finish the
    // activity; after 1 s more (5 s in all) the button is visible.
    ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    assertNotEquals(View.VISIBLE, close.getVisibility());
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(View.VISIBLE, close.getVisibility());
    close.performClick();
    assertTrue(activity.isFinishing());
    assertEquals(AdBroadcasts.ACTION_CLOSE_SECONDARY, closeBroadcastOnDestroy(controller));
  }

  @Test
  public void facebookInterstitialFinishesWhenDismissed() {
    // With fbIPercent 100 the activity is expected to finish during setup, still counting one full
    // view.
    save("fbIPercent", 100);
    ActivityController<SmtActivity> controller = start("native-7", "inter-7", 1);
    assertTrue(controller.get().isFinishing());
    assertEquals(1, AdHelper.getSettings().getFullViewCount());
  }

  @Test
  public void adMobWithoutFacebookIdsOrOverTheCap() {
    // Null ids with source 0 finish at once, counting a view but not a full view, and send the
    // primary close action.
    ActivityController<SmtActivity> controller = start(null, null, 0);
    assertTrue(controller.get().isFinishing());
    assertEquals(1, AdHelper.getSettings().getViewCount());
    assertEquals(0, AdHelper.getSettings().getFullViewCount());
    assertEquals(AdBroadcasts.ACTION_CLOSE_PRIMARY, closeBroadcastOnDestroy(controller));

    // maxFCount 0 sets the full-view cap to zero: the view count rises from 1 to 2 while the full
    // count stays 0, and an intent with no extras at all also finishes.
    save("maxFCount", 0);
    assertTrue(start("native-7", "inter-7", 1).get().isFinishing());
    assertEquals(2, AdHelper.getSettings().getViewCount());
    assertEquals(0, AdHelper.getSettings().getFullViewCount());
    assertTrue(Robolectric.buildActivity(SmtActivity.class).setup().get().isFinishing());
  }
}
