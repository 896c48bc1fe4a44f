/*
 * Shared base for the SQLite table handlers: it finds or prepares the database file and provides
 * date text conversion and a raw SQL runner. A handler may own no connection. It then opens one
 * per call on dbPath and closes it afterwards. Otherwise it is built around an open SQLiteDatabase
 * that calls reuse and never close, so closing it is left to whoever passed it in.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DBHandlerBase {

    protected static final String dbName = "vwt.sqlite3";
    protected Context context = null;
    /**
     * When this is given through the constructor, dbPath stays null, so getDBPath returns null for
     * such a handler.
     */
    protected SQLiteDatabase _database = null;
    protected String dbPath = null;

    /**
     * Copies the bundled database from the assets into app storage on first use, then points
     * dbPath at that copy; a failed copy is only printed and dbPath is still set.
     */
    public DBHandlerBase(Context context) {
        this.context = context;

        try {
            this.copyDatabaseIfRequired();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file = new File(context.getFilesDir().getAbsolutePath(), dbName);
        this.dbPath = file.getAbsolutePath();
    }

    public DBHandlerBase(Context context, String dbPath) {
        this.context = context;
        this.dbPath = dbPath;
    }

    public DBHandlerBase(Context context, SQLiteDatabase db) {
        this.context = context;
        this._database = db;
    }

    public String getDBPath() {
        return this.dbPath;
    }

    /**
     * Gives the same path the one-argument constructor uses, without building a handler.
     */
    public static String getDefaultDBPath(Context context) {
        File database = new File(context.getFilesDir().getAbsolutePath(), DBHandlerBase.dbName);
        return database.getAbsolutePath();
    }

    protected void copyDatabaseIfRequired() throws IOException {
        File database = new File(context.getFilesDir().getAbsolutePath(), dbName);
        if (database.exists()) {
            // do nothing
            return;
        }

        // The copy gets its name only once whole, so one cut short is made again on the next start.
        File partial = new File(database.getAbsolutePath() + ".part");
        InputStream input = context.getAssets().open(dbName);
        OutputStream output = new FileOutputStream(partial);

        byte[] buffer = new byte[1024];
        int length;
        try {
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        } finally {
            output.close();
            input.close();
        }
        partial.renameTo(database);
    }

    /**
     * Parses the same pattern dateToString writes, down to milliseconds; text that does not match
     * gives null after the stack trace is printed.
     */
    public Date stringToDate(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.ENGLISH);

        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public String dateToString(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.ENGLISH);
        String strDate = dateFormat.format(date);

        return strDate;
    }

    public void executeSQL(String sql) {
        // NO_LOCALIZED_COLLATORS carries no read-only flag, so this connection can write; any SQL
        // error is swallowed and the caller cannot tell.
        SQLiteDatabase database = this._database != null ? this._database : SQLiteDatabase.openDatabase(this.getDBPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            try {
                database.execSQL(sql);
            } catch (Exception e) {
                // do nothing
            }

            if (_database == null) {
                database.close();
            }
        }
    }

}
