/*
 * Builds a local SQLite table that holds, for each weekday, the ordered names of 24 hours, and
 * returns either the day half or the night half of one weekday's row. Creating the helper opens
 * the writable database straight away. On first use this runs onCreate, and when the stored
 * version is older than 3 it runs onUpgrade. The open handle is shared through
 * ChogadiaHisab.database and also kept in this class's own field, which both query methods read by
 * _id.
 */
package com.welverix.chogadiahisab;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ChogadiaDbHelper extends SQLiteOpenHelper {

    /**
     * Set once in the constructor, so the query methods never open the database themselves.
     */
    private SQLiteDatabase database;

    ChogadiaDbHelper(Context context) {
        // Version 3 is checked against the stored version, and a database at an older version is
        // rebuilt through onUpgrade.
        super(context, "Chogadia", null, 3); // Set the name of the database
        // When this is called for the first time, the database itself will be created.

        //Create a reference to the local database.
        ChogadiaHisab.database = this.getWritableDatabase();
        database = ChogadiaHisab.database;
    }

    /**
     * Returns hour_13 through hour_24 of one weekday row, in column order; for example, id "1"
     * gives SHAMS, ZOHRA, OTARID and so on through ZOHAL. An id with no matching row gives an
     * empty cursor, and the caller must close the returned cursor.
     */
    Cursor queryNightHours(String id) {
        return database
                .rawQuery("SELECT hour_13, hour_14, hour_15, hour_16, hour_17, "
                                + "hour_18, hour_19, hour_20, hour_21, hour_22, hour_23, hour_24 "
                                + "FROM chogadia_table WHERE _id = ?"
                        , new String[]{id});
    }

    /**
     * Works like queryNightHours but reads hour_1 through hour_12; id "1" starts MUSHTARI,
     * MIRRIKH, SHAMS.
     */
    Cursor queryDayHours(String id) {
        return database
                .rawQuery("SELECT hour_1, hour_2, hour_3, hour_4, hour_5, "
                                + "hour_6, hour_7, hour_8, hour_9, hour_10, hour_11, hour_12 "
                                + "FROM chogadia_table WHERE _id = ?"
                        , new String[]{id});
    }

    @Override // Create our tables.
    public void onCreate(SQLiteDatabase db) {
        // Do the table creation queries here
        /*
         * The database is a Matrix * [ [(_id:int), (day:text), (hour_1:text)
         * , ... , (hour_24:text)] , ... ]
         */
        try {
            // The transaction makes the table and all seven rows appear together; if any statement
            // throws, endTransaction in the finally block rolls everything back.
            db.beginTransaction();
            db.execSQL("CREATE TABLE if not exists chogadia_table (_id INTEGER PRIMARY KEY, "
                    + "day TEXT, hour_1 TEXT, hour_2 TEXT, hour_3 TEXT, hour_4 TEXT, hour_5 TEXT, "
                    + "hour_6 TEXT, hour_7 TEXT, hour_8 TEXT, hour_9 TEXT, hour_10 TEXT, "
                    + "hour_11 TEXT, hour_12 TEXT, hour_13 TEXT, hour_14 TEXT, hour_15 TEXT, "
                    + "hour_16 TEXT, hour_17 TEXT, hour_18 TEXT, hour_19 TEXT, hour_20 TEXT, "
                    + "hour_21 TEXT, hour_22 TEXT, hour_23 TEXT, hour_24 TEXT)");

            // Rows use fixed ids from 1 (Sunday) to 7 (Saturday). The 24 values after the day name
            // fill hour_1 to hour_24 in order, and the first twelve are the day hours. The tabs
            // inside the string are just whitespace between SQL values.
            db.execSQL("INSERT INTO chogadia_table VALUES"+
                    "(1,'Sunday','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID',"+
                    "\t\t\t\t\t\t\t\t'SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL')");
            db.execSQL("INSERT INTO chogadia_table VALUES"+
                    "(2,'Monday','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI',"+
                    "\t\t\t\t\t\t\t\t'QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS')");
            db.execSQL("INSERT INTO chogadia_table VALUES"+
                    "(3,'Tuesday','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA',"+
                    "\t\t\t\t\t\t\t\t'MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR')");
            db.execSQL("INSERT INTO chogadia_table VALUES"+
                    "(4,'Wednesday','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL',"+
                    "\t\t\t\t\t\t\t\t'OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH')");
            db.execSQL("INSERT INTO chogadia_table VALUES"+
                    "(5,'Thursday','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS',"+
                    "\t\t\t\t\t\t\t\t'MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID')");
            db.execSQL("INSERT INTO chogadia_table VALUES"+
                    "(6,'Friday','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR',"+
                    "\t\t\t\t\t\t\t\t'ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI')");
            db.execSQL("INSERT INTO chogadia_table VALUES"+
                    "(7,'Saturday','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH',"+
                    "\t\t\t\t\t\t\t\t'ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA','OTARID','QAMAR','ZOHAL','MUSHTARI','MIRRIKH','SHAMS','ZOHRA')");
            // Without this call, endTransaction would roll back every statement above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override // Drop old tables when the version is updated.
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped whatever oldVersion is, so every upgrade throws away the table
        // and seeds it again from onCreate's constants; ghariTB is dropped here and never created
        // again.
        db.execSQL("DROP TABLE IF EXISTS ghariTB");
        db.execSQL("DROP TABLE IF EXISTS chogadia_table");
        // Now create the tables!
        onCreate(db);
    }
}
