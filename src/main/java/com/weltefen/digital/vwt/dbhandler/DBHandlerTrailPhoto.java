/*
 * Reads and writes rows of the trail_photo table as TrailPhoto objects. Each method uses _database
 * when it is set and leaves it open, or else opens a connection at getDBPath() for that call alone
 * and closes it afterwards. Dates are kept as text: dateToString encodes them on write and
 * stringToDate decodes them in readTrailPhoto. The two must agree on the format for a photo to
 * read back with the same date.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.TrailPhoto;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerTrailPhoto extends DBHandlerBase {

    public DBHandlerTrailPhoto(Context context) {
        super(context);
    }

    public DBHandlerTrailPhoto(Context context, String dbPath) {
        super(context, dbPath);
    }

    public DBHandlerTrailPhoto (Context context, SQLiteDatabase db) {
        super(context, db);
    }

    /**
     * Maps columns by position, matching the nine-column SELECT used by getTrailPhotoList and
     * getTrailPhoto; the date column is parsed from text here.
     */
    private TrailPhoto readTrailPhoto(Cursor cursor) {
        TrailPhoto photo = new TrailPhoto();
        photo.setTrailPhotoId(cursor.getInt(0));
        photo.setUserId(cursor.getInt(1));
        photo.setTrailId(cursor.getInt(2));
        photo.setName(cursor.getString(3));
        photo.setDate(stringToDate(cursor.getString(4)));
        photo.setLatitude(cursor.getDouble(5));
        photo.setLongitude(cursor.getDouble(6));
        photo.setFileName(cursor.getString(7));
        photo.setReferenceId(cursor.getString(8));
        return photo;
    }

    public List<TrailPhoto> getTrailPhotoList() {
        List<TrailPhoto> listTrailPhoto = new ArrayList<TrailPhoto>();
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT trail_photo_id, user_id, trail_id, name, date, latitude, longitude, file_name, reference_id FROM trail_photo", null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    // An empty result leaves the cursor after the last row straight after
                    // moveToFirst, so no rows are read and the list comes back empty.
                    while (!cursor.isAfterLast()) {
                        TrailPhoto photo = readTrailPhoto(cursor);
                        listTrailPhoto.add(photo);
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
        return listTrailPhoto;
    }

    public TrailPhoto getTrailPhoto(int id) {
        TrailPhoto photo = null;
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            // Looks up by trail_photo_id; a missing id leaves photo null, and that null is
            // returned.
            Cursor cursor = db.rawQuery("SELECT trail_photo_id, user_id, trail_id, name, date, latitude, longitude, file_name, reference_id FROM trail_photo WHERE trail_photo_id=?", new String[] {String.valueOf(id)});
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        photo = readTrailPhoto(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            if (_database == null) {
                db.close();
            }
        }
        return photo;
    }

    public void addTrailPhoto(TrailPhoto photo) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            ContentValues cv = new ContentValues();
            // trail_photo_id is not put, so its value comes from the table definition rather than
            // the object. The id set on photo is ignored on insert, and
            // getLastInsertedTrailPhotoId is how a caller can read a newly assigned one.
            cv.put("user_id", photo.getUserId());
            cv.put("trail_id", photo.getTrailId());
            cv.put("name", photo.getName());
            cv.put("date", dateToString(photo.getDate()));
            cv.put("latitude", photo.getLatitude());
            cv.put("longitude", photo.getLongitude());
            cv.put("file_name", photo.getFileName());
            cv.put("reference_id", photo.getReferenceId());

            // A failed insert returns -1 instead of throwing, and that result is not used here.
            db.insert("trail_photo", null, cv);

            if (_database == null) {
                db.close();
            }
        }
    }

    public void editTrailPhoto(TrailPhoto photo) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", photo.getUserId());
            cv.put("trail_id", photo.getTrailId());
            cv.put("name", photo.getName());
            cv.put("date", dateToString(photo.getDate()));
            cv.put("latitude", photo.getLatitude());
            cv.put("longitude", photo.getLongitude());
            cv.put("file_name", photo.getFileName());
            cv.put("reference_id", photo.getReferenceId());

            // The row is picked by the object's trail_photo_id, which this update never changes;
            // with no matching row nothing is written.
            db.update("trail_photo", cv, "trail_photo_id=?", new String[]{String.valueOf(photo.getTrailPhotoId())});

            if (_database == null) {
                db.close();
            }
        }
    }

    public void removeTrailPhoto(int id) {
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            // Foreign key enforcement in SQLite is off by default and set per connection, so it is
            // turned on for this connection before the delete takes effect.
            db.execSQL("PRAGMA foreign_keys = ON");
            db.delete("trail_photo", "trail_photo_id=?", new String[] {String.valueOf(id)});

            if (_database == null) {
                db.close();
            }
        }
    }

    public int getLastInsertedTrailPhotoId() {
        int id = 0;
        SQLiteDatabase db = _database != null? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            // MAX gives the highest id in the table, which is the newest row only while ids grow
            // with each insert; id stays 0 if the query yields no row.
            Cursor cursor = db.rawQuery("SELECT MAX(trail_photo_id) FROM trail_photo", null);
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
}
