/*
 * Reads and writes rows of the user_route table, mapping each row to a UserRoute and back. Every
 * method picks its connection the same way. When the inherited _database is set, the method uses
 * it and leaves it open for its owner. Otherwise it opens the file from getDBPath() itself,
 * read-only for queries and read-write for changes, and closes it before returning. All row
 * queries extend defaultSelectSQL and are decoded by readUserRoute, so the column list and the
 * cursor indices must stay in step, while two MAX queries report the highest user_route_id,
 * overall or for one user.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerUserRoute extends DBHandlerBase {
    /**
     * Column order here fixes the cursor indices 0 to 8 used by readUserRoute, and every WHERE
     * clause is appended directly after FROM user_route, so each clause must begin with a space.
     */
    private String defaultSelectSQL =
            "SELECT user_route_id, " +
                    "user_id, " +
                    "route_id, " +
                    "route_name, " +
                    "start_date, " +
                    "end_date, " +
                    "route_distance, " +
                    "distance_covered, " +
                    "status" +
                    " FROM user_route";

    public DBHandlerUserRoute(Context context) {
        super(context);
    }

    public DBHandlerUserRoute(Context context, String dbPath) {
        super(context, dbPath);
    }

    public DBHandlerUserRoute(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    /**
     * Decodes the row the cursor currently points at by position, from 0 user_route_id through 8
     * status. The caller must already have moved the cursor onto a row, since reading while it
     * sits after the last row throws.
     */
    private UserRoute readUserRoute(Cursor cursor) {
        UserRoute userRoute = new UserRoute();
        userRoute.setUserRouteId(cursor.getInt(0));
        userRoute.setUserId(cursor.getInt(1));
        userRoute.setRouteId(cursor.getString(2));
        userRoute.setRouteName(cursor.getString(3));
        userRoute.setStartDate(cursor.getString(4));
        userRoute.setEndDate(cursor.getString(5));
        userRoute.setRouteDistance(cursor.getDouble(6));
        userRoute.setDistanceCovered(cursor.getDouble(7));
        userRoute.setStatus(cursor.getInt(8));
        return userRoute;
    }

    /**
     * Returns every route row of the given user in the order SQLite yields them, or an empty list,
     * never null, when the user has none or no connection is available.
     */
    public List<UserRoute> getUserRouteList(int userId) {
        List<UserRoute> userRouteList = new ArrayList<>();
        SQLiteDatabase database;
        if (_database != null) {
            database = _database;
        } else {
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        if (database != null) {
            String whereClause = " WHERE user_id=?";
            String queryStatement = defaultSelectSQL + whereClause;
            String [] whereClauseArgs = {String.valueOf(userId)};
            Cursor cursor = database.rawQuery(queryStatement, whereClauseArgs);
            if (cursor != null) {
                try {
                    // On an empty result moveToFirst leaves the cursor after the last row, so the
                    // loop body never runs and the list stays empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        UserRoute userRoute = readUserRoute(cursor);
                        userRouteList.add(userRoute);
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
            // Only a connection this method opened itself is closed; a shared _database stays open
            // for whoever passed it in.
            if (_database == null) {
                database.close();
            }
        }
        return userRouteList;
    }

    /**
     * Looks up one row by its user_route_id and returns null when no row matches.
     */
    public UserRoute getUserRoute(int userRouteId) {
        UserRoute userRoute = null;
        SQLiteDatabase database = _database != null ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            String whereClause = " WHERE user_route_id=?";
            String queryStatement = defaultSelectSQL + whereClause;
            String [] whereClauseArgs = {String.valueOf(userRouteId)};
            Cursor cursor = database.rawQuery(queryStatement, whereClauseArgs);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        userRoute = readUserRoute(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (_database == null) {
                database.close();
            }
        }
        return userRoute;
    }

    /**
     * Returns a row of the user whose status is 0, or null if there is none. The query has no
     * ORDER BY, so when a user has several such rows, SQLite decides which one comes first and is
     * returned.
     */
    public UserRoute getUserRouteForUser(int userId) {
        UserRoute userRoute = null;
        SQLiteDatabase database = _database != null ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            String whereClause = " WHERE user_id=? AND status=0";
            String queryStatement = defaultSelectSQL + whereClause;
            String [] whereClauseArgs = {String.valueOf(userId)};
            Cursor cursor = database.rawQuery(queryStatement, whereClauseArgs);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        userRoute = readUserRoute(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (_database == null) {
                database.close();
            }
        }
        return userRoute;
    }

    /**
     * Inserts one row with every column taken from the object, including user_route_id, so the
     * caller chooses the id. SQLiteDatabase.insert reports a failed insert by returning -1 rather
     * than throwing, and that result is not checked, so no error reaches the caller.
     */
    public void addUserRoute(UserRoute userRoute) {
        SQLiteDatabase database = _database != null ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (database != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_route_id", userRoute.getUserRouteId());
            contentValues.put("user_id", userRoute.getUserId());
            contentValues.put("route_id", userRoute.getRouteId());
            contentValues.put("route_name", userRoute.getRouteName());
            contentValues.put("start_date", userRoute.getStartDate());
            contentValues.put("end_date", userRoute.getEndDate());
            contentValues.put("route_distance", userRoute.getRouteDistance());
            contentValues.put("distance_covered", userRoute.getDistanceCovered());
            contentValues.put("status", userRoute.getStatus());
            database.insert("user_route", null, contentValues);
            if (_database == null) {
                database.close();
            }
        }
    }

    /**
     * Inserts each route in list order over one connection. Each insert is its own statement, so a
     * row that fails does not stop or undo the others unless the caller wraps the call in a
     * transaction. An empty list only opens and closes the connection.
     */
    public void addUserRoutes(List<UserRoute> userRouteList) {
        SQLiteDatabase database = _database != null ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (database != null) {
            for (UserRoute userRoute : userRouteList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("user_route_id", userRoute.getUserRouteId());
                contentValues.put("user_id", userRoute.getUserId());
                contentValues.put("route_id", userRoute.getRouteId());
                contentValues.put("route_name", userRoute.getRouteName());
                contentValues.put("start_date", userRoute.getStartDate());
                contentValues.put("end_date", userRoute.getEndDate());
                contentValues.put("route_distance", userRoute.getRouteDistance());
                contentValues.put("distance_covered", userRoute.getDistanceCovered());
                contentValues.put("status", userRoute.getStatus());
                database.insert("user_route", null, contentValues);
            }
            if (_database == null) {
                database.close();
            }
        }
    }

    /**
     * Overwrites every column of the row whose user_route_id equals the object's id, writing
     * user_route_id back with that same value. When no row matches, nothing changes and no error
     * is raised.
     */
    public void editUserRoute(UserRoute userRoute) {
        SQLiteDatabase database = _database != null ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (database != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_route_id", userRoute.getUserRouteId());
            contentValues.put("user_id", userRoute.getUserId());
            contentValues.put("route_id", userRoute.getRouteId());
            contentValues.put("route_name", userRoute.getRouteName());
            contentValues.put("start_date", userRoute.getStartDate());
            contentValues.put("end_date", userRoute.getEndDate());
            contentValues.put("route_distance", userRoute.getRouteDistance());
            contentValues.put("distance_covered", userRoute.getDistanceCovered());
            contentValues.put("status", userRoute.getStatus());
            String conditionClause = "user_route_id=?";
            String [] conditionArgs = {String.valueOf(userRoute.getUserRouteId())};
            database.update("user_route", contentValues, conditionClause, conditionArgs);
            if (_database == null) {
                database.close();
            }
        }
    }

    /**
     * Updates only distance_covered and status of the row with this id, leaving the route's name,
     * dates and distance as stored.
     */
    public void editUserRoute(int userRouteId, double distanceCovered, int status) {
        SQLiteDatabase database = _database != null ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (database != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("distance_covered", distanceCovered);
            contentValues.put("status", status);
            String conditionClause = "user_route_id=?";
            String [] conditionArgs = {String.valueOf(userRouteId)};
            database.update("user_route", contentValues, conditionClause, conditionArgs);
            if (_database == null) {
                database.close();
            }
        }
    }

    public void removeUserRoute(int userRouteId) {
        SQLiteDatabase database = _database != null ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (database != null) {
            database.execSQL("PRAGMA foreign_keys = ON");
            String conditionClause = "user_route_id=?";
            String [] conditionArgs = {String.valueOf(userRouteId)};
            database.delete("user_route", conditionClause, conditionArgs);
            if (_database == null) {
                database.close();
            }
        }
    }

    /**
     * Returns the largest user_route_id in the table, which is not necessarily the id of the most
     * recent insert; with ids 3, 7 and 12 it returns 12. On an empty table MAX yields a single
     * NULL row, which Android's cursor getInt reads as 0. The result is also 0 when no connection
     * is available.
     */
    public int getLastInsertedUserRouteId() {
        int userRouteId = 0;
        SQLiteDatabase database = _database != null ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            String queryStatement = "SELECT MAX(user_route_id) FROM user_route";
            Cursor cursor = database.rawQuery(queryStatement, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        userRouteId = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (_database == null) {
                database.close();
            }
        }
        return userRouteId;
    }

    /**
     * Works like getLastInsertedUserRouteId but is limited to one user's rows: for a user owning
     * ids 4 and 9 it returns 9, and 0 when the user has none.
     */
    public int getMaxUserRouteId(int userId) {
        int userRouteId = 0;
        SQLiteDatabase database = _database != null ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            String queryStatement = "SELECT MAX(user_route_id) FROM user_route WHERE user_id=?";
            String [] whereClauseArgs = {String.valueOf(userId)};
            Cursor cursor = database.rawQuery(queryStatement, whereClauseArgs);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        userRouteId = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (_database == null) {
                database.close();
            }
        }
        return userRouteId;
    }
}
