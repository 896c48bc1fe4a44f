/*
 * Manages the real_trail_cache table, whose trail records also carry a photo reference and a
 * complete flag. Like the other handlers, each method uses the inherited _database when present,
 * and otherwise opens its own connection from getDBPath() and closes it afterwards. Rows are read
 * through defaultSelectSQL and readRealTrailCache, whose column orders must agree. New rows are
 * inserted without a real_trail_id. Per-user lists ordered by id drive getCurrentRealTrail and
 * getLastRealTrail, while the complete flag, set by the mark methods, selects the rows that
 * getRealTrailCacheListToUpload returns.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.RealTrailCache;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerRealTrailCache extends DBHandlerBase {

	/**
	 * Positions 0 to 15 here are the indexes readRealTrailCache reads. The string ends at the
	 * table name with no trailing space, so every appended clause must begin with a space.
	 */
	private String defaultSelectSQL = 
			"SELECT real_trail_id, " +
					"trail_name, " +
					"travel_mode, " +
					"user_id, " +
					"user_route_id, " +
					"route_name, " +
					"route_id, " +
					"date, " +
					"dist_covered, " +
					"legs, " +
					"time, " +
					"duration, " +
					"photo_count, "+
					"photo_reference_id, " + 
					"complete, " + 
					"feelings " + 
			" FROM real_trail_cache";	
	
	public DBHandlerRealTrailCache(Context context) {
		super(context);
	}

	public DBHandlerRealTrailCache(Context context, String path) {
		super(context, path);
	}
	
	public DBHandlerRealTrailCache(Context context, SQLiteDatabase db) {
		super(context, db);
	}
	
    /**
     * Reads the cursor's current row only; moving the cursor and closing it are left to the
     * caller.
     */
    private RealTrailCache readRealTrailCache(Cursor cursor) {
		RealTrailCache realTrailCache = new RealTrailCache();
		
    	realTrailCache.setRealTrailId(cursor.getInt(0));
    	realTrailCache.setTrailName(cursor.getString(1));
    	realTrailCache.setTravelMode(cursor.getInt(2));
    	realTrailCache.setUserId(cursor.getInt(3));
    	realTrailCache.setUserRouteId(cursor.getInt(4));
    	realTrailCache.setRouteName(cursor.getString(5));
    	realTrailCache.setRouteId(cursor.getString(6));
    	realTrailCache.setDate(cursor.getString(7));
    	realTrailCache.setDistCovered(cursor.getString(8));
    	realTrailCache.setLegs(cursor.getString(9));
    	realTrailCache.setTime(cursor.getString(10));
    	realTrailCache.setDuration(cursor.getInt(11));
    	realTrailCache.setPhotoCount(cursor.getInt(12));
    	realTrailCache.setPhotoReferenceId(cursor.getString(13));
    	realTrailCache.setComplete(cursor.getInt(14));
    	realTrailCache.setFeelings(cursor.getInt(15));
    	
	    return realTrailCache;
	}

	/**
	 * Returns the cached rows of every user. The query has no ORDER BY, so the row order is
	 * whatever SQLite yields.
	 */
	public List<RealTrailCache> getRealTrailCacheList() {
		List<RealTrailCache> realTrailCacheList = new ArrayList<RealTrailCache>();
		
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		if (db == null)
			return realTrailCacheList;
		
	    Cursor cursor = db.rawQuery(
	    		defaultSelectSQL, 
	    		null);
	    
	    if (cursor != null) {
    		try {	    
			    cursor.moveToFirst();
			    
			    while (!cursor.isAfterLast()) {
			        RealTrailCache realTrailCache = readRealTrailCache(cursor);
			        
			        realTrailCacheList.add(realTrailCache);
			        
			        cursor.moveToNext();
			    }
			} finally {
				cursor.close();
	    	}
    	}
	    
	    if (_database == null)
			db.close();
	    
	    return realTrailCacheList;
	}
	
		
	public List<RealTrailCache> getRealTrailCacheList(int userId) {
		List<RealTrailCache> realTrailCacheList = new ArrayList<RealTrailCache>();
		
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		if (db == null)
			return realTrailCacheList;
		
		// Ordered by real_trail_id ascending, so the last element of the list is the user's row
		// with the highest id; getCurrentRealTrail and getLastRealTrail depend on that.
		String sql = defaultSelectSQL + " WHERE user_id=? ORDER BY real_trail_id";
		
	    Cursor cursor = db.rawQuery(
	    		sql, 
	    		new String[] { String.valueOf(userId) });
	    
	    
	    if (cursor != null) {
    		try {	    
			    cursor.moveToFirst();
			    
			    while (!cursor.isAfterLast()) {
			        RealTrailCache realTrailCache = readRealTrailCache(cursor);
			        
			        realTrailCacheList.add(realTrailCache);
			        
			        cursor.moveToNext();
			    }
			} finally {
				cursor.close();
	    	}
    	}
	    
	    if (_database == null)
			db.close();
	    
	    return realTrailCacheList;
	}	

	public List<RealTrailCache> getRealTrailCacheListToUpload(int userId) {
		List<RealTrailCache> realTrailCacheList = new ArrayList<RealTrailCache>();
		
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		if (db == null)
			return realTrailCacheList;
		
		// Only rows whose complete value equals 1 are returned, in ascending id order; rows still
		// at 0 or any other value are left out.
		String sql = defaultSelectSQL + " " +
				"WHERE user_id=? AND complete=1 " +
				"ORDER BY real_trail_id";
		
	    Cursor cursor = db.rawQuery(
	    		sql, 
	    		new String[] { String.valueOf(userId) });
	    
	    if (cursor != null) {
    		try {	    
			    cursor.moveToFirst();
			    
			    while (!cursor.isAfterLast()) {
			        RealTrailCache realTrailCache = readRealTrailCache(cursor);
			        
			        realTrailCacheList.add(realTrailCache);
			        
			        cursor.moveToNext();
			    }
			} finally {
				cursor.close();
	    	}
    	}
	    
	    if (_database == null)
			db.close();
	    
	    return realTrailCacheList;
	}	

	public void markAllAsCompleted() {
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		if (db == null)
			return;

		ContentValues values = new ContentValues();
		
		values.put("complete", 1);
		
		// A null where clause and null arguments update every row in the table, for all users.
		db.update("real_trail_cache", values, null, null);
		
		if (_database == null)
			db.close();		
	}
	
	public void markAsCompleted(int realTrailId) {
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		if (db == null)
			return;

		ContentValues values = new ContentValues();
		
		values.put("complete", 1);
		
		// Uses <=, so every row with an id up to the given one is marked, not just that row. For
		// example, passing 7 marks the rows with ids 5, 6 and 7 alike.
		db.update("real_trail_cache", values, "real_trail_id<=?", new String[] { String.valueOf(realTrailId)});
		
		if (_database == null)
			db.close();		
	}	
	
	public RealTrailCache getRealTrailCache(int realTrailId) {
		RealTrailCache realTrailCache = null;
		
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		if (db == null)
			return realTrailCache;
		
	    String SQL = defaultSelectSQL + " WHERE real_trail_id=?";
	    Cursor cursor = db.rawQuery(
	    		SQL, 
	    		new String[] { String.valueOf(realTrailId) });
	    
	    if (cursor != null) {
    		try {	    
			    cursor.moveToFirst();
			    
				if (!cursor.isAfterLast()) {
					realTrailCache = readRealTrailCache(cursor);
				}
			} finally {
			    cursor.close();
	    	}
    	}
	    
	    if (_database == null)
			db.close();
	    
	    return realTrailCache;
	}
	
	public void addRealTrailCache(RealTrailCache realTrailCache) {
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		if (db == null)
			return;

	    ContentValues values = new ContentValues();
	    
	    // real_trail_id is left out of the values, so the table definition decides the new row's
	    // id; getLastInsertedRealTrailId then returns the highest id in the table.
	    values.put("trail_name", realTrailCache.getTrailName());
	    values.put("travel_mode", realTrailCache.getTravelMode());
	    values.put("user_id", realTrailCache.getUserId());
	    values.put("user_route_id", realTrailCache.getUserRouteId());
	    values.put("route_name", realTrailCache.getRouteName());
	    values.put("route_id", realTrailCache.getRouteId());
	    values.put("date", realTrailCache.getDate());
	    values.put("dist_covered", realTrailCache.getDistCovered());
	    values.put("legs", realTrailCache.getLegs());
	    values.put("time", realTrailCache.getTime());
	    values.put("duration", realTrailCache.getDuration());
	    values.put("photo_count", realTrailCache.getPhotoCount());
	    values.put("photo_reference_id", realTrailCache.getPhotoReferenceId());
	    values.put("complete", realTrailCache.complete);
	    values.put("feelings", realTrailCache.feelings);
	    
	    db.insert("real_trail_cache", null, values);

		if (_database == null)
			db.close();
	}
	
	public void editRealTrailCache(RealTrailCache realTrailCache) {
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		if (db == null)
			return;

		ContentValues values = new ContentValues();
		
		values.put("trail_name", realTrailCache.getTrailName());
	    values.put("travel_mode", realTrailCache.getTravelMode());
	    values.put("user_id", realTrailCache.getUserId());
	    values.put("user_route_id", realTrailCache.getUserRouteId());
	    values.put("route_name", realTrailCache.getRouteName());
	    values.put("route_id", realTrailCache.getRouteId());
	    values.put("date", realTrailCache.getDate());
	    values.put("dist_covered", realTrailCache.getDistCovered());
	    values.put("legs", realTrailCache.getLegs());
	    values.put("time", realTrailCache.getTime());
	    values.put("duration", realTrailCache.getDuration());
	    values.put("photo_count", realTrailCache.getPhotoCount());
	    values.put("photo_reference_id", realTrailCache.getPhotoReferenceId());
	    values.put("complete", realTrailCache.complete);
	    values.put("feelings", realTrailCache.feelings);
	    
	    // The id only selects the row and is not among the values, so the row keeps its id while
	    // every other listed column is overwritten.
	    db.update("real_trail_cache", values, "real_trail_id=?", new String[] { String.valueOf(realTrailCache.getRealTrailId())});
	    
		if (_database == null)
			db.close();		
	}
	
	public void removeRealTrailCache(int realTrailId) {
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		if (db == null)
			return;
		
		// Turns on foreign key enforcement for this connection before deleting, so constraints
		// other tables declare on real_trail_cache take effect.
		db.execSQL("PRAGMA foreign_keys = ON");
		
		db.delete("real_trail_cache", "real_trail_id=?", new String[] { String.valueOf(realTrailId) });
		
		if (_database == null)
			db.close();		
	}	
	
	public void removeAll() {
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		if (db == null)
			return;
		
		db.execSQL("PRAGMA foreign_keys = ON");
		
		db.delete("real_trail_cache", null, null);
		
		if (_database == null)
			db.close();		
	}	
	
	public int getLastInsertedRealTrailId() {
		int trailId = 0;
		
		SQLiteDatabase db;
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		if (db == null)
			return trailId;
		
		// Highest id across all users. On an empty table MAX is NULL, which getInt reads as 0, so
		// 0 means there are no rows.
		String SQL = "SELECT MAX(real_trail_id) FROM real_trail_cache";
		
	    Cursor cursor = db.rawQuery(
	    		SQL, 
	    		null);
	    
	    if (cursor != null) {
    		try {	    
			    cursor.moveToFirst();
			    
				if (!cursor.isAfterLast()) {
					trailId = cursor.getInt(0);
				}
			} finally {
			    cursor.close();
			}
    	}
	    
	    if (_database == null)
			db.close();
	    
		return trailId;
	}
			
	/**
	 * Takes the user's highest-id row and returns it only when isComplete() is false on it. A null
	 * result therefore means either that the user has no rows or that their latest row is
	 * complete.
	 */
	public RealTrailCache getCurrentRealTrail(int userId) {
		RealTrailCache realTrailCache = null;		
		
		List<RealTrailCache> cacheList = getRealTrailCacheList(userId);
		
		if (cacheList.size() > 0) {
			realTrailCache = cacheList.get(cacheList.size() - 1);
			
			if (realTrailCache.isComplete()) {
				realTrailCache = null;
			}
		}
		
		return realTrailCache;
	}
	
	/**
	 * Makes the same pick as getCurrentRealTrail, but returns the row whether or not it is
	 * complete; it is null only when the user has no rows.
	 */
	public RealTrailCache getLastRealTrail(int userId) {
		RealTrailCache realTrailCache = null;		
		
		List<RealTrailCache> cacheList = getRealTrailCacheList(userId);
		
		if (cacheList.size() > 0) {
			realTrailCache = cacheList.get(cacheList.size() - 1);
		}
		
		return realTrailCache;
	}

	public double getTotalDistanceCovered(int userId) {
		double totalDist = 0;		
		
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		if (db == null)
			return totalDist;
		
	    // SUM adds the user's dist_covered values as numbers; for two rows holding 1.5 and 2.25
	    // the result is 3.75. With no matching rows SUM gives NULL, which leaves totalDist at 0.
	    String SQL = "SELECT SUM(dist_covered) FROM real_trail_cache WHERE user_id=?";
	    Cursor cursor = db.rawQuery(
	    		SQL, 
	    		new String[] { String.valueOf(userId) });
	    
	    if (cursor != null) {
    		try {	    
			    cursor.moveToFirst();
			    
				if (!cursor.isAfterLast()) {
					// The sum is fetched as text and parsed with Double.valueOf, so a fractional
					// total such as 3.75 keeps its decimals.
					String distance = cursor.getString(0);
					
					if (distance != null)
						totalDist = Double.valueOf(distance);
				}
			} finally {
			    cursor.close();
	    	}
    	}
	    
	    if (_database == null)
			db.close();
	    
	    return totalDist;
	}
	
	public void addColumnFeelings() {
		// Rows already in the table read feelings as 3 afterwards; readRealTrailCache expects this
		// column at index 15.
		String sql = "ALTER TABLE real_trail_cache ADD COLUMN feelings INTEGER DEFAULT (3)";
		
		executeSQL(sql);
	}
}
