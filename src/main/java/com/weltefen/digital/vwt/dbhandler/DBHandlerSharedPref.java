/*
 * Copies the app's default shared preferences into the shared_pref table, replacing what the table
 * held. It uses _database when that is set, and otherwise opens and closes a connection at
 * getDBPath().
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

public class DBHandlerSharedPref extends DBHandlerBase {

    public DBHandlerSharedPref(Context context) {
        super(context);
    }

    public DBHandlerSharedPref(Context context, String dbPath) {
        super(context, dbPath);
    }

    public DBHandlerSharedPref(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    public void writeToSharedPreferences() {
    }

    public void importFromSharedPreferences() {
        // Read the content of the shared preferences and write them in the table shared_pref.
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            try {
                // Clearing first makes the table a snapshot of the current preferences; without
                // it, earlier rows would remain beside the new ones.
                db.delete("shared_pref", null, null);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                Map<String, ?> allEntries = prefs.getAll();
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    ContentValues cv = new ContentValues();
                    cv.put("pref_key", entry.getKey());
                    // Every value is stored as text through toString, so its type is lost; a
                    // string set is saved in Java's collection form, such as [a, b].
                    cv.put("pref_value", entry.getValue().toString());

                    db.insert("shared_pref", null, cv);
                }
            }catch (Exception e) {
                Log.d("VWT", "The table shared_pref doesn't exist.");
            }
            if (_database == null) {
                db.close();
            }
        }
    }
}
