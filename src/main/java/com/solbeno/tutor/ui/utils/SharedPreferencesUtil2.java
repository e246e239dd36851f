/*
 * Wraps one named private preferences file for boolean flags; reads default to false, and writes
 * use apply, so they are saved asynchronously without blocking the caller.
 */
package com.solbeno.tutor.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil2 {
    private SharedPreferences sp;

    public SharedPreferencesUtil2(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
