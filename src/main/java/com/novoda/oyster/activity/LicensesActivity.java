package com.novoda.oyster.activity;

import android.os.Bundle;

import com.novoda.oyster.R;

/**
 * Lists the libraries the app ships with their licences.
 */
public class LicensesActivity extends OysterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_licenses);
    }

}
