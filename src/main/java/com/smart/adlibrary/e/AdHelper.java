package com.smart.adlibrary.e;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.smart.adlibrary.AdInitializer;
import com.smart.adlibrary.d.AdConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Settings, counters and events of the ad library, kept in its own preferences.
 */
public final class AdHelper {

  static final String PREFS = "smt_ad_settings";

  static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public static AdConfig getSettings() {
    return new AdConfig(prefs(AdInitializer.context),
      formatDate(System.currentTimeMillis(), new String[]{"yyyy-MM-dd"}));
  }

  /**
   * Stores each value under its key; getSettings reads them back.
   */
  public static void saveStats(ContentValues values) {
    SharedPreferences.Editor editor = prefs(AdInitializer.context).edit();
    for (Map.Entry<String, Object> entry : values.valueSet()) {
      Object value = entry.getValue();
      if (value instanceof Integer) {
        editor.putInt(entry.getKey(), (Integer) value);
      } else {
        editor.putString(entry.getKey(), value == null ? null : value.toString());
      }
    }
    editor.apply();
  }

  /**
   * Counts an event: type 1 shown, 2 clicked; source 1 Facebook, 2 AdMob.
   */
  public static void recordEvent(Context context, int type, int source, String label) {
    String key = "event_" + type + "_" + source + (label == null ? "" : "_" + label);
    SharedPreferences prefs = prefs(context);
    prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
  }

  /**
   * A 32 dp square in the top right corner of SmtActivity's frame.
   */
  public static FrameLayout.LayoutParams getCloseLayoutParams() {
    int size = (int) (32 * Resources.getSystem().getDisplayMetrics().density);
    return new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
  }

  /**
   * Formats the time with the first pattern, or yyyy-MM-dd when none is given.
   */
  public static String formatDate(long time, String[] patterns) {
    String pattern = patterns != null && patterns.length > 0 ? patterns[0] : "yyyy-MM-dd";
    return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
  }

  /**
   * The ids here are kept plain, so the id is returned as it is.
   */
  public static String transformId(String id) {
    return id;
  }
}
