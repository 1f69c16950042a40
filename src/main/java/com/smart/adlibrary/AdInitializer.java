package com.smart.adlibrary;

import android.content.Context;

/**
 * Keeps the app's ids and ad unit ids for the rest of the library. App.onCreate calls init once.
 */
public final class AdInitializer {

  public static Context context;
  public static String appId;
  public static String adMobAppId;
  public static String[] facebookBannerIdsA;
  public static String[] facebookBannerIdsB;
  public static String[] facebookNativeIds;
  public static String[] facebookInterstitialIdsA;
  public static String[] facebookInterstitialIdsB;
  public static String[] adMobInterstitialIds;
  public static String[] adMobNativeIds;

  public static void init(Context context, String appId, String adMobAppId, String[] facebookBannerIdsA,
      String[] facebookBannerIdsB, String[] facebookNativeIds, String[] facebookInterstitialIdsA,
      String[] facebookInterstitialIdsB, String[] adMobInterstitialIds, String[] adMobNativeIds) {
    AdInitializer.context = context.getApplicationContext();
    AdInitializer.appId = appId;
    AdInitializer.adMobAppId = adMobAppId;
    AdInitializer.facebookBannerIdsA = facebookBannerIdsA;
    AdInitializer.facebookBannerIdsB = facebookBannerIdsB;
    AdInitializer.facebookNativeIds = facebookNativeIds;
    AdInitializer.facebookInterstitialIdsA = facebookInterstitialIdsA;
    AdInitializer.facebookInterstitialIdsB = facebookInterstitialIdsB;
    AdInitializer.adMobInterstitialIds = adMobInterstitialIds;
    AdInitializer.adMobNativeIds = adMobNativeIds;
  }

  /**
   * The first id of the list, or null when the list is missing or empty.
   */
  public static String firstId(String[] ids) {
    return ids != null && ids.length > 0 ? ids[0] : null;
  }
}
