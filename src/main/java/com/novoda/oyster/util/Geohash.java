/*
 * Encodes a latitude and longitude as a 12-character geohash through one shared instance. encode
 * keeps its ranges in local arrays, so the instance holds no state between calls.
 */
package com.novoda.oyster.util;

/**
 * Standard base-32 geohash: latitude and longitude ranges are halved in turn, longitude first,
 * and every five bits give one character.
 */
public class Geohash {

    private static final String BASE_32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    /**
     * Twelve characters are 60 bits, 30 for each coordinate.
     */
    private static final int PRECISION = 12;

    private static final Geohash INSTANCE = new Geohash();

    public static Geohash getInstance() {
        return INSTANCE;
    }

    public String encode(double latitude, double longitude) {
        double[] latRange = {-90.0, 90.0};
        double[] lonRange = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder(PRECISION);
        boolean evenBit = true;
        int bit = 0;
        int character = 0;
        while (hash.length() < PRECISION) {
            character <<= 1;
            if (evenBit) {
                // Trace for (0, 0): longitude 0 at mid 0 gives 1, and latitude gives 1. Then
                // longitude 0 below 90 gives 0, latitude 0 below 45 gives 0, and longitude 0 below
                // 45 gives 0. The bits 11000 make 24, which is 's'.
                character |= halve(lonRange, longitude);
            } else {
                character |= halve(latRange, latitude);
            }
            evenBit = !evenBit;
            if (++bit == 5) {
                hash.append(BASE_32.charAt(character));
                bit = 0;
                character = 0;
            }
        }
        return hash.toString();
    }

    private int halve(double[] range, double value) {
        double mid = (range[0] + range[1]) / 2;
        // A value exactly on the midpoint goes to the upper half and gives bit 1. The range array
        // is narrowed in place for the next bit of that coordinate.
        if (value >= mid) {
            range[0] = mid;
            return 1;
        }
        range[1] = mid;
        return 0;
    }

}
