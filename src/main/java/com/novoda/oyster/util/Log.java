package com.novoda.oyster.util;

/**
 * The app's log, under one tag.
 */
public class Log {

    private static final String TAG = "Oyster";

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

}
