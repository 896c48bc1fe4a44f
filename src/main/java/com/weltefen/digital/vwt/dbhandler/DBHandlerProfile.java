/*
 * Maps rows of the profile table to Profile objects and back, and can also create the table and
 * later add its picture column. defaultSelectSQL names the twelve columns once, and both
 * getProfile and getProfileList use it, so readProfile's column positions depend on its order.
 * Dates of birth go through this class's own stringToDate and dateToString, which replace the
 * inherited versions with day-only yyyy-MM-dd text. Every method reuses the connection in
 * _database when present and otherwise opens its own, read-only for reads and read-write for
 * writes, closing it before returning.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.Profile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DBHandlerProfile extends DBHandlerBase
{
    /**
     * The trailing picture column exists only after addColumnWalkEquivalent has run, so both
     * selects built from this string fail on a table made by createTable alone.
     */
    private String defaultSelectSQL = "SELECT user_id, addressline_one, addressline_two, city, state, country_id," +
            " pincode, gender, date_of_birth, height, weight, picture FROM profile";

    public DBHandlerProfile(Context context)
    {
        super(context);
    }

    public DBHandlerProfile(Context context, SQLiteDatabase database)
    {
        super(context, database);
    }

    public DBHandlerProfile(Context context, String dbPath)
    {
        super(context, dbPath);
    }

    /**
     * Parses day-only yyyy-MM-dd text into midnight of that day in the default time zone. A null
     * input returns null, and unparseable text prints a stack trace and also returns null.
     * SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls over
     * into the next year instead of failing.
     */
    @Override
    public Date stringToDate(String date)
    {
        if (date == null) return null;

        Date result = null;
        // A new formatter is built on each call; SimpleDateFormat is not thread-safe, so a shared
        // instance would need locking.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try
        {
            result = sdf.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes only the date part, so any time of day is dropped and two Dates on the same day store
     * the same text. Null stays null, which stores a NULL date of birth.
     */
    @Override
    public String dateToString(Date date)
    {
        if (date == null) return null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return sdf.format(date);
    }

    /**
     * Positions 0 to 11 follow defaultSelectSQL; date_of_birth at position 8 goes through the
     * overridden stringToDate.
     */
    private Profile readProfile(Cursor cursor)
    {
        Profile profile = new Profile();

        profile.setUserId(cursor.getInt(0));
        profile.setAddresslineOne(cursor.getString(1));
        profile.setAddresslineTwo(cursor.getString(2));
        profile.setCity(cursor.getString(3));
        profile.setState(cursor.getString(4));
        profile.setCountryId(cursor.getInt(5));
        profile.setPincode(cursor.getString(6));
        profile.setGender(cursor.getInt(7));
        profile.setDateOfBirth(stringToDate(cursor.getString(8)));
        profile.setHeight(cursor.getDouble(9));
        profile.setWeight(cursor.getDouble(10));
        profile.setPicture(cursor.getString(11));

        return profile;
    }

    public void addProfile(Profile profile)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            ContentValues values = new ContentValues();

            // user_id is supplied by the caller, and createTable declares it the primary key. An
            // id that is already present makes insert() return -1 without adding a row.
            values.put("user_id", profile.getUserId());
            values.put("addressline_one", profile.getAddresslineOne());
            values.put("addressline_two", profile.getAddresslineTwo());
            values.put("city", profile.getCity());
            values.put("state", profile.getState());
            values.put("country_id", profile.getCountryId());
            values.put("pincode", profile.getPincode());
            values.put("gender", profile.getGender());
            values.put("date_of_birth", dateToString(profile.getDateOfBirth()));
            values.put("height", profile.getHeight());
            values.put("weight", profile.getWeight());
            // Writing picture needs the column added by addColumnWalkEquivalent; without it the
            // table rejects the row.
            values.put("picture", profile.getPicture());

            database.insert("profile", null, values);

            if (_database == null)
                database.close();
        }
    }

    public void editProfile(Profile profile)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            ContentValues values = new ContentValues();

            values.put("user_id", profile.getUserId());
            values.put("addressline_one", profile.getAddresslineOne());
            values.put("addressline_two", profile.getAddresslineTwo());
            values.put("city", profile.getCity());
            values.put("state", profile.getState());
            values.put("country_id", profile.getCountryId());
            values.put("pincode", profile.getPincode());
            values.put("gender", profile.getGender());
            values.put("date_of_birth", dateToString(profile.getDateOfBirth()));
            values.put("height", profile.getHeight());
            values.put("weight", profile.getWeight());
            values.put("picture", profile.getPicture());

            // Matches on user_id; an unknown id updates nothing.
            database.update("profile", values, "user_id=?", new String[]{ String.valueOf(profile.getUserId()) });

            if (_database == null)
                database.close();
        }
    }

    public void removeProfile(int userId)
    {
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (database != null)
        {
            // SQLite enables foreign key enforcement per connection, so it is switched on here
            // before the delete.
            database.execSQL("PRAGMA foreign_keys = ON");

            database.delete("profile", "user_id=?", new String[] { String.valueOf(userId) });
            
            if (_database == null)
                database.close();
        }
    }

    public Profile getProfile(int userId)
    {
        // Stays null when no profile has this id.
        Profile result = null;
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            String sql = defaultSelectSQL + " WHERE user_id=?";

            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(userId) });

            if (cursor != null)
            {
                try
                {
                    cursor.moveToFirst();

                    if (!cursor.isAfterLast())
                        result = readProfile(cursor);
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

    public List<Profile> getProfileList()
    {
        List<Profile> result = new ArrayList<Profile>();
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            Cursor cursor = database.rawQuery(defaultSelectSQL, null);

            if (cursor != null)
            {
                try
                {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast())
                    {
                        result.add(readProfile(cursor));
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

    public int getLastInsertedUserId()
    {
        int id = 0;
        SQLiteDatabase database;

        if (_database != null)
            database = _database;
        else
            database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (database != null)
        {
            // MAX yields one row even when the table is empty. User ids come from callers, so this
            // is the highest id, not necessarily the one added last.
            Cursor cursor = database.rawQuery("SELECT MAX(user_id) FROM profile", null);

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

    public void createTable()
    {
        StringBuilder sql = new StringBuilder();

        // The table is built without the picture column, so addColumnWalkEquivalent must run
        // afterwards before any select or write that uses picture. date_of_birth holds the
        // yyyy-MM-dd text written by dateToString.
        sql.append("CREATE TABLE profile (");
        sql.append("    user_id         INTEGER       NOT NULL PRIMARY KEY,");
        sql.append("    addressline_one VARCHAR (256),");
        sql.append("    addressline_two VARCHAR (256),");
        sql.append("    city            VARCHAR (64),");
        sql.append("    state           VARCHAR (64),");
        sql.append("    country_id      INTEGER,");
        sql.append("    pincode         VARCHAR (10),");
        sql.append("    gender          INTEGER,");
        sql.append("    date_of_birth   DATE,");
        sql.append("    height          DOUBLE,");
        sql.append("    weight          DOUBLE);");

        executeSQL(sql.toString());
    }

    public void addColumnWalkEquivalent()
    {
        // SQLite rejects adding a picture column that already exists, so this must run only once
        // per database.
        String sql = "ALTER TABLE profile ADD COLUMN picture VARCHAR (64)";

        executeSQL(sql);
    }
}
