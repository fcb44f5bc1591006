/*
 * Writes a string into the app's default shared preferences through the application instance, so
 * MyApplication.onCreate must have run first; apply saves asynchronously.
 */
package com.duowan.helper;

import android.preference.PreferenceManager;

import com.duowan.MyApplication;

public class PreferenceHelper {
    public static void putString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit()
                .putString(key, value).apply();
    }
}
