/*
 * Keeps a single schema version number in the one-column db_version table. Each method either
 * reuses the connection held in _database or opens the file at getDBPath() itself and closes it
 * afterwards, so a caller that passes in a database keeps ownership of it. getDBVersion also sets
 * the table up: if reading fails, it creates the table and seeds it with version 0. After that,
 * editDBVersion can overwrite the number.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DBHandlerDBVersion extends DBHandlerBase
{
    public DBHandlerDBVersion(Context context)
    {
        super(context);
    }

    public DBHandlerDBVersion(Context context, String dbPath)
    {
        super(context, dbPath);
    }

    public DBHandlerDBVersion(Context context, SQLiteDatabase database)
    {
        super(context, database);
    }

    public void addDBVersion(int version)
    {
        SQLiteDatabase database;

        // Opening with only NO_LOCALIZED_COLLATORS sets no read-only flag, so the connection is
        // read-write, which the insert needs.
        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        if (database != null)
        {
            ContentValues values = new ContentValues();

            values.put("db_version_no", version);

            database.insert("db_version", null, values);

            if (_database == null)
                database.close();
        }
    }

    public void editDBVersion(int version)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        if (database != null)
        {
            // There is no WHERE clause, so every row in db_version gets the new number; with the
            // single seeded row this is a plain overwrite.
            String sql = "UPDATE db_version SET db_version_no=" + version;

            database.execSQL(sql);

            if (_database == null)
                database.close();
        }
    }

    public int getDBVersion()
    {
        SQLiteDatabase database;
        // Stays 0 when the table has no row or cannot be read, so a fresh database reports version
        // 0.
        int version = 0;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        if (database != null)
        {
            // Any SQLiteException from the query, such as a missing table, is treated as a first
            // run: the table is created and seeded, and the method still returns 0.
            try
            {
                String sql = "SELECT db_version_no FROM db_version";

                Cursor cursor = database.rawQuery(sql, null);

                if (cursor != null)
                {
                    cursor.moveToFirst();

                    if (!cursor.isAfterLast())
                        version = cursor.getInt(0);

                    cursor.close();
                }
            }
            catch (SQLiteException e)
            {
                // the version table does not exist yet
                createTable();
            }

            if (_database == null)
                database.close();
        }

        return version;
    }

    public void createTable()
    {
        // The column is an INTEGER PRIMARY KEY, so the version number is also the row id.
        // Inserting a version that is already stored breaks the key, and insert() returns -1
        // instead of throwing.
        executeSQL("CREATE TABLE db_version (db_version_no INTEGER       PRIMARY KEY UNIQUE);");

        addDBVersion(0);
    }
}
