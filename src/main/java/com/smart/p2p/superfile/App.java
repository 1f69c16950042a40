/*
 * Sets up process-wide state at launch: image loading, a background service, stored config keyed
 * by an app id built from the channel meta-data, and the ad library. The static instance and
 * getDatabase let other code reach the Application and a single shared database helper.
 */
package com.smart.p2p.superfile;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.smart.adlibrary.AdInitializer;
import com.smart.p2p.superfile.db.FileDbHelper;
import com.smart.p2p.superfile.request.RequestConfig;
import com.smart.p2p.superfile.util.AppUtils;
import com.smart.p2p.superfile.util.AdvertisingIdClient;
import com.smart.p2p.superfile.util.SystemConfigDao;
import com.smart.p2p.superfile.service.P2pFileService;

public class App extends Application {

  public static App instance;
  private static FileDbHelper database;

  static final Object lock = new Object();


  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;

    RequestConfig.enableLog = false;
    AppUtils.initImageLoader(this);

    String umengChannel = AppUtils.getMetaDataString(this, "UMENG_CHANNEL", null);
    // When a channel value exists, the id is the base id plus "@" plus the channel. Otherwise it
    // is the base id alone.
    String appId = !TextUtils.isEmpty(umengChannel) ? "YOUR_APP_ID" + "@" + umengChannel :
      "YOUR_APP_ID";
    startService(new Intent(this, P2pFileService.class));
    registerApp(appId);

    AdInitializer.init(this, appId, "YOUR_ADMOB_APP_ID", AdIds.facebookBannerIdsA,
      AdIds.facebookBannerIdsB, AdIds.facebookNativeIds,
      AdIds.facebookInterstitialIdsA, AdIds.facebookInterstitialIdsB, AdIds.adMobInterstitialIds, AdIds.adMobNativeIds);
  }

  /**
   * Saves the app id and package name at once. A pool thread then adds the advertising id and
   * Android id and saves again. Because the same ContentValues object is reused, the second write
   * repeats the first two keys.
   */
  private final void registerApp(final String appId) {
    if (TextUtils.isEmpty(appId)) {
      return;
    }

    final ContentValues values = new ContentValues();
    values.put("appId", appId);
    values.put("appPkgName", getPackageName());

    SystemConfigDao.updateSystemConfig(values);

    AdIds.executor.execute(new Runnable() {
      @Override public void run() {
        try {
          String gId = AdvertisingIdClient.getAdvertisingId(instance);
          String androidId = AppUtils.getAndroidId(instance);

          values.put("gId", gId);
          values.put("androidId", androidId);

          SystemConfigDao.updateSystemConfig(values);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Builds the helper lazily from instance, so it must not be called before onCreate has set
   * instance. Later calls return the same object.
   */
  public static final synchronized FileDbHelper getDatabase() {
    synchronized (lock) {
      if (database == null) {
        database = new FileDbHelper(instance);
      }
      return database;
    }
  }
}
