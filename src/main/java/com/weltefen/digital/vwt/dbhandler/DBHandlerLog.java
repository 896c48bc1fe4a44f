/*
 * Reads and writes rows of the log_data table as LogData objects, each holding an id, a time
 * stored as text, a class name, a method name and an info string. readLog turns the current cursor
 * row into a LogData, and its column positions depend on the column order of the SELECT statements
 * in getLogList and getLog. Every public method reuses the connection in _database when one was
 * given. Otherwise it opens the file at getDBPath(), read-only for queries and read-write for
 * changes, and closes that private connection before returning.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.LogData;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerLog extends DBHandlerBase
{
    public DBHandlerLog(Context context)
    {
        super(context);
    }

    public DBHandlerLog(Context context, String dbPath)
    {
        super(context, dbPath);
    }

    public DBHandlerLog(Context context, SQLiteDatabase database)
    {
        super(context, database);
    }

    /**
     * Reads by position: 0 log_id, 1 time, 2 class_name, 3 method_name, 4 info. The caller must
     * already have moved the cursor onto a row.
     */
    private LogData readLog(Cursor cursor)
    {
        LogData log = new LogData();

        log.setLogId(cursor.getInt(0));
        log.setTime(stringToDate(cursor.getString(1)));
        log.setClassName(cursor.getString(2));
        log.setMethodName(cursor.getString(3));
        log.setInfo(cursor.getString(4));

        return log;
    }

    public List<LogData> getLogList()
    {
        List<LogData> result = new ArrayList<LogData>();
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            // time holds the text written by dateToString, so the sort follows the text order of
            // that format rather than a numeric time value.
            String sql = "SELECT log_id, time, class_name, method_name, info FROM log_data ORDER BY time ASC";

            Cursor cursor = database.rawQuery(sql, null);

            if (cursor != null)
            {
                try
                {
                    // On an empty result moveToFirst leaves the cursor past the end, so the loop
                    // is skipped and an empty list is returned.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast())
                    {
                        result.add(readLog(cursor));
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

    public LogData getLog(int logId)
    {
        // Stays null when no row has this id.
        LogData result = null;
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            String sql = "SELECT log_id, time, class_name, method_name, info FROM log_data WHERE log_id=?";

            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(logId) });

            if (cursor != null)
            {
                try
                {
                    cursor.moveToFirst();

                    if (!cursor.isAfterLast())
                        result = readLog(cursor);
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

    public void addLog(LogData log)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            ContentValues values = new ContentValues();

            // log_id is left out so SQLite assigns the id, which getLastInsertedLogId can read
            // back afterwards.
            values.put("time", dateToString(log.getTime()));
            values.put("class_name", log.getClassName());
            values.put("method_name", log.getMethodName());
            values.put("info", log.getInfo());

            database.insert("log_data", null, values);

            if (_database == null)
                database.close();
        }
    }

    /**
     * Stores one line for the log screen, timed now.
     */
    public void addLog(String className, String methodName, String info)
    {
        // Sets the fields directly and leaves time and log id as a new LogData holds them; the
        // LogData overload of addLog does the storing.
        LogData log = new LogData();
        log.className = className;
        log.methodName = methodName;
        log.info = info;
        addLog(log);
    }

    public void editLog(LogData log)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            ContentValues values = new ContentValues();

            values.put("time", dateToString(log.getTime()));
            values.put("class_name", log.getClassName());
            values.put("method_name", log.getMethodName());
            values.put("info", log.getInfo());

            // Rewrites all four data columns of the row whose log_id matches; if no row matches,
            // nothing changes.
            database.update("log_data", values, "log_id=?", new String[] { String.valueOf(log.getLogId()) });

            if (_database == null)
                database.close();
        }
    }

    public void removeLog(int logId)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            // SQLite keeps foreign key enforcement off unless it is switched on for each
            // connection, so it is set here on the same connection just before the delete.
            database.execSQL("PRAGMA foreign_keys = ON");

            database.delete("log_data", "log_id=?", new String[] { String.valueOf(logId) });
            
            if (_database == null)
                database.close();
        }
    }

    public void removeAll()
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            database.execSQL("PRAGMA foreign_keys = ON");

            // A null where clause deletes every row of log_data.
            database.delete("log_data", null, null);

            if (_database == null)
                database.close();
        }
    }

    public int getLastInsertedLogId()
    {
        int id = 0;
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            // MAX returns one row even on an empty table, holding NULL there. The result is the
            // highest stored id, not a value tied to this connection's last insert.
            Cursor cursor = database.rawQuery("SELECT MAX(log_id) FROM log_data", null);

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
