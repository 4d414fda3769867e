/*
 * Shows the About screen as a preference list loaded from an XML resource. One entry's summary
 * shows the app's version name, and three entries open other screens: the licences, and the terms
 * and privacy pages loaded from bundled HTML assets into a web view. onCreate registers the
 * activity as the click listener for those three keys, and onPreferenceClick dispatches on the
 * key. The action bar's home button finishes the activity, and analytics tracking starts and stops
 * with onStart and onStop.
 */
package com.novoda.oyster.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.novoda.oyster.R;
import com.novoda.oyster.builder.IntentFactory;

public class AboutActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String LICENSES = "licenses";
    private static final String PRIVACY = "privacy";
    private static final String TERMS = "terms";
    private static final String VERSION = "version";

    /**
     * The android_asset scheme loads these pages from the app's packaged assets folder.
     */
    private static final String TERMS_URL = "file:///android_asset/termsandconditions.html";
    private static final String PRIVACY_URL = "file:///android_asset/privacy.html";


    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_about);

        // Must come before setListeners and displayVersion, since findPreference finds entries
        // only after the XML has been added.
        addPreferencesFromResource(R.xml.about);

        setListeners();
        displayVersion();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void setListeners() {
        findPreference(LICENSES).setOnPreferenceClickListener(this);
        findPreference(TERMS).setOnPreferenceClickListener(this);
        findPreference(PRIVACY).setOnPreferenceClickListener(this);
    }

    private void displayVersion() {
        final Preference version = findPreference(VERSION);

        try {
            version.setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Returning false refuses any value change passed to it.
        return false;
    }

    public boolean onPreferenceClick(Preference pref) {
        boolean handled = false;

        final String key = pref.getKey();

        if (key.equals(LICENSES)) {
            startActivity(IntentFactory.getLicenses());
            handled = true;
        } else if (key.equals(TERMS)) {
            startActivity(IntentFactory.getWebView(TERMS_URL));
        } else if (key.equals(PRIVACY)) {
            startActivity(IntentFactory.getWebView(PRIVACY_URL));
        }

        return handled;
    }

}
