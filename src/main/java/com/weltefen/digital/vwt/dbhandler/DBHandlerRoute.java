/*
 * Reads and writes rows of the route table, turning each row into a Route and back. Every method
 * uses the database in _database when it is set and leaves it open. Otherwise it opens a
 * connection at getDBPath() for that call alone and closes it before returning. Both read queries
 * list the six columns in the order readRoute decodes by position.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.Route;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerRoute extends DBHandlerBase {

    public DBHandlerRoute (Context context) {
        super(context);
    }

    public DBHandlerRoute (Context context, String dbPath) {
        super(context, dbPath);
    }

    public DBHandlerRoute (Context context, SQLiteDatabase db) {
        super(context, db);
    }

    /**
     * Columns are read by index, so they must stay in the order id, route_id, continent_id, legs,
     * routename, route_total_distance used by both SELECT statements; changing a query means
     * changing these indexes too.
     */
    private Route readRoute(Cursor cursor) {
        Route route = new Route();
        route.setId(cursor.getInt(0));
        route.setRouteId(cursor.getString(1));
        route.setContinentId(cursor.getInt(2));
        route.setLegs(cursor.getString(3));
        route.setRoutename(cursor.getString(4));
        route.setRouteTotalDistance(cursor.getDouble(5));
        return route;
    }

    public List<Route> getRouteList() {
        List<Route> listRoute = new ArrayList<Route>();
        // Read-only access is enough here; a connection opened on this line belongs to this call
        // and is closed below, while a shared _database is left open for its owner.
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT id, route_id, continent_id, legs, routename, route_total_distance FROM route", null);
            if (cursor != null) {
                try {
                    // On an empty result moveToFirst leaves the cursor after the last row, so the
                    // loop never runs and an empty list is returned.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Route route = readRoute(cursor);
                        listRoute.add(route);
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
        return listRoute;
    }

    public Route getRoute(int id) {
        Route route = null;
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            // The id is bound as an argument; if no row matches, route stays null and null is
            // returned.
            Cursor cursor = db.rawQuery("SELECT id, route_id, continent_id, legs, routename, route_total_distance FROM route WHERE id=?", new String[] {String.valueOf(id)});
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        route = readRoute(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            if (_database == null) {
                db.close();
            }
        }
        return route;
    }

    public void addRoute(Route route) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", route.getId());
            cv.put("route_id", route.getRouteId());
            cv.put("continent_id", route.getContinentId());
            cv.put("legs", route.getLegs());
            cv.put("routename", route.getRoutename());
            cv.put("route_total_distance", route.getRouteTotalDistance());

            // insert reports a failure, such as a constraint violation on the caller-chosen id, by
            // returning -1 rather than throwing; the result is not checked here.
            db.insert("route", null, cv);

            if (_database == null) {
                db.close();
            }
        }
    }

    public void editRoute(Route route) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            ContentValues cv = new ContentValues();
            // id gets the same value the WHERE clause matches, so the key stays unchanged; if no
            // row has that id, nothing is written.
            cv.put("id", route.getId());
            cv.put("route_id", route.getRouteId());
            cv.put("continent_id", route.getContinentId());
            cv.put("legs", route.getLegs());
            cv.put("routename", route.getRoutename());
            cv.put("route_total_distance", route.getRouteTotalDistance());

            db.update("route", cv, "id=?", new String[]{String.valueOf(route.getId())});

            if (_database == null) {
                db.close();
            }
        }
    }

    public void removeRoute(int id) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            // SQLite keeps foreign key enforcement off by default and per connection, so it is
            // turned on for this connection before the delete, letting any foreign key rules in
            // the schema apply.
            db.execSQL("PRAGMA foreign_keys = ON");
            db.delete("route", "id=?", new String[] {String.valueOf(id)});

            if (_database == null) {
                db.close();
            }
        }
    }

    public void removeAllRoutes() {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            db.execSQL("PRAGMA foreign_keys = ON");
            db.delete("route", null, null);

            if (_database == null) {
                db.close();
            }
        }
    }

    public int getLastInsertedId() {
        int id = 0;
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            // MAX gives the highest id present, which is the last insert only when ids rise with
            // each insert, since addRoute stores ids chosen by the caller.
            Cursor cursor = db.rawQuery("SELECT MAX(id) FROM route", null);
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
     * Uses the one-argument constructor, reads every route and returns the first, or null when the
     * table is empty; the query has no ORDER BY, so SQLite decides which row comes first.
     */
    public static Route getSelectedRoute(Context context) {
        List<Route> routeList = new DBHandlerRoute(context).getRouteList();
        return routeList.size() > 0 ? routeList.get(0) : null;
    }
}
