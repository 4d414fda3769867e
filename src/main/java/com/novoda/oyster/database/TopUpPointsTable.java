/*
 * Holds the schema of the top-up points table and the SQLiteDatabase hooks that create it and,
 * when onUpgrade is called, rebuild it empty.
 */
package com.novoda.oyster.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TopUpPointsTable {

    public static final String TABLE_TOP_UP_POINTS = "pointsTable";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_ADDRESS = "address";

    public static final String COLUMN_POSTCODE = "postcode";

    public static final String COLUMN_LATITUDE = "latitude";

    public static final String COLUMN_LONGITUDE = "longitude";

    /**
     * Geohash text that DatabaseUtil.getNearestPoints matches by prefix.
     */
    public static final String COLUMN_GEOHASH = "geohash";

    /**
     * Only name is required; latitude and longitude are declared double, and _id autoincrements.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_TOP_UP_POINTS +
            "(" + COLUMN_ID + " integer primary key autoincrement," +
            COLUMN_NAME + " text not null," +
            COLUMN_ADDRESS + " text," +
            COLUMN_POSTCODE + " text," +
            COLUMN_LATITUDE + " double," +
            COLUMN_LONGITUDE + " double," +
            COLUMN_GEOHASH + " text" +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        try {
            // A failing CREATE, for example when the table already exists, is logged under
            // OysterTable's name and not rethrown.
            database.execSQL(DATABASE_CREATE);
        } catch (Exception e) {
            Log.w(OysterTable.class.getName(), e.getMessage());
        }
    }

    public static void onUpgrade(SQLiteDatabase database,
            int oldVersion, int newVersion) {
        Log.w(OysterTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Every stored point is lost: the table is dropped if present and recreated empty by
        // onCreate, whatever the two version numbers are.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TOP_UP_POINTS);
        onCreate(database);
    }

}
