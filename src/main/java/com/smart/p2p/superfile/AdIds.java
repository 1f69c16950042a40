/*
 * Holds shared thread pools and the placement id arrays that App passes to AdInitializer at
 * startup.
 */
package com.smart.p2p.superfile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class AdIds {

  /**
   * Cached pool used for background work such as App.registerApp. It is not final, so other code
   * can replace it.
   */
  public static ExecutorService executor = Executors.newCachedThreadPool();
  /**
   * Pool with five core threads. Nothing in this class shuts it down.
   */
  public static final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(5);

  /**
   * Each A array has a B counterpart with the same entries, and AdInitializer receives the two
   * separately.
   */
  public static final String[] facebookInterstitialIdsA = {
    "YOUR_FB_PLACEMENT_ID_1",
    "YOUR_FB_PLACEMENT_ID_2",
    "YOUR_FB_PLACEMENT_ID_3"};

  public static final String[] facebookInterstitialIdsB = {
    "YOUR_FB_PLACEMENT_ID_1",
    "YOUR_FB_PLACEMENT_ID_2",
    "YOUR_FB_PLACEMENT_ID_3"};

  public static final String[] facebookNativeIds = {
    "YOUR_FB_PLACEMENT_ID_4"};

  public static final String[] facebookBannerIdsA = {
    "YOUR_FB_PLACEMENT_ID_5",
    "YOUR_FB_PLACEMENT_ID_6"};

  public static final String[] facebookBannerIdsB = {
    "YOUR_FB_PLACEMENT_ID_5",
    "YOUR_FB_PLACEMENT_ID_6"};

  public static final String[] adMobNativeIds = {
    "YOUR_ADMOB_AD_UNIT_ID_1",
    "YOUR_ADMOB_AD_UNIT_ID_2",
    "YOUR_ADMOB_AD_UNIT_ID_3",
    "YOUR_ADMOB_AD_UNIT_ID_4"};

  public static final String[] adMobInterstitialIds = {
    "YOUR_ADMOB_AD_UNIT_ID_5",
    "YOUR_ADMOB_AD_UNIT_ID_6"};
}
