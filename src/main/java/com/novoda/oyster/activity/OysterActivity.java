package com.novoda.oyster.activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Base of the app's screens: an action bar activity whose start and stop are reported to
 * analytics as a pair.
 */
public class OysterActivity extends SherlockFragmentActivity {

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
