/*
 * Reads and saves the map type and zoom under fixed keys in the default shared preferences. Each
 * call fetches the preferences anew and holds no state.
 */
package com.weltefen.digital.vwt.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;

/**
 * The map type and zoom the user last chose, kept in the default preferences.
 */
public class MapSettings {

    public static int getMapType(Context context) {
        // GoogleMap.MAP_TYPE_NORMAL is returned until a type has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("map.type", GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void saveMapType(Context context, int mapType) {
        // commit writes at once on the calling thread; its success result is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("map.type", mapType).commit();
    }

    public static float getMapZoom(Context context) {
        // Returns 0 when no zoom has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("map.zoom", 0);
    }

    public static void setMapZoom(Context context, float zoom) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("map.zoom", zoom).commit();
    }
}
