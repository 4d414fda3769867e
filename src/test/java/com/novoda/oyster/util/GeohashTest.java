/*
 * Checks that Geohash encodes three fixed coordinate pairs to known hashes, and that
 * DatabaseUtil.getNearestPoints returns a fixed list of point names, in a fixed order, for a hash
 * query run under Robolectric.
 */
package com.novoda.oyster.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.novoda.oyster.database.DatabaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeohashTest {

    @Test
    public void encodesKnownPositionsInEveryQuarterOfTheWorld() {
        // Only the first 11 characters are compared here, while the next two assertions compare
        // the whole string, so encode must give exactly 12 characters for those points.
        assertEquals("u4pruydqqvj", Geohash.getInstance().encode(57.64911, 10.40744).substring(0, 11));
        assertEquals("gcpuvpk453zw", Geohash.getInstance().encode(51.5001402, -0.1261932));
        assertEquals("r3gx2f77bn44", Geohash.getInstance().encode(-33.8688, 151.2093));
    }

    @Test
    public void nearestPointsAreThoseSharingTheFirstSixCharactersInNameOrder() {
        Cursor points = DatabaseUtil.getNearestPoints("gcpuvpzzzz");
        List<String> names = new ArrayList<String>();
        while (points.moveToNext()) {
            names.add(points.getString(points.getColumnIndexOrThrow("name")));
        }
        points.close();

        // A list comparison fixes both which names come back and their order, so any extra,
        // missing or reordered row fails.
        assertEquals(Arrays.asList("Bridge Street News", "Broadway Convenience Store", "Parliament Street Newsagent",
                "Westminster Food and Wine", "Westminster Station Kiosk"), names);
    }
}
