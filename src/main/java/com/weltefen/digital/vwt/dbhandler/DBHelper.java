/*
 * Upgrades the app database step by step to schema version 4, using the version stored through
 * DBHandlerDBVersion to skip steps already applied. The fixDB entry points all lead to fixDB_v4.
 * Each fixDB_vN first calls the step below when the stored version is under N-1, then applies its
 * own changes and records N. Pending steps therefore run in ascending order: from version 1, the
 * v2, v3 and v4 changes run in turn and the stored version ends at 4.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper {
    /**
     * Resolves the default database path and upgrades the file found there.
     */
    public static void fixDB(Context context) {
        String dbPath = DBHandlerBase.getDefaultDBPath(context);
        fixDB(context, dbPath);
    }

    public static void fixDB(Context context, String dbPath) {
        // Only NO_LOCALIZED_COLLATORS is passed, and OPEN_READWRITE is the zero flag, so this
        // opens the file for writing. Without CREATE_IF_NECESSARY the file must already exist.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            // All upgrade steps run inside one explicit transaction, which END TRANSACTION commits
            // before the connection is closed.
            database.execSQL("BEGIN TRANSACTION");
            fixDB(context, database);
            database.execSQL("END TRANSACTION");
            database.close();
        }
    }

    /**
     * Upgrades a connection the caller already holds and leaves it open; no transaction is started
     * here.
     */
    public static void fixDB(Context context, SQLiteDatabase database) {
        fixDB_v4(context, database);
    }

    public static void fixDB_v4(Context context, SQLiteDatabase database) {
        DBHandlerDBVersion dbHandlerDBVersion = new DBHandlerDBVersion(context, database);
        int dbVersion = dbHandlerDBVersion.getDBVersion();
        // A stored version of 4 or more makes this a no-op. The local dbVersion is read before the
        // lower steps run, so it only decides whether they are needed.
        if (dbVersion < 4) {
            if (dbVersion < 3) {
                fixDB_v3(context, database);
            }
            System.out.println("Fixing of v4 starts");
            DBHandlerRealTrail dbHandlerRealTrail = new DBHandlerRealTrail(context, database);
            dbHandlerRealTrail.addColumnFeelings();
            DBHandlerRealTrailCache dbHandlerRealTrailCache = new DBHandlerRealTrailCache(context, database);
            dbHandlerRealTrailCache.addColumnFeelings();
            // The version is recorded only after both tables have gained the column, so a run that
            // stops earlier leaves the stored version below 4 and the step is attempted again next
            // time.
            dbHandlerDBVersion.editDBVersion(4);
            System.out.println("Fixing of v4 ends");
        }
    }

    public static void fixDB_v3(Context context, SQLiteDatabase database) {
        DBHandlerDBVersion dbHandlerDBVersion = new DBHandlerDBVersion(context, database);
        int dbVersion = dbHandlerDBVersion.getDBVersion();
        if (dbVersion < 3) {
            if (dbVersion < 2) {
                fixDB_v2(context, database);
            }
            System.out.println("Fixing of v3 starts");
            DBHandlerProfile dbHandlerProfile = new DBHandlerProfile(context, database);
            dbHandlerProfile.addColumnWalkEquivalent();
            dbHandlerDBVersion.editDBVersion(3);
            System.out.println("Fixing of v3 ends");
        }
    }

    public static void fixDB_v2(Context context, SQLiteDatabase database) {
        DBHandlerDBVersion dbHandlerDBVersion = new DBHandlerDBVersion(context, database);
        int dbVersion = dbHandlerDBVersion.getDBVersion();
        if (dbVersion < 2) {
            if (dbVersion < 1) {
                fixDB_v1(context, database);
            }
            System.out.println("Fixing of v2 starts");
            DBHandlerCountry dbHandlerCountry = new DBHandlerCountry(context, database);
            dbHandlerCountry.createAndAddEntries();
            DBHandlerProfile dbHandlerProfile = new DBHandlerProfile(context, database);
            dbHandlerProfile.createTable();
            DBHandlerQuote dbHandlerQuote = new DBHandlerQuote(context, database);
            dbHandlerQuote.createTable();
            dbHandlerDBVersion.editDBVersion(2);
            System.out.println("Fixing of v2 ends");
        }
    }

    public static void fixDB_v1(Context context, SQLiteDatabase database) {
        DBHandlerDBVersion dbHandlerDBVersion = new DBHandlerDBVersion(context, database);
        int dbVersion = dbHandlerDBVersion.getDBVersion();
        if (dbVersion < 1) {
            System.out.println("Fixing of v1 starts");
            DBHandlerUser dbHandlerUser = new DBHandlerUser(context, database);
            dbHandlerUser.addColumnWalkEquivalent();
            dbHandlerDBVersion.editDBVersion(1);
            System.out.println("Fixing of v1 ends");
        }
    }
}
