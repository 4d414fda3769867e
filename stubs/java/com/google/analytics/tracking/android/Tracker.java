/*
 * Stand-in for Google Analytics for Android v2's tracker (not served by a registry here): it
 * accepts events and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void trackEvent(String category, String action, String label, Long value) {
        Log.d("Analytics", category + "/" + action + "/" + label + "/" + value);
    }
}
