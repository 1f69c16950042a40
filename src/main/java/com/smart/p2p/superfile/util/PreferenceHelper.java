package com.smart.p2p.superfile.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Int settings kept in the app's default shared preferences.
 */
public final class PreferenceHelper {

    /**
     * The stored value, or -1 when none is stored.
     */
    public static int getInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
