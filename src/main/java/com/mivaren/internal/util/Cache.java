/*
 * Stores booleans, ints, longs and strings by key in one private SharedPreferences file; every
 * write goes through apply(), which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.mivaren.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Cache {
    private final SharedPreferences prefs;

    public Cache(Context context) {
        prefs = context.getSharedPreferences("com.mivaren.util.store", Context.MODE_PRIVATE);
    }

    public void Clear(String key) {
        prefs.edit().remove(key).apply();
    }
    public void ClearString(String key) {
        prefs.edit().remove(key).apply();
    }
    public boolean GetBool(String key) {
        return prefs.getBoolean(key, false);
    }
    /**
     * An absent key reads as -1, so a stored -1 looks the same as no entry; GetLong behaves the
     * same way.
     */
    public int GetInt(String key) {
        return prefs.getInt(key, -1);
    }
    public long GetLong(String key) {
        return prefs.getLong(key,-1);
    }
    public String GetString(String key) {
        return prefs.getString(key, null);
    }
    public void SetBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
    public void SetInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
    public void SetLong(String key,long value) {
            prefs.edit().putLong(key,value).apply();
    }
    public void SetString(String key, String value) {
        // Null removes the key, so a later GetString returns null again.
        if (value == null) {
            Clear(key);
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }
}
