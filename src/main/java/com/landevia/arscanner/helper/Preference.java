package com.landevia.arscanner.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's saved preferences; each getter gives the default when nothing is stored.
 */
public class Preference {
    public static Integer getPref(Context context, String key, Integer defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static String getPref(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}
