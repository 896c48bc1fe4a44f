/*
 * Reads and writes the user_stats table, keyed by user_id, mapping rows to UserStats objects. Each
 * object holds a double distance and an int duration for each of walking, running, cycling and
 * driving. Connection handling matches the route handler: the inherited _database is used and left
 * open when set, otherwise each method opens the database at getDBPath() itself and closes it
 * before returning. Both SELECT statements list the same nine columns in the order readUserStats
 * reads them, and user_id is the key for lookup, update and delete.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.UserStats;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerUserStats extends DBHandlerBase {
    public DBHandlerUserStats(Context context) {
        super(context);
    }

    public DBHandlerUserStats(Context context, String dbPath) {
        super(context, dbPath);
    }

    public DBHandlerUserStats(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    /**
     * Maps the current cursor row by position, from 0 user_id through 8 driving_duration, so both
     * SELECT column lists must keep this exact order. The cursor must already be positioned on a
     * row.
     */
    private UserStats readUserStats(Cursor cursor) {
        UserStats userStats = new UserStats();
        userStats.setUserId(cursor.getInt(0));
        userStats.setWalkingDistance(cursor.getDouble(1));
        userStats.setWalkingDuration(cursor.getInt(2));
        userStats.setRunningDistance(cursor.getDouble(3));
        userStats.setRunningDuration(cursor.getInt(4));
        userStats.setCyclingDistance(cursor.getDouble(5));
        userStats.setCyclingDuration(cursor.getInt(6));
        userStats.setDrivingDistance(cursor.getDouble(7));
        userStats.setDrivingDuration(cursor.getInt(8));
        return userStats;
    }

    /**
     * Returns all stats rows in SQLite's order; an empty table gives an empty list, never null.
     */
    public List<UserStats> getUserStatsList() {
        List<UserStats> userStatsList = new ArrayList<>();
        SQLiteDatabase database;
        if (_database != null) {
            database = _database;
        } else {
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        if (database != null) {
            String queryStatement = "SELECT user_id, walking_distance, walking_duration, running_distance, running_duration, cycling_distance, cycling_duration, driving_distance, driving_duration FROM user_stats";
            Cursor cursor = database.rawQuery(queryStatement, null);
            if (cursor != null) {
                try {
                    // On an empty result moveToFirst leaves isAfterLast true, so no row is read.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        UserStats userStats = readUserStats(cursor);
                        userStatsList.add(userStats);
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
            // Closes only a connection opened above; a shared one belongs to whoever passed it in.
            if (_database == null) {
                database.close();
            }
        }
        return userStatsList;
    }

    /**
     * Returns the first row found for the user, or null when there is none or no connection could
     * be used. Any further rows with the same user_id are ignored.
     */
    public UserStats getUserStats(int userId) {
        UserStats userStats = null;
        SQLiteDatabase database;
        if (_database != null) {
            database = _database;
        } else {
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        if (database != null) {
            String queryStatement = "SELECT user_id, walking_distance, walking_duration, running_distance, running_duration, cycling_distance, cycling_duration, driving_distance, driving_duration FROM user_stats WHERE user_id=?";
            String [] whereClauseArgs = {String.valueOf(userId)};
            Cursor cursor = database.rawQuery(queryStatement, whereClauseArgs);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        userStats = readUserStats(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (_database == null) {
                database.close();
            }
        }
        return userStats;
    }

    /**
     * Writes all nine columns including user_id, so the caller supplies the key. A failed insert
     * makes SQLiteDatabase.insert return -1 instead of throwing, and the result is not checked, so
     * no error reaches the caller.
     */
    public void addUserStats(UserStats userStats) {
        SQLiteDatabase database;
        if (_database != null) {
            database = _database;
        } else {
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        if (database != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", userStats.getUserId());
            contentValues.put("walking_distance",    userStats.getWalkingDistance());
            contentValues.put("walking_duration",    userStats.getWalkingDuration());
            contentValues.put("running_distance",    userStats.getRunningDistance());
            contentValues.put("running_duration",    userStats.getRunningDuration());
            contentValues.put("cycling_distance",   userStats.getCyclingDistance());
            contentValues.put("cycling_duration",   userStats.getCyclingDuration());
            contentValues.put("driving_distance",    userStats.getDrivingDistance());
            contentValues.put("driving_duration",    userStats.getDrivingDuration());
            database.insert("user_stats", null, contentValues);
            if (_database == null) {
                database.close();
            }
        }
    }

    /**
     * Replaces every column of the row matching the object's user_id, rewriting user_id itself
     * with the same value. If no row has that id nothing is written, so a user's first stats row
     * has to be created through addUserStats.
     */
    public void editUserStats(UserStats userStats) {
        SQLiteDatabase database;
        if (_database != null) {
            database = _database;
        } else {
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        if (database != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", userStats.getUserId());
            contentValues.put("walking_distance",    userStats.getWalkingDistance());
            contentValues.put("walking_duration",    userStats.getWalkingDuration());
            contentValues.put("running_distance",    userStats.getRunningDistance());
            contentValues.put("running_duration",    userStats.getRunningDuration());
            contentValues.put("cycling_distance",   userStats.getCyclingDistance());
            contentValues.put("cycling_duration",   userStats.getCyclingDuration());
            contentValues.put("driving_distance",    userStats.getDrivingDistance());
            contentValues.put("driving_duration",    userStats.getDrivingDuration());
            String conditionClause = "user_id=?";
            String [] conditionArgs = {String.valueOf(userStats.getUserId())};
            database.update("user_stats", contentValues, conditionClause, conditionArgs);
            if (_database == null) {
                database.close();
            }
        }
    }

    public void removeUserStats(int userId) {
        SQLiteDatabase database;
        if (_database != null) {
            database = _database;
        } else {
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        if (database != null) {
            database.execSQL("PRAGMA foreign_keys = ON");
            String conditionClause = "user_id=?";
            String [] conditionArgs = {String.valueOf(userId)};
            database.delete("user_stats", conditionClause, conditionArgs);
            if (_database == null) {
                database.close();
            }
        }
    }

    /**
     * Returns the highest user_id present, which is not necessarily the latest insert; with user
     * ids 2, 5 and 8 it yields 8. An empty table gives one NULL row that the cursor reads as 0,
     * the same as the default.
     */
    public int getLastInsertedUserId() {
        int userId = 0;
        SQLiteDatabase database;
        if (_database != null) {
            database = _database;
        } else {
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        if (database != null) {
            String queryStatement = "SELECT MAX(user_id) FROM user_stats";
            Cursor cursor = database.rawQuery(queryStatement, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        userId = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (_database == null) {
                database.close();
            }
        }
        return userId;
    }
}
