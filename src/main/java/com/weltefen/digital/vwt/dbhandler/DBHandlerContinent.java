/*
 * Reads and writes rows of the continent table, turning each row into a Continent and back. Each
 * method uses the shared connection from DBHandlerBase if one was given. Otherwise it opens its
 * own read-only or read-write connection on the handler's path and closes it before returning.
 * created_date is stored as text through the base class's date conversions.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.Continent;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerContinent extends DBHandlerBase {

    public DBHandlerContinent(Context context) {
        super(context);
    }

    public DBHandlerContinent(Context context, String dbPath) {
        super(context, dbPath);
    }

    public DBHandlerContinent(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    /**
     * Reads by column position, so the SELECT must list id, continent and created_date in that
     * order; a stored date that does not parse becomes a null created date.
     */
    private Continent readContinent(Cursor cursor) {
        Continent continent = new Continent();
        continent.setId(cursor.getInt(0));
        continent.setContinent(cursor.getString(1));
        continent.setCreatedDate(this.stringToDate(cursor.getString(2)));

        return continent;
    }

    public List<Continent> getContinentList() {
        List<Continent> list = new ArrayList<>();

        SQLiteDatabase db = this._database != null ? this._database : SQLiteDatabase.openDatabase(this.getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT id, continent, created_date FROM continent", null);
            if (cursor != null) {
                try {
                    // On an empty table moveToFirst finds no row and isAfterLast is already true,
                    // so the empty list is returned.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Continent continent = this.readContinent(cursor);
                        list.add(continent);

                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }

            if (this._database == null) {
                db.close();
            }
        }

        return list;
    }

    public Continent getContinent(int id) {
        // Stays null when no row has the given id.
        Continent continent = null;

        SQLiteDatabase db = this._database != null ? this._database : SQLiteDatabase.openDatabase(this.getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT id, continent, created_date FROM continent WHERE id=?", new String[] {String.valueOf(id)});
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        continent = this.readContinent(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            if (this._database == null) {
                db.close();
            }
        }

        return continent;
    }

    public void addContinent(Continent continent) {
        SQLiteDatabase db = this._database != null ? this._database : SQLiteDatabase.openDatabase(this.getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);;
        if (db != null) {
            ContentValues contentValues = new ContentValues();
            // The id is written explicitly rather than left to SQLite, so the caller picks it;
            // insert returns -1 instead of throwing on failure, so a clashing id leaves the table
            // as it was without an error here.
            contentValues.put("id", continent.getId());
            contentValues.put("continent", continent.getContinent());
            contentValues.put("created_date", this.dateToString(continent.getCreatedDate()));

            db.insert("continent", null, contentValues);

            if (this._database == null) {
                db.close();
            }
        }
    }

    public void editContinent(Continent continent) {
        SQLiteDatabase db = this._database != null ? this._database : SQLiteDatabase.openDatabase(this.getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);;
        if (db != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", continent.getId());
            contentValues.put("continent", continent.getContinent());
            contentValues.put("created_date", this.dateToString(continent.getCreatedDate()));

            // All three columns are rewritten for the row matching the id; with no such row
            // nothing changes.
            db.update("continent", contentValues, "id=?", new String[] {String.valueOf(continent.getId())});

            if (this._database == null) {
                db.close();
            }
        }
    }

    public void removeContinent(int id) {
        SQLiteDatabase db = this._database != null ? this._database : SQLiteDatabase.openDatabase(this.getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);;
        if (db != null) {
            // SQLite leaves foreign key checks off on a connection unless this is run, so it must
            // come before the delete for the schema's key rules to apply; on a shared connection
            // it stays on afterwards.
            db.execSQL("PRAGMA foreign_keys = ON");
            db.delete("continent", "id=?", new String[] {String.valueOf(id)});

            if (this._database == null) {
                db.close();
            }
        }
    }

    public int getLastInsertedId() {
        int id = 0;

        SQLiteDatabase db = this._database != null ? this._database : SQLiteDatabase.openDatabase(this.getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            // Gives the largest id, not the most recent insert: ids 3 and 7 give 7 whatever order
            // they were added in. On an empty table MAX returns one NULL row, which getInt reads
            // as 0.
            Cursor cursor = db.rawQuery("SELECT MAX(id) FROM continent", null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        id = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }

            if (this._database == null) {
                db.close();
            }
        }

        return id;
    }

}
