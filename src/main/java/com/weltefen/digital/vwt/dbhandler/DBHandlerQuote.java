/*
 * Reads and writes rows of the SQLite quote table as Quote objects, and stores updated_on as
 * yyyy-MM-dd text through stringToDate and dateToString. Each data method picks its database the
 * same way. It uses the inherited _database when that is set. Otherwise it opens the file at
 * getDBPath() itself, read-write for changes and read-only for queries, and closes it at the end
 * only in that case. Queries extend defaultSelectSQL and map each row through readQuote, so the
 * select's column order is the index order readQuote expects.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.Quote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DBHandlerQuote extends DBHandlerBase {
	/**
	 * Column order here fixes the cursor indexes readQuote uses: 0 quote_id, 1 text, 2 author, 3
	 * updated_on.
	 */
	private String defaultSelectSQL = 
			"SELECT quote_id, " +
    				"text, " +
    				"author, " +
    				"updated_on " +
    				"FROM quote";
	
	public DBHandlerQuote(Context context) {
		super(context);
	}
	
	public DBHandlerQuote(Context context, SQLiteDatabase db) {
		super(context, db);
	}
	
	public DBHandlerQuote(Context context, String path) {
		super(context, path);
	}
	
	@Override
	public Date stringToDate(String date) {
    	if (date == null)
    		return null;
    	
		Date sDate = null;
    	
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		try {
			sDate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return sDate;
    }
	
	@Override
	public String dateToString(Date date) {
		// Zero-padded year-month-day text sorts the same way the dates do, and the ORDER BY and
		// MAX queries below rely on that.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		
		return format.format(date);
	}
	
    /**
     * Reads the row the cursor is currently on; the caller positions the cursor and closes it.
     */
    private Quote readQuote(Cursor cursor) {
		Quote quote = new Quote();
		
    	quote.setQuoteId(cursor.getInt(0));
    	quote.setText(cursor.getString(1));
    	quote.setAuthor(cursor.getString(2));
		quote.setUpdatedOn(stringToDate(cursor.getString(3)));
		
		return quote;
    }
	
	public void addQuote(Quote quote) {
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		if (db == null)
			return;
		
	    ContentValues values = new ContentValues();
	    
	    // The id is written explicitly, so the caller chooses the primary key of the new row.
	    values.put("quote_id", quote.getQuoteId());
	    values.put("text", quote.getText());
	    values.put("author", quote.getAuthor());
	    values.put("updated_on", dateToString(quote.getUpdatedOn()));
	    
	    db.insert("quote", null, values);
	    
	    if (_database == null)
			db.close();
	}
	
	public void editQuote(Quote quote) {
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		if (db == null)
			return;
		
	    ContentValues values = new ContentValues();
	    
	    // quote_id is set to the same value the WHERE clause matches, so the row keeps its key
	    // while the other three columns are overwritten.
	    values.put("quote_id", quote.getQuoteId());
	    values.put("text", quote.getText());
	    values.put("author", quote.getAuthor());
	    values.put("updated_on", dateToString(quote.getUpdatedOn()));
	    
	    db.update(
	    		"quote", 
	    		values, 
	    		"quote_id=?", 
	    		new String[] {String.valueOf(quote.getQuoteId())});
	    
	    if (_database == null)
			db.close();
	}
	
	public void removeQuote(int quoteId) {
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		if (db == null)
			return;
		
		// Turns on SQLite foreign key enforcement for this connection, so constraints that other
		// tables declare against quote apply to this delete.
		db.execSQL("PRAGMA foreign_keys = ON");
		
		db.delete(
	    		"quote", 
	    		"quote_id=?", 
	    		new String[] {String.valueOf(quoteId)});
		
		if (_database == null)
			db.close();		
	}
	
	public Quote getQuote(int quoteId) {
		Quote quote = null;
		
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		if (db == null)
			return quote;
		
	    String SQL = 
	    		defaultSelectSQL + " " +
	    				"WHERE quote_id=?";
	    
	    Cursor cursor = db.rawQuery(
	    		SQL, 
	    		new String[] { String.valueOf(quoteId) });
	    
	    if (cursor != null) {
    		try {
			    cursor.moveToFirst();
			    
			    // An unknown id leaves quote null; quote_id is the primary key, so at most one row
			    // can match.
			    if (!cursor.isAfterLast()) {
			    	quote = readQuote(cursor);
			    } 
			    
			} finally {
				cursor.close();
	    	}
    	}
	    
	    if (_database == null)
			db.close();
	    
	    return quote;
	}
	
	public List<Quote> getQuoteList() {
		List<Quote> quoteList = new ArrayList<Quote>();
		
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		if (db == null)
			return quoteList;
		
	    String SQL = 
	    		defaultSelectSQL + " " +
	    				"ORDER BY updated_on";
	    
	    Cursor cursor = db.rawQuery(
	    		SQL, 
	    		null);
	    
	    if (cursor != null) {
    		try {	    
			    cursor.moveToFirst();
			    
			    while (!cursor.isAfterLast()) {
			        Quote quote = readQuote(cursor);
			        
			        quoteList.add(quote);
			        
			        cursor.moveToNext();
			    }
			} finally {
				cursor.close();
	    	}
    	}
	    
	    if (_database == null)
			db.close();
	    
	    return quoteList;
	}

	public Date getLatestQuoteDate() {
		Date quoteDate = null;
		
		SQLiteDatabase db;
		
		if (_database != null)
			db = _database;
		else
			db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		if (db == null)
			return quoteDate;
		
	    // An aggregate always returns one row. On an empty table its value is NULL, and
	    // stringToDate turns that into a null result.
	    String SQL = "SELECT MAX(updated_on) FROM quote";
	    
	    Cursor cursor = db.rawQuery(
	    		SQL, 
	    		null);
	    
	    if (cursor != null) {
    		try {	    
			    cursor.moveToFirst();
			    
			    if (!cursor.isAfterLast()) {
			        quoteDate = stringToDate(cursor.getString(0));
			    }
			} finally {
				cursor.close();
	    	}
    	}
	    
	    if (_database == null)
			db.close();
	    
	    return quoteDate;		
	}

	public void createTable() {
		
		String SQL;
		
		// In SQLite, quote_id INTEGER PRIMARY KEY makes the column the table's rowid, and all four
		// columns are declared NOT NULL.
		SQL = 
		"CREATE TABLE quote (" +
		"    quote_id   INTEGER       NOT NULL PRIMARY KEY," +
		"    text       VARCHAR (512) NOT NULL," +
		"    author     VARCHAR (128) NOT NULL," +
		"    updated_on DATE          NOT NULL" +
		");";
		 
        executeSQL(SQL);		
	}	
}
