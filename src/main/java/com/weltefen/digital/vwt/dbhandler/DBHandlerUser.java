/*
 * Reads and writes rows of the user table as User objects. Each method uses _database when set and
 * leaves it open, or otherwise opens a connection at getDBPath() for the call and closes it. The
 * read queries, addUser and editUser all include walk_equivalent, so they need that column to
 * exist. On a table that lacks it, addColumnWalkEquivalent must run before them. getLoggedInUser
 * returns the first row read.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.User;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerUser extends DBHandlerBase {

    public DBHandlerUser(Context context) {
        super(context);
    }

    public DBHandlerUser(Context context, String dbPath) {
        super(context, dbPath);
    }

    public DBHandlerUser (Context context, SQLiteDatabase db) {
        super(context, db);
    }

    /**
     * Reads columns by index in the order of the SELECT in getUserList and getUser, with
     * walk_equivalent last at index 6.
     */
    private User readUser(Cursor cursor) {
        User user = new User();
        user.setId(cursor.getInt(0));
        user.setFullName(cursor.getString(1));
        user.setPassword(cursor.getString(2));
        user.setEmail(cursor.getString(3));
        user.setTotalDistanceCovered(cursor.getDouble(4));
        user.setStatus(cursor.getInt(5));
        user.setWalkEquivalent(cursor.getDouble(6));
        return user;
    }

    public List<User> getUserList() {
        List<User> listUser = new ArrayList<User>();
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT id, full_name, password, email, total_distance_covered, status, walk_equivalent FROM user", null);
            if (cursor != null) {
                try {
                    // On an empty table moveToFirst leaves the cursor after the last row, so the
                    // while loop is skipped and an empty list is returned.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        User user = readUser(cursor);
                        listUser.add(user);
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }

            if (_database == null) {
                db.close();
            }
        }
        return listUser;
    }

    public User getUser(int id) {
        User user = null;
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            // A bound id with no matching row leaves user null, so callers must handle a null
            // result.
            Cursor cursor = db.rawQuery("SELECT id, full_name, password, email, total_distance_covered, status, walk_equivalent FROM user WHERE id=?", new String[] {String.valueOf(id)});
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        user = readUser(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            if (_database == null) {
                db.close();
            }
        }
        return user;
    }

    public void addUser(User user) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            ContentValues cv = new ContentValues();
            // The id comes from the caller rather than the database; a failed insert returns -1
            // rather than throwing, and that value is not checked.
            cv.put("id", user.getId());
            cv.put("full_name", user.getFullName());
            cv.put("password", user.getPassword());
            cv.put("email", user.getEmail());
            cv.put("total_distance_covered", user.getTotalDistanceCovered());
            cv.put("status", user.getStatus());
            cv.put("walk_equivalent", user.getWalkEquivalent());

            db.insert("user", null, cv);

            if (_database == null) {
                db.close();
            }
        }
    }

    public void editUser(User user) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            ContentValues cv = new ContentValues();
            // id is written with the same value the WHERE clause matches, so the key stays as it
            // was while every other column is overwritten from user.
            cv.put("id", user.getId());
            cv.put("full_name", user.getFullName());
            cv.put("password", user.getPassword());
            cv.put("email", user.getEmail());
            cv.put("total_distance_covered", user.getTotalDistanceCovered());
            cv.put("status", user.getStatus());
            cv.put("walk_equivalent", user.getWalkEquivalent());

            db.update("user", cv, "id=?", new String[]{String.valueOf(user.getId())});

            if (_database == null) {
                db.close();
            }
        }
    }

    /**
     * Changes only full_name, leaving every other column of that row as stored.
     */
    public void editName(int id, String fullName) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("full_name", fullName);

            db.update("user", cv, "id=?", new String[]{String.valueOf(id)});

            if (_database == null) {
                db.close();
            }
        }
    }

    public void removeUser(int id) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            // Turns on SQLite foreign key enforcement, which is off by default and set per
            // connection, for the connection that runs the delete.
            db.execSQL("PRAGMA foreign_keys = ON");
            db.delete("user", "id=?", new String[] {String.valueOf(id)});

            if (_database == null) {
                db.close();
            }
        }
    }

    public int getLastInsertedId() {
        int id = 0;
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            // Returns the highest id in the table, which is the newest only when callers insert
            // rising ids, since addUser takes ids from the caller.
            Cursor cursor = db.rawQuery("SELECT MAX(id) FROM user", null);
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

            if (_database == null) {
                db.close();
            }
        }
        return id;
    }

    /**
     * Opens a fresh handler with only the context, reads every user and returns the first, or null
     * if there are none; without ORDER BY, SQLite decides which row is first.
     */
    public static User getLoggedInUser(Context context) {
        List<User> userList = new DBHandlerUser(context).getUserList();
        return userList.size() > 0 ? userList.get(0) : null;
    }

    public void addColumnWalkEquivalent() {
        // SQLite refuses to add a column that already exists, so this suits only a table without
        // walk_equivalent; how that error surfaces depends on executeSQL.
        executeSQL("ALTER TABLE user ADD COLUMN walk_equivalent DOUBLE");
    }
}
