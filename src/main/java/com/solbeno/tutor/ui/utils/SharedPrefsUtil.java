/*
 * Stores a value in the app's default preferences, choosing the typed setter from the value's
 * runtime class.
 */
package com.solbeno.tutor.ui.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solbeno.tutor.demotest.TICSDKDemoApp;

public class SharedPrefsUtil {

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(TICSDKDemoApp.getInstance()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double and null included, is stored as its String.valueOf form, for
            // example 2.5 as "2.5" and null as "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
