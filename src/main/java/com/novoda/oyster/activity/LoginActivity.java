/*
 * Inflates the login layout on top of whatever OysterActivity's onCreate sets up.
 */
package com.novoda.oyster.activity;

import android.os.Bundle;

import com.novoda.oyster.R;

public class LoginActivity extends OysterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
    }

}
