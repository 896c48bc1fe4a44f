/*
 * Reads and writes rows of a SQLite table named country and maps each row to a Country object;
 * each row holds an autoincrement id, a two-letter code and a name. Each of the four insert and
 * query methods first picks a connection. It uses the inherited _database when that is set, and
 * otherwise opens a connection at getDBPath() that it closes before returning. The three lookups
 * share one SELECT prefix and one column-index mapping in readCountry, so the SELECT column order
 * and the reads must stay in step. A new database is set up by calling createAndAddEntries, which
 * builds the table and then fills it with seed rows in a fixed order.
 */
package com.weltefen.digital.vwt.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltefen.digital.vwt.dbhandler.classes.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances keep no connection of their own beyond the inherited _database. When that field is
 * null, every call opens and closes its own connection, so no state is carried from one call to
 * the next.
 */
public class DBHandlerCountry extends DBHandlerBase {

    /**
     * Shared prefix for all lookups; callers append a WHERE clause that starts with a space.
     * readCountry depends on these columns staying in this order, with id, code and name at
     * indexes 0, 1 and 2.
     */
    private String defaultSelectSQL = "SELECT country_id, country_code, country_name FROM country";

    public DBHandlerCountry(Context context) {
        super(context);
    }

    public DBHandlerCountry(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    public DBHandlerCountry(Context context, String databaseName) {
        super(context, databaseName);
    }

    /**
     * Builds a Country from the row the cursor currently points at, reading by column index rather
     * than by name. It relies on defaultSelectSQL listing country_id, country_code and
     * country_name in that order. The caller must have placed the cursor on a valid row; this
     * method neither moves nor closes it.
     */
    private Country readCountry(Cursor cursor) {
        Country country = new Country();

        country.setCountryId(cursor.getInt(0));
        country.setCountryCode(cursor.getString(1));
        country.setCountryName(cursor.getString(2));

        return country;
    }

    public void addCountry(Country country) {
        // Uses the shared connection when one is set, and otherwise opens the file read-write just
        // for this insert. SQLiteDatabase.openDatabase throws rather than returning null when the
        // file cannot be opened, so in that case the method leaves by exception before the insert.
        SQLiteDatabase db = (_database != null) ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (db != null) {
            ContentValues values = new ContentValues();
            // country_id is left out, so the AUTOINCREMENT column assigns it. A null code or name
            // is stored as an explicit NULL, which the NOT NULL columns from createTable refuse.
            // The '' defaults apply only when a key is omitted altogether.
            values.put("country_code", country.getCountryCode());
            values.put("country_name", country.getCountryName());

            // SQLiteDatabase.insert returns the new row id, or -1 when the row is refused. That
            // value is not read here, so the passed Country keeps whatever id it already had.
            db.insert("country", null, values);

            // Closes only a connection opened above; a shared _database stays open for later
            // calls.
            if (_database == null) {
                db.close();
            }
        }
    }

    /**
     * Looks up one country by primary key and returns it, or null when no row has that id. For
     * example, 0 returns null in a table filled only through this class, because its AUTOINCREMENT
     * ids begin at 1.
     */
    public Country getCountry(int id) {
        Country country = null;
        // Read-only access is enough for a query. The same connection rule as in addCountry
        // applies, and the connection is closed at the end only when it was opened here.
        SQLiteDatabase db = (_database != null) ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (db != null) {
            // The int is passed as a string selection argument and bound to the placeholder, so no
            // value is spliced into the SQL text. SQLite converts it for the comparison with the
            // INTEGER column, so id 5 matches the row whose country_id is 5.
            Cursor cursor = db.rawQuery(defaultSelectSQL + " WHERE country_id=?", new String[]{String.valueOf(id)});

            if (cursor != null) {
                try {
                    // Position cursor at first record
                    cursor.moveToFirst();

                    // On an empty result moveToFirst leaves the cursor after the last row, so this
                    // check keeps readCountry from reading a missing row and country stays null.
                    // country_id is the primary key, so at most one row can match.
                    if (!cursor.isAfterLast()) {
                        country = readCountry(cursor);
                    }
                } finally {
                    // Make sure result set is closed, even if an exception occurs
                    cursor.close();
                }
            }

            // The cursor was already closed in the finally block above, before the connection it
            // came from is closed here.
            if (_database == null) {
                db.close();
            }
        }

        return country;
    }

    /**
     * Finds a country by its full name, for example 'Germany', and returns the first matching row,
     * or null when none matches.
     */
    public Country getCountryByName(String name) {
        Country country = null;
        SQLiteDatabase db = (_database != null) ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (db != null) {
            // The comparison uses SQLite's default binary collation, so it is exact and
            // case-sensitive: 'germany' or 'Germany ' finds nothing. The name must match the
            // stored text including punctuation, as in 'Korea, Republic of'.
            Cursor cursor = db.rawQuery(defaultSelectSQL + " WHERE country_name=?", new String[]{name});

            if (cursor != null) {
                try {
                    // Position cursor at first record
                    cursor.moveToFirst();

                    // Names carry no UNIQUE constraint, so several rows could match. Only the
                    // first row the query yields is read, and without ORDER BY, SQL does not fix
                    // which row comes first.
                    if (!cursor.isAfterLast()) {
                        country = readCountry(cursor);
                    }
                } finally {
                    // Make sure result set is closed, even if an exception occurs
                    cursor.close();
                }
            }

            if (_database == null) {
                db.close();
            }
        }

        return country;
    }

    /**
     * Returns every row as a Country in a new list, which is empty rather than null when the table
     * has no rows or no connection is used.
     */
    public List<Country> getCountryList() {
        List<Country> country_list = new ArrayList<>();
        SQLiteDatabase db = (_database != null) ? _database : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READONLY);

        if (db != null) {
            // There is no ORDER BY, so the list comes back in whatever order SQLite returns;
            // callers that need alphabetical or id order must sort the result themselves.
            Cursor cursor = db.rawQuery(defaultSelectSQL, null);

            if (cursor != null) {
                try {
                    // Position cursor at first record
                    cursor.moveToFirst();

                    // For an empty result isAfterLast is true at once, so the body never runs.
                    // Otherwise each pass reads the current row and steps forward until the cursor
                    // moves past the last one.
                    while (!cursor.isAfterLast()) {
                        country_list.add(readCountry(cursor));
                        cursor.moveToNext();
                    }
                } finally {
                    // Make sure result set is closed, even if an exception occurs
                    cursor.close();
                }
            }

            if (_database == null) {
                db.close();
            }
        }

        return country_list;
    }

