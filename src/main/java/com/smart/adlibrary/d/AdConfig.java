package com.smart.adlibrary.d;

import android.content.SharedPreferences;

import com.smart.adlibrary.AdInitializer;

/**
 * The ad settings and today's view counters, read from the library's preferences. A setting that
 * was never saved has its default. The counters count only when kDay is today.
 */
public class AdConfig {

  int adSource;
  int viewCount;
  int fullViewCount;
  int maxFullViews;
  int facebookInterstitialPercent;
  int closeMode;
  int closeDelaySeconds;
  int blockMode;

  public AdConfig(SharedPreferences prefs, String today) {
    adSource = prefs.getInt("adSource", 1);
    maxFullViews = prefs.getInt("maxFCount", 10);
    facebookInterstitialPercent = prefs.getInt("fbIPercent", 30);
    closeMode = prefs.getInt("closeMode", 0);
    closeDelaySeconds = prefs.getInt("closeDelay", 5);
    blockMode = prefs.getInt("blockMode", 0);
    if (today.equals(prefs.getString("kDay", null))) {
      viewCount = prefs.getInt("vCount", 0);
      fullViewCount = prefs.getInt("vFCount", 0);
    }
  }

  /**
   * 1 tries Facebook first; any other value goes to AdMob.
   */
  public int getAdSource() {
    return adSource;
  }

  public int getViewCount() {
    return viewCount;
  }

  public int getFullViewCount() {
    return fullViewCount;
  }

  public int getMaxFullViews() {
    return maxFullViews;
  }

  public int getFacebookInterstitialPercent() {
    return facebookInterstitialPercent;
  }

  public int getCloseMode() {
    return closeMode;
  }

  public int getCloseDelaySeconds() {
    return closeDelaySeconds;
  }

  /**
   * 1 blocks interstitials.
   */
  public int getBlockMode() {
    return blockMode;
  }

  public String getAdMobId() {
    return AdInitializer.firstId(AdInitializer.adMobInterstitialIds);
  }

  public String getFacebookId() {
    return AdInitializer.firstId(AdInitializer.facebookInterstitialIdsA);
  }
}
