/*
 * Stand-in for BugSense's crash reporting library (not served by a registry here): it accepts
 * the session start and reports nothing.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d("BugSense", "session started for " + context.getPackageName());
    }
}