    /**
     * Create country table in database.
     */
    public void createTable() {
        // country_id is the rowid alias, and AUTOINCREMENT keeps ids from being reused after
        // deletions. SQLite does not enforce the VARCHAR lengths, so a code longer than two
        // characters would still be stored. The statement has no IF NOT EXISTS, so SQLite rejects
        // it when a country table already exists; it therefore suits only a database without that
        // table.
        executeSQL(
            "CREATE TABLE country (" +
                "    country_id   INTEGER       NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "    country_code VARCHAR (2)   NOT NULL DEFAULT ''," +
                "    country_name VARCHAR (100) NOT NULL  DEFAULT '');"
        );
    }

    /**
     * Create country table and entries in database.
     */
    public void createAndAddEntries() {
        // The table must exist before the inserts below run, so it is created first. On a database
        // that already holds a country table, SQLite rejects this CREATE.
        createTable();

        // Country values, one statement per line
        String[] statements = (
            "INSERT INTO `country` VALUES (null, 'AF', 'Afghanistan');\n" +
                "INSERT INTO `country` VALUES (null, 'AL', 'Albania');\n" +
                "INSERT INTO `country` VALUES (null, 'DZ', 'Algeria');\n" +
                "INSERT INTO `country` VALUES (null, 'DS', 'American Samoa');\n" +
                "INSERT INTO `country` VALUES (null, 'AD', 'Andorra');\n" +
                "INSERT INTO `country` VALUES (null, 'AO', 'Angola');\n" +
                "INSERT INTO `country` VALUES (null, 'AI', 'Anguilla');\n" +
                "INSERT INTO `country` VALUES (null, 'AQ', 'Antarctica');\n" +
                "INSERT INTO `country` VALUES (null, 'AG', 'Antigua and Barbuda');\n" +
                "INSERT INTO `country` VALUES (null, 'AR', 'Argentina');\n" +
                "INSERT INTO `country` VALUES (null, 'AM', 'Armenia');\n" +
                "INSERT INTO `country` VALUES (null, 'AW', 'Aruba');\n" +
                "INSERT INTO `country` VALUES (null, 'AU', 'Australia');\n" +
                "INSERT INTO `country` VALUES (null, 'AT', 'Austria');\n" +
                "INSERT INTO `country` VALUES (null, 'AZ', 'Azerbaijan');\n" +
                "INSERT INTO `country` VALUES (null, 'BS', 'Bahamas');\n" +
                "INSERT INTO `country` VALUES (null, 'BH', 'Bahrain');\n" +
                "INSERT INTO `country` VALUES (null, 'BD', 'Bangladesh');\n" +
                "INSERT INTO `country` VALUES (null, 'BB', 'Barbados');\n" +
                "INSERT INTO `country` VALUES (null, 'BY', 'Belarus');\n" +
                "INSERT INTO `country` VALUES (null, 'BE', 'Belgium');\n" +
                "INSERT INTO `country` VALUES (null, 'BZ', 'Belize');\n" +
                "INSERT INTO `country` VALUES (null, 'BJ', 'Benin');\n" +
                "INSERT INTO `country` VALUES (null, 'BM', 'Bermuda');\n" +
                "INSERT INTO `country` VALUES (null, 'BT', 'Bhutan');\n" +
                "INSERT INTO `country` VALUES (null, 'BO', 'Bolivia');\n" +
                "INSERT INTO `country` VALUES (null, 'BA', 'Bosnia and Herzegovina');\n" +
                "INSERT INTO `country` VALUES (null, 'BW', 'Botswana');\n" +
                "INSERT INTO `country` VALUES (null, 'BV', 'Bouvet Island');\n" +
                "INSERT INTO `country` VALUES (null, 'BR', 'Brazil');\n" +
                "INSERT INTO `country` VALUES (null, 'IO', 'British Indian Ocean Territory');\n" +
                "INSERT INTO `country` VALUES (null, 'BN', 'Brunei Darussalam');\n" +
                "INSERT INTO `country` VALUES (null, 'BG', 'Bulgaria');\n" +
                "INSERT INTO `country` VALUES (null, 'BF', 'Burkina Faso');\n" +
                "INSERT INTO `country` VALUES (null, 'BI', 'Burundi');\n" +
                "INSERT INTO `country` VALUES (null, 'KH', 'Cambodia');\n" +
                "INSERT INTO `country` VALUES (null, 'CM', 'Cameroon');\n" +
                "INSERT INTO `country` VALUES (null, 'CA', 'Canada');\n" +
                "INSERT INTO `country` VALUES (null, 'CV', 'Cape Verde');\n" +
                "INSERT INTO `country` VALUES (null, 'KY', 'Cayman Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'CF', 'Central African Republic');\n" +
                "INSERT INTO `country` VALUES (null, 'TD', 'Chad');\n" +
                "INSERT INTO `country` VALUES (null, 'CL', 'Chile');\n" +
                "INSERT INTO `country` VALUES (null, 'CN', 'China');\n" +
                "INSERT INTO `country` VALUES (null, 'CX', 'Christmas Island');\n" +
                "INSERT INTO `country` VALUES (null, 'CC', 'Cocos (Keeling) Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'CO', 'Colombia');\n" +
                "INSERT INTO `country` VALUES (null, 'KM', 'Comoros');\n" +
                "INSERT INTO `country` VALUES (null, 'CD', 'Democratic Republic of the Congo');\n" +
                "INSERT INTO `country` VALUES (null, 'CG', 'Republic of Congo');\n" +
                "INSERT INTO `country` VALUES (null, 'CK', 'Cook Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'CR', 'Costa Rica');\n" +
                "INSERT INTO `country` VALUES (null, 'HR', 'Croatia (Hrvatska)');\n" +
                "INSERT INTO `country` VALUES (null, 'CU', 'Cuba');\n" +
                "INSERT INTO `country` VALUES (null, 'CY', 'Cyprus');\n" +
                "INSERT INTO `country` VALUES (null, 'CZ', 'Czech Republic');\n" +
                "INSERT INTO `country` VALUES (null, 'DK', 'Denmark');\n" +
                "INSERT INTO `country` VALUES (null, 'DJ', 'Djibouti');\n" +
                "INSERT INTO `country` VALUES (null, 'DM', 'Dominica');\n" +
                "INSERT INTO `country` VALUES (null, 'DO', 'Dominican Republic');\n" +
                "INSERT INTO `country` VALUES (null, 'TP', 'East Timor');\n" +
                "INSERT INTO `country` VALUES (null, 'EC', 'Ecuador');\n" +
                "INSERT INTO `country` VALUES (null, 'EG', 'Egypt');\n" +
                "INSERT INTO `country` VALUES (null, 'SV', 'El Salvador');\n" +
                "INSERT INTO `country` VALUES (null, 'GQ', 'Equatorial Guinea');\n" +
                "INSERT INTO `country` VALUES (null, 'ER', 'Eritrea');\n" +
                "INSERT INTO `country` VALUES (null, 'EE', 'Estonia');\n" +
                "INSERT INTO `country` VALUES (null, 'ET', 'Ethiopia');\n" +
                "INSERT INTO `country` VALUES (null, 'FK', 'Falkland Islands (Malvinas)');\n" +
                "INSERT INTO `country` VALUES (null, 'FO', 'Faroe Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'FJ', 'Fiji');\n" +
                "INSERT INTO `country` VALUES (null, 'FI', 'Finland');\n" +
                "INSERT INTO `country` VALUES (null, 'FR', 'France');\n" +
                "INSERT INTO `country` VALUES (null, 'FX', 'France, Metropolitan');\n" +
                "INSERT INTO `country` VALUES (null, 'GF', 'French Guiana');\n" +
                "INSERT INTO `country` VALUES (null, 'PF', 'French Polynesia');\n" +
                "INSERT INTO `country` VALUES (null, 'TF', 'French Southern Territories');\n" +
                "INSERT INTO `country` VALUES (null, 'GA', 'Gabon');\n" +
                "INSERT INTO `country` VALUES (null, 'GM', 'Gambia');\n" +
                "INSERT INTO `country` VALUES (null, 'GE', 'Georgia');\n" +
                "INSERT INTO `country` VALUES (null, 'DE', 'Germany');\n" +
                "INSERT INTO `country` VALUES (null, 'GH', 'Ghana');\n" +
                "INSERT INTO `country` VALUES (null, 'GI', 'Gibraltar');\n" +
                "INSERT INTO `country` VALUES (null, 'GK', 'Guernsey');\n" +
                "INSERT INTO `country` VALUES (null, 'GR', 'Greece');\n" +
                "INSERT INTO `country` VALUES (null, 'GL', 'Greenland');\n" +
                "INSERT INTO `country` VALUES (null, 'GD', 'Grenada');\n" +
                "INSERT INTO `country` VALUES (null, 'GP', 'Guadeloupe');\n" +
                "INSERT INTO `country` VALUES (null, 'GU', 'Guam');\n" +
                "INSERT INTO `country` VALUES (null, 'GT', 'Guatemala');\n" +
                "INSERT INTO `country` VALUES (null, 'GN', 'Guinea');\n" +
                "INSERT INTO `country` VALUES (null, 'GW', 'Guinea-Bissau');\n" +
                "INSERT INTO `country` VALUES (null, 'GY', 'Guyana');\n" +
                "INSERT INTO `country` VALUES (null, 'HT', 'Haiti');\n" +
                "INSERT INTO `country` VALUES (null, 'HM', 'Heard and Mc Donald Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'HN', 'Honduras');\n" +
                "INSERT INTO `country` VALUES (null, 'HK', 'Hong Kong');\n" +
                "INSERT INTO `country` VALUES (null, 'HU', 'Hungary');\n" +
                "INSERT INTO `country` VALUES (null, 'IS', 'Iceland');\n" +
                "INSERT INTO `country` VALUES (null, 'IN', 'India');\n" +
                "INSERT INTO `country` VALUES (null, 'IM', 'Isle of Man');\n" +
                "INSERT INTO `country` VALUES (null, 'ID', 'Indonesia');\n" +
                "INSERT INTO `country` VALUES (null, 'IR', 'Iran (Islamic Republic of)');\n" +
                "INSERT INTO `country` VALUES (null, 'IQ', 'Iraq');\n" +
                "INSERT INTO `country` VALUES (null, 'IE', 'Ireland');\n" +
                "INSERT INTO `country` VALUES (null, 'IL', 'Israel');\n" +
                "INSERT INTO `country` VALUES (null, 'IT', 'Italy');\n" +
                "INSERT INTO `country` VALUES (null, 'CI', 'Ivory Coast');\n" +
                "INSERT INTO `country` VALUES (null, 'JE', 'Jersey');\n" +
                "INSERT INTO `country` VALUES (null, 'JM', 'Jamaica');\n" +
                "INSERT INTO `country` VALUES (null, 'JP', 'Japan');\n" +
                "INSERT INTO `country` VALUES (null, 'JO', 'Jordan');\n" +
                "INSERT INTO `country` VALUES (null, 'KZ', 'Kazakhstan');\n" +
                "INSERT INTO `country` VALUES (null, 'KE', 'Kenya');\n" +
                "INSERT INTO `country` VALUES (null, 'KI', 'Kiribati');\n" +
                "INSERT INTO `country` VALUES (null, 'KP', 'Korea, Democratic People''s Republic of');\n" +
                "INSERT INTO `country` VALUES (null, 'KR', 'Korea, Republic of');\n" +
                "INSERT INTO `country` VALUES (null, 'XK', 'Kosovo');\n" +
                "INSERT INTO `country` VALUES (null, 'KW', 'Kuwait');\n" +
                "INSERT INTO `country` VALUES (null, 'KG', 'Kyrgyzstan');\n" +
                "INSERT INTO `country` VALUES (null, 'LA', 'Lao People''s Democratic Republic');\n" +
                "INSERT INTO `country` VALUES (null, 'LV', 'Latvia');\n" +
                "INSERT INTO `country` VALUES (null, 'LB', 'Lebanon');\n" +
                "INSERT INTO `country` VALUES (null, 'LS', 'Lesotho');\n" +
                "INSERT INTO `country` VALUES (null, 'LR', 'Liberia');\n" +
                "INSERT INTO `country` VALUES (null, 'LY', 'Libyan Arab Jamahiriya');\n" +
                "INSERT INTO `country` VALUES (null, 'LI', 'Liechtenstein');\n" +
                "INSERT INTO `country` VALUES (null, 'LT', 'Lithuania');\n" +
                "INSERT INTO `country` VALUES (null, 'LU', 'Luxembourg');\n" +
                "INSERT INTO `country` VALUES (null, 'MO', 'Macau');\n" +
                "INSERT INTO `country` VALUES (null, 'MK', 'North Macedonia');\n" +
                "INSERT INTO `country` VALUES (null, 'MG', 'Madagascar');\n" +
                "INSERT INTO `country` VALUES (null, 'MW', 'Malawi');\n" +
                "INSERT INTO `country` VALUES (null, 'MY', 'Malaysia');\n" +
                "INSERT INTO `country` VALUES (null, 'MV', 'Maldives');\n" +
                "INSERT INTO `country` VALUES (null, 'ML', 'Mali');\n" +
                "INSERT INTO `country` VALUES (null, 'MT', 'Malta');\n" +
                "INSERT INTO `country` VALUES (null, 'MH', 'Marshall Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'MQ', 'Martinique');\n" +
                "INSERT INTO `country` VALUES (null, 'MR', 'Mauritania');\n" +
                "INSERT INTO `country` VALUES (null, 'MU', 'Mauritius');\n" +
                "INSERT INTO `country` VALUES (null, 'TY', 'Mayotte');\n" +
                "INSERT INTO `country` VALUES (null, 'MX', 'Mexico');\n" +
                "INSERT INTO `country` VALUES (null, 'FM', 'Micronesia, Federated States of');\n" +
                "INSERT INTO `country` VALUES (null, 'MD', 'Moldova, Republic of');\n" +
                "INSERT INTO `country` VALUES (null, 'MC', 'Monaco');\n" +
                "INSERT INTO `country` VALUES (null, 'MN', 'Mongolia');\n" +
                "INSERT INTO `country` VALUES (null, 'ME', 'Montenegro');\n" +
                "INSERT INTO `country` VALUES (null, 'MS', 'Montserrat');\n" +
                "INSERT INTO `country` VALUES (null, 'MA', 'Morocco');\n" +
                "INSERT INTO `country` VALUES (null, 'MZ', 'Mozambique');\n" +
                "INSERT INTO `country` VALUES (null, 'MM', 'Myanmar');\n" +
                "INSERT INTO `country` VALUES (null, 'NA', 'Namibia');\n" +
                "INSERT INTO `country` VALUES (null, 'NR', 'Nauru');\n" +
                "INSERT INTO `country` VALUES (null, 'NP', 'Nepal');\n" +
                "INSERT INTO `country` VALUES (null, 'NL', 'Netherlands');\n" +
                "INSERT INTO `country` VALUES (null, 'AN', 'Netherlands Antilles');\n" +
                "INSERT INTO `country` VALUES (null, 'NC', 'New Caledonia');\n" +
                "INSERT INTO `country` VALUES (null, 'NZ', 'New Zealand');\n" +
                "INSERT INTO `country` VALUES (null, 'NI', 'Nicaragua');\n" +
                "INSERT INTO `country` VALUES (null, 'NE', 'Niger');\n" +
                "INSERT INTO `country` VALUES (null, 'NG', 'Nigeria');\n" +
                "INSERT INTO `country` VALUES (null, 'NU', 'Niue');\n" +
                "INSERT INTO `country` VALUES (null, 'NF', 'Norfolk Island');\n" +
                "INSERT INTO `country` VALUES (null, 'MP', 'Northern Mariana Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'NO', 'Norway');\n" +
                "INSERT INTO `country` VALUES (null, 'OM', 'Oman');\n" +
                "INSERT INTO `country` VALUES (null, 'PK', 'Pakistan');\n" +
                "INSERT INTO `country` VALUES (null, 'PW', 'Palau');\n" +
                "INSERT INTO `country` VALUES (null, 'PS', 'Palestine');\n" +
                "INSERT INTO `country` VALUES (null, 'PA', 'Panama');\n" +
                "INSERT INTO `country` VALUES (null, 'PG', 'Papua New Guinea');\n" +
                "INSERT INTO `country` VALUES (null, 'PY', 'Paraguay');\n" +
                "INSERT INTO `country` VALUES (null, 'PE', 'Peru');\n" +
                "INSERT INTO `country` VALUES (null, 'PH', 'Philippines');\n" +
                "INSERT INTO `country` VALUES (null, 'PN', 'Pitcairn');\n" +
                "INSERT INTO `country` VALUES (null, 'PL', 'Poland');\n" +
                "INSERT INTO `country` VALUES (null, 'PT', 'Portugal');\n" +
                "INSERT INTO `country` VALUES (null, 'PR', 'Puerto Rico');\n" +
                "INSERT INTO `country` VALUES (null, 'QA', 'Qatar');\n" +
                "INSERT INTO `country` VALUES (null, 'RE', 'Reunion');\n" +
                "INSERT INTO `country` VALUES (null, 'RO', 'Romania');\n" +
                "INSERT INTO `country` VALUES (null, 'RU', 'Russian Federation');\n" +
                "INSERT INTO `country` VALUES (null, 'RW', 'Rwanda');\n" +
                "INSERT INTO `country` VALUES (null, 'KN', 'Saint Kitts and Nevis');\n" +
                "INSERT INTO `country` VALUES (null, 'LC', 'Saint Lucia');\n" +
                "INSERT INTO `country` VALUES (null, 'VC', 'Saint Vincent and the Grenadines');\n" +
                "INSERT INTO `country` VALUES (null, 'WS', 'Samoa');\n" +
                "INSERT INTO `country` VALUES (null, 'SM', 'San Marino');\n" +
                "INSERT INTO `country` VALUES (null, 'ST', 'Sao Tome and Principe');\n" +
                "INSERT INTO `country` VALUES (null, 'SA', 'Saudi Arabia');\n" +
                "INSERT INTO `country` VALUES (null, 'SN', 'Senegal');\n" +
                "INSERT INTO `country` VALUES (null, 'RS', 'Serbia');\n" +
                "INSERT INTO `country` VALUES (null, 'SC', 'Seychelles');\n" +
                "INSERT INTO `country` VALUES (null, 'SL', 'Sierra Leone');\n" +
                "INSERT INTO `country` VALUES (null, 'SG', 'Singapore');\n" +
                "INSERT INTO `country` VALUES (null, 'SK', 'Slovakia');\n" +
                "INSERT INTO `country` VALUES (null, 'SI', 'Slovenia');\n" +
                "INSERT INTO `country` VALUES (null, 'SB', 'Solomon Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'SO', 'Somalia');\n" +
                "INSERT INTO `country` VALUES (null, 'ZA', 'South Africa');\n" +
                "INSERT INTO `country` VALUES (null, 'GS', 'South Georgia South Sandwich Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'SS', 'South Sudan');\n" +
                "INSERT INTO `country` VALUES (null, 'ES', 'Spain');\n" +
                "INSERT INTO `country` VALUES (null, 'LK', 'Sri Lanka');\n" +
                "INSERT INTO `country` VALUES (null, 'SH', 'St. Helena');\n" +
                "INSERT INTO `country` VALUES (null, 'PM', 'St. Pierre and Miquelon');\n" +
                "INSERT INTO `country` VALUES (null, 'SD', 'Sudan');\n" +
                "INSERT INTO `country` VALUES (null, 'SR', 'Suriname');\n" +
                "INSERT INTO `country` VALUES (null, 'SJ', 'Svalbard and Jan Mayen Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'SZ', 'Swaziland');\n" +
                "INSERT INTO `country` VALUES (null, 'SE', 'Sweden');\n" +
                "INSERT INTO `country` VALUES (null, 'CH', 'Switzerland');\n" +
                "INSERT INTO `country` VALUES (null, 'SY', 'Syrian Arab Republic');\n" +
                "INSERT INTO `country` VALUES (null, 'TW', 'Taiwan');\n" +
                "INSERT INTO `country` VALUES (null, 'TJ', 'Tajikistan');\n" +
                "INSERT INTO `country` VALUES (null, 'TZ', 'Tanzania, United Republic of');\n" +
                "INSERT INTO `country` VALUES (null, 'TH', 'Thailand');\n" +
                "INSERT INTO `country` VALUES (null, 'TG', 'Togo');\n" +
                "INSERT INTO `country` VALUES (null, 'TK', 'Tokelau');\n" +
                "INSERT INTO `country` VALUES (null, 'TO', 'Tonga');\n" +
                "INSERT INTO `country` VALUES (null, 'TT', 'Trinidad and Tobago');\n" +
                "INSERT INTO `country` VALUES (null, 'TN', 'Tunisia');\n" +
                "INSERT INTO `country` VALUES (null, 'TR', 'Turkey');\n" +
                "INSERT INTO `country` VALUES (null, 'TM', 'Turkmenistan');\n" +
                "INSERT INTO `country` VALUES (null, 'TC', 'Turks and Caicos Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'TV', 'Tuvalu');\n" +
                "INSERT INTO `country` VALUES (null, 'UG', 'Uganda');\n" +
                "INSERT INTO `country` VALUES (null, 'UA', 'Ukraine');\n" +
                "INSERT INTO `country` VALUES (null, 'AE', 'United Arab Emirates');\n" +
                "INSERT INTO `country` VALUES (null, 'GB', 'United Kingdom');\n" +
                "INSERT INTO `country` VALUES (null, 'US', 'United States');\n" +
                "INSERT INTO `country` VALUES (null, 'UM', 'United States minor outlying islands');\n" +
                "INSERT INTO `country` VALUES (null, 'UY', 'Uruguay');\n" +
                "INSERT INTO `country` VALUES (null, 'UZ', 'Uzbekistan');\n" +
                "INSERT INTO `country` VALUES (null, 'VU', 'Vanuatu');\n" +
                "INSERT INTO `country` VALUES (null, 'VA', 'Vatican City State');\n" +
                "INSERT INTO `country` VALUES (null, 'VE', 'Venezuela');\n" +
                "INSERT INTO `country` VALUES (null, 'VN', 'Vietnam');\n" +
                "INSERT INTO `country` VALUES (null, 'VG', 'Virgin Islands (British)');\n" +
                "INSERT INTO `country` VALUES (null, 'VI', 'Virgin Islands (U.S.)');\n" +
                "INSERT INTO `country` VALUES (null, 'WF', 'Wallis and Futuna Islands');\n" +
                "INSERT INTO `country` VALUES (null, 'EH', 'Western Sahara');\n" +
                "INSERT INTO `country` VALUES (null, 'YE', 'Yemen');\n" +
                "INSERT INTO `country` VALUES (null, 'ZM', 'Zambia');\n" +
                "INSERT INTO `country` VALUES (null, 'ZW', 'Zimbabwe');"
        ).split("\n");

        // The literal above is split on newline into one INSERT per element. The last statement
        // has no trailing newline, so no empty element is produced. Each INSERT gives NULL for
        // country_id and lists its values in the createTable column order, so ids follow line
        // order: in a fresh table the first line gets id 1, the second id 2, and so on. Adding or
        // removing a line shifts the ids of all later countries, which changes what any stored
        // country_id refers to. Names that contain an apostrophe double it, as in People''s, to
        // stay valid SQL literals.
        for (int i = 0; i < statements.length; i++) {
            // Statements run one per executeSQL call in array order. A statement that fails stops
            // the loop only if executeSQL throws.
            executeSQL(statements[i]);
        }
    }
}
