/*
 * Stores and fetches milestones, each a row with continent, route, name, description, coordinates
 * kept as text, a distance and a played value. readMilestone maps one cursor row into a Milestone,
 * which depends on all three SELECT statements listing the nine columns in the same order. Reads
 * return every milestone, the milestones of one route sorted by distance, or a single one by id.
 * Writes insert one or many, update by id, or delete one or all. Every method reuses the
 * connection in _database when present and otherwise opens its own, read-only for queries and
 * read-write for changes, closing it before returning.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.Milestone;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerMilestone extends DBHandlerBase
{
    public DBHandlerMilestone(Context context)
    {
        super(context);
    }

    public DBHandlerMilestone(Context context, String dbPath)
    {
        super(context, dbPath);
    }

    public DBHandlerMilestone(Context context, SQLiteDatabase database)
    {
        super(context, database);
    }

    /**
     * Column positions are 0 id, 1 continent, 2 route, 3 name, 4 description, 5 latitude, 6
     * longitude, 7 distance, 8 played. Latitude and longitude are read as strings, so no number
     * parsing happens here.
     */
    private Milestone readMilestone(Cursor cursor)
    {
        Milestone milestone = new Milestone();

        milestone.setMilestoneId(cursor.getInt(0));
        milestone.setContinentId(cursor.getInt(1));
        milestone.setRouteId(cursor.getString(2));
        milestone.setName(cursor.getString(3));
        milestone.setDescription(cursor.getString(4));
        milestone.setLatitude(cursor.getString(5));
        milestone.setLongitude(cursor.getString(6));
        milestone.setDistance(cursor.getDouble(7));
        milestone.setPlayed(cursor.getInt(8));

        return milestone;
    }

    public List<Milestone> getMilestoneList()
    {
        List<Milestone> result = new ArrayList<Milestone>();
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
            String sql = "SELECT milestone_id, continent_id, route_id, name, description, latitude, longitude, distance, played FROM milestone";

            Cursor cursor = database.rawQuery(sql, null);

            if (cursor != null)
            {
                try
                {
                    // moveToFirst on an empty result leaves isAfterLast true, so the list comes
                    // back empty.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast())
                    {
                        result.add(readMilestone(cursor));
                        cursor.moveToNext();
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
            
            if (_database == null)
                database.close();
        }

        return result;
    }

    public List<Milestone> getMilestoneList(String routeId)
    {
        List<Milestone> result = new ArrayList<Milestone>();
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            // Results are sorted by ascending distance; for example, rows with distances 12.5, 0.0
            // and 40.0 come back as 0.0, 12.5, 40.0.
            String sql = "SELECT milestone_id, continent_id, route_id, name, description, latitude, longitude, distance, played FROM milestone WHERE route_id=? ORDER BY distance";

            // String.valueOf on a null routeId yields the text "null", so a null argument matches
            // only rows whose route_id is that exact text.
            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(routeId) });

            if (cursor != null)
            {
                try
                {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast())
                    {
                        result.add(readMilestone(cursor));
                        cursor.moveToNext();
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
            
            if (_database == null)
                database.close();
        }

        return result;
    }

    public Milestone getMilestone(int milestoneId)
    {
        // Stays null when no milestone has this id.
        Milestone result = null;
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            String sql = "SELECT milestone_id, continent_id, route_id, name, description, latitude, longitude, distance, played FROM milestone WHERE milestone_id=?";

            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(milestoneId) });

            if (cursor != null)
            {
                try
                {
                    cursor.moveToFirst();

                    if (!cursor.isAfterLast())
                        result = readMilestone(cursor);
                }
                finally
                {
                    cursor.close();
                }
            }
            
            if (_database == null)
                database.close();
        }

        return result;
    }

    public void addMilestone(Milestone milestone)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            ContentValues values = new ContentValues();

            // The id comes from the caller rather than from SQLite. If the table rejects the row,
            // insert() returns -1 instead of throwing, and nothing reports the failure.
            values.put("milestone_id", milestone.getMilestoneId());
            values.put("continent_id", milestone.getContinentId());
            values.put("route_id", milestone.getRouteId());
            values.put("name", milestone.getName());
            values.put("description", milestone.getDescription());
            values.put("latitude", milestone.getLatitude());
            values.put("longitude", milestone.getLongitude());
            values.put("distance", milestone.getDistance());
            values.put("played", milestone.played);

            database.insert("milestone", null, values);

            if (_database == null)
                database.close();
        }
    }

    /**
     * Opens the database once for the whole list rather than once per milestone. Each insert runs
     * on its own with no surrounding transaction, so a rejected row is skipped and the remaining
     * ones are still inserted. An empty list inserts nothing, but the database is still opened and
     * closed.
     */
    public void addMilestones(List<Milestone> milestoneList)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            for (Milestone milestone : milestoneList)
            {
                ContentValues values = new ContentValues();

                values.put("milestone_id", milestone.getMilestoneId());
                values.put("continent_id", milestone.getContinentId());
                values.put("route_id", milestone.getRouteId());
                values.put("name", milestone.getName());
                values.put("description", milestone.getDescription());
                values.put("latitude", milestone.getLatitude());
                values.put("longitude", milestone.getLongitude());
                values.put("distance", milestone.getDistance());
                values.put("played", milestone.played);

                database.insert("milestone", null, values);
            }

            if (_database == null)
                database.close();
        }
    }

    public void editMilestone(Milestone milestone)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            ContentValues values = new ContentValues();

            // milestone_id is written with the same value the WHERE clause matches, so the id
            // itself never changes here.
            values.put("milestone_id", milestone.getMilestoneId());
            values.put("continent_id", milestone.getContinentId());
            values.put("route_id", milestone.getRouteId());
            values.put("name", milestone.getName());
            values.put("description", milestone.getDescription());
            values.put("latitude", milestone.getLatitude());
            values.put("longitude", milestone.getLongitude());
            values.put("distance", milestone.getDistance());
            values.put("played", milestone.played);

            // Only the row whose id matches is updated; an unknown id updates nothing.
            database.update("milestone", values, "milestone_id=?",
                    new String[]{ String.valueOf(milestone.getMilestoneId()) });

            if (_database == null)
                database.close();
        }
    }

    public void removeMilestone(int milestoneId)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            // SQLite's foreign key enforcement is per connection and off by default, so it is
            // switched on here before the delete to let the schema's foreign key rules apply.
            database.execSQL("PRAGMA foreign_keys = ON");

            database.delete("milestone", "milestone_id=?", new String[] { String.valueOf(milestoneId) });
            
            if (_database == null)
                database.close();
        }
    }

    public void removeAllMilestones()
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            database.execSQL("PRAGMA foreign_keys = ON");

            // A null where clause removes every milestone.
            database.delete("milestone", null, null);
            
            if (_database == null)
                database.close();
        }
    }

    public int getLastInsertedMilestoneId()
    {
        int id = 0;
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            // MAX gives one row even on an empty table, holding NULL there. Because callers supply
            // the ids, the highest id need not be the one inserted last.
            Cursor cursor = database.rawQuery("SELECT MAX(milestone_id) FROM milestone", null);

            if (cursor != null)
            {
                try
                {
                    cursor.moveToFirst();

                    if (!cursor.isAfterLast())
                        id = cursor.getInt(0);
                }
                finally
                {
                    cursor.close();
                }
            }
            
            if (_database == null)
                database.close();
        }

        return id;
    }
}
