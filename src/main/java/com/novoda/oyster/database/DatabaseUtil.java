/*
 * Finds top-up points near a position by matching a geohash prefix through PointsProvider.
 */
package com.novoda.oyster.database;

import android.database.Cursor;

import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.provider.PointsProvider;

public class DatabaseUtil {

    private static final String[] POINTS_PROJECTION = new String[] {
            TopUpPointsTable.COLUMN_NAME, TopUpPointsTable.COLUMN_ADDRESS,
            TopUpPointsTable.COLUMN_POSTCODE, TopUpPointsTable.COLUMN_LATITUDE,
            TopUpPointsTable.COLUMN_LONGITUDE, TopUpPointsTable.COLUMN_GEOHASH
    };

    public static Cursor getNearestPoints(String geoPosition) {
        // Keeps the first six characters, so geoPosition needs at least six or substring throws;
        // rows match when their geohash starts with that prefix through LIKE 'prefix%'.
        String filteredGeoPosition = geoPosition.substring(0, 6);
        // The sort argument also carries LIMIT 35, so results come sorted by name and number at
        // most 35.
        return Oyster
                .getInstance()
                .getContentResolver()
                .query(PointsProvider.CONTENT_URI, POINTS_PROJECTION,
                        TopUpPointsTable.COLUMN_GEOHASH + " LIKE ?", new String[] {
                            filteredGeoPosition + "%"
                        },
                        TopUpPointsTable.COLUMN_NAME + " ASC LIMIT 35");
    }

}
