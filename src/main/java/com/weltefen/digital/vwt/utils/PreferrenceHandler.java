/*
 * A base class for typed reads and writes to the default shared preferences, opened once in the
 * constructor. Each put and remove commits at once, and each get returns a fixed default when the
 * key is absent. Subclasses build their own keys on top of these helpers.
 */
package com.weltefen.digital.vwt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default shared preferences.
 */
public class PreferrenceHandler {

    protected Context context;
    protected SharedPreferences preferences;

    public PreferrenceHandler(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Removes every stored value; subclasses narrow this to their own keys. */
    public void clear() {
        preferences.edit().clear().commit();
    }

    protected void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    protected String getString(String key) {
        // A missing key gives "" rather than null, so callers test for emptiness, not null.
        return preferences.getString(key, "");
    }

    protected void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        // Returns 0 when the key is missing. This getter is public, unlike the other typed ones.
        return preferences.getInt(key, 0);
    }

    protected void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    protected boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Without the contains check, a missing key would read back as the bits of 0, which is 0.0,
     * instead of defaultValue.
     */
    protected double getDouble(String key, double defaultValue) {
        if (!preferences.contains(key))
            return defaultValue;
        return Double.longBitsToDouble(preferences.getLong(key, 0));
    }

    protected void putDouble(String key, double value) {
        // SharedPreferences has no double type, so the exact bit pattern is stored as a long and
        // read back unchanged: 1.5 round-trips to exactly 1.5.
        preferences.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }
}
