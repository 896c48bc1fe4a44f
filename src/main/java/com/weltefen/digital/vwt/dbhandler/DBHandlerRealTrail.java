/*
 * Loads and stores RealTrail records in the real_trail table, and readRealTrail maps the fourteen
 * selected columns by position. Each method reuses the inherited _database when it is set.
 * Otherwise it opens the file from getDBPath() and closes it afterwards, so the calls work both
 * inside a connection the caller holds and on their own. Queries list one user's trails,
 * optionally for one route, fetch a single trail by id, or find a user's highest id. addRealTrails
 * inserts a batch with the ids the objects carry, and addColumnFeelings adds the feelings column
 * that both readRealTrail and addRealTrails use.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.RealTrail;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerRealTrail extends DBHandlerBase {
	
	public DBHandlerRealTrail(Context context) {
		super(context);
	}

	public DBHandlerRealTrail(Context context, String path) {
		super(context, path);
	}
	
	public DBHandlerRealTrail(Context context, SQLiteDatabase db) {
		super(context, db);
	}
	
    /**
     * Indexes 0 to 13 follow the column order written in every SELECT of this class. Adding a
     * column means changing each query and these indexes together.
     */
    private RealTrail readRealTrail(Cursor cursor) {
		RealTrail realTrail = new RealTrail();
		
    	realTrail.setRealTrailId(cursor.getInt(0));
    	realTrail.setTrailName(cursor.getString(1));
    	realTrail.setTravelMode(cursor.getInt(2));
    	realTrail.setUserId(cursor.getInt(3));
    	realTrail.setUserRouteId(cursor.getInt(4));
    	realTrail.setRouteName(cursor.getString(5));
    	realTrail.setRouteId(cursor.getString(6));
    	realTrail.setDate(cursor.getString(7));
    	realTrail.setDistCovered(cursor.getString(8));
    	realTrail.setLegs(cursor.getString(9));
    	realTrail.setTime(cursor.getString(10));
    	realTrail.setDuration(cursor.getInt(11));
    	realTrail.setPhotoCount(cursor.getInt(12));
    	realTrail.setFeelings(cursor.getInt(13));
    	
	    return realTrail;
	}
	
	/**
	 * Returns an empty list, never null, when nothing matches or no database could be had.
	 */
	public List<RealTrail> getRealTrailList(int userId, String routeId) {
		List<RealTrail> realTrailList = new ArrayList<>();
		
		SQLiteDatabase database;
		
		if (_database != null) {
			database = _database;
		} else {
			database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		
		if (database == null) {
			return realTrailList;
		}
		
		String sql;
		String[] selectionArgs;
		
		// A null routeId drops the route filter; otherwise both the user and the route must match.
		if (routeId == null) {
			// real_trail_id>0 leaves out rows whose id is 0 or below. date is sorted as stored
			// text in descending order, which is newest first only if that text sorts in date
			// order.
			sql = "SELECT real_trail_id, " +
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
					"photo_count, " +
					"feelings " +
				"FROM real_trail " +
				"WHERE real_trail_id>0 AND user_id=? " +
				"ORDER BY date DESC";
			
			selectionArgs = new String[] { String.valueOf(userId) };
		} else {
			sql = "SELECT real_trail_id, " +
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
					"photo_count, " +
					"feelings " +
				"FROM real_trail " +
				"WHERE real_trail_id>0 AND user_id=? AND route_id=? " +
				"ORDER BY date DESC";
					
			// routeId is known to be non-null here, so String.valueOf passes it through unchanged.
			selectionArgs = new String[] { String.valueOf(userId), String.valueOf(routeId) };
		}
		
	    Cursor cursor = database.rawQuery(
	    		sql, 
	    		selectionArgs);
	    
	    if (cursor != null) {
    		try {
			    cursor.moveToFirst();
			    
			    while (!cursor.isAfterLast()) {
			        RealTrail realTrail = readRealTrail(cursor);
			        
			        realTrailList.add(realTrail);
			        
			        cursor.moveToNext();
			    }
			} finally {
			    cursor.close();
			}
    	}
	    
	    if (_database == null) {
	    	database.close();
	    }
	    
		return realTrailList;
	}

	public RealTrail getRealTrail(int realTrailId) {
		RealTrail realTrail = null;
		SQLiteDatabase database;
		
		if (_database != null) {
			database = _database;
		} else {
			database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		
		if (database == null) {
			return realTrail;
		}
		
		String sql = "SELECT real_trail_id, " +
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
						"photo_count, " +
						"feelings " +
					"FROM real_trail " +
					"WHERE real_trail_id=?";
	    
	    Cursor cursor = database.rawQuery(
	    		sql, 
	    		new String[] { String.valueOf(realTrailId) });
	    
	    if (cursor != null) {
    		try {
			    cursor.moveToFirst();
			    
				// An unknown id leaves realTrail null.
				if (!cursor.isAfterLast()) {
					realTrail = readRealTrail(cursor);
				}
			} finally {
	    		cursor.close();
	    	}
    	}
	    
	    if (_database == null) {
	    	database.close();
	    }
	    
		return realTrail;
	}
	
	public void addRealTrails(List<RealTrail> realTrailList) {
		SQLiteDatabase database;
		
		if (_database != null) {
			database = _database;
		} else {
			database = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		
		if (database == null) {
			return;
		}
		
		// Rows are inserted one at a time, each with the id taken from its object. insert reports
		// a failure by returning -1, which is not checked, so the loop carries on with the next
		// trail.
		for (RealTrail realTrail : realTrailList) {
		    ContentValues values = new ContentValues();
		    
		    values.put("real_trail_id", realTrail.getRealTrailId());
		    values.put("trail_name", realTrail.getTrailName());
		    values.put("travel_mode", realTrail.getTravelMode());
		    values.put("user_id", realTrail.getUserId());
		    values.put("user_route_id", realTrail.getUserRouteId());
		    values.put("route_name", realTrail.getRouteName());
		    values.put("route_id", realTrail.getRouteId());
		    values.put("date", realTrail.getDate());
		    values.put("dist_covered", realTrail.getDistCovered());
		    values.put("legs", realTrail.getLegs());
		    values.put("time", realTrail.getTime());
		    values.put("duration", realTrail.getDuration());
		    values.put("photo_count", realTrail.getPhotoCount());
		    values.put("feelings", realTrail.getFeelings());
		    
		    database.insert("real_trail", null, values);
		}
		
	    if (_database == null) {
	    	database.close();
	    }
	}	
	
	public int getMaxRealTrailId(int userId) {
		int maxTrailId = 0;
		
		SQLiteDatabase db;
		if (_database != null) {
			db = _database;
		} else {
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		
		if (db == null) {
			return maxTrailId;
		}
		
		// Scoped to one user, so the result is that user's highest id, not the table's.
		String SQL = "SELECT MAX(real_trail_id) FROM real_trail WHERE user_id=?";
		
	    Cursor cursor = db.rawQuery(
	    		SQL, 
	    		new String[] { String.valueOf(userId) });
	    
	    if (cursor != null) {
    		try {
			    cursor.moveToFirst();
			    
				// MAX over no rows still yields one row holding NULL, and getInt reads that as 0,
				// so a user with no trails gives 0.
				if (!cursor.isAfterLast()) {
					maxTrailId = cursor.getInt(0);
				}
			} finally {
			    cursor.close();
			}
    	}
	    
	    if (_database == null) {
			db.close();
	    }
	    
		return maxTrailId;
	}	
	
	public void addColumnFeelings() {
		// Rows already in the table take the default of 3 for feelings; readRealTrail expects this
		// column at index 13.
		String sql = "ALTER TABLE real_trail ADD COLUMN feelings INTEGER DEFAULT (3)";
		
		executeSQL(sql);
	}
}
