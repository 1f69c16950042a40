/*
 * Checks which callbacks InterstitialAdManager reports from showInterstitial, recorded in order as
 * strings. show builds a fresh manager each time, clears the shared list and drains the main
 * looper so that posted callbacks are caught before the test compares. Settings and init calls
 * persist within a test, so each case depends on the ones before it.
 */
package com.smart.adlibrary.view;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.smart.adlibrary.AdInitializer;
import com.smart.adlibrary.e.AdHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * show returns this same list instance, so each result must be compared before the next show
   * clears it.
   */
  private final List<String> heard = new ArrayList<>();

  private List<String> show(Context context) {
    heard.clear();
    InterstitialAdManager manager = new InterstitialAdManager();
    manager.setCallback(new InterstitialAdManager.InterstitialCallback() {
      @Override public void onAdLoaded() { heard.add("loaded"); }
      @Override public void onAdDismissed() { heard.add("dismissed"); }
      @Override public void onAdFailed() { heard.add("failed"); }
    });
    manager.showInterstitial(context);
    ShadowLooper.idleMainLooper();
    return heard;
  }

  private static void init(String[] facebookIds, String[] adMobIds) {
    // The Facebook ids fill two argument slots, the AdMob ids a third, and the remaining slots are
    // null.
    AdInitializer.init(RuntimeEnvironment.getApplication(), "app", "admob-app", null, null, null,
      facebookIds, facebookIds, adMobIds, null);
  }

  private static void setting(String key, int value) {
    ContentValues values = new ContentValues();
    values.put(key, value);
    AdHelper.saveStats(values);
  }

  @Test
  public void loadReachesLoadedThenDismissed() {
    // Both the default setup and an explicit AdMob id are expected to give loaded, then dismissed.
    List<String> shown = Arrays.asList("loaded", "dismissed");
    assertEquals(shown, show(app));
    init(new String[0], new String[]{"admob-1"});
    assertEquals(shown, show(app));
  }

  @Test
  public void blockModeAndEmptyIdsFail() {
    List<String> failed = Arrays.asList("failed");
    // A null context is expected to report failed alone.
    assertEquals(failed, show(null));
    setting("blockMode", 1);
    assertEquals(failed, show(app));
    // blockMode is reset to 0 so that the later cases fail only because of their ids.
    setting("blockMode", 0);
    init(new String[0], new String[]{""});
    assertEquals(failed, show(app));
    // adSource 2 with a Facebook id but an empty AdMob id array is still expected to fail.
    setting("adSource", 2);
    init(new String[]{"fb-1"}, new String[0]);
    assertEquals(failed, show(app));
  }
}
