/*
 * Launching with nobody logged in must land on the login screen with both fields and both buttons
 * visible.
 */
package com.novoda.oyster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidhost.Host;

import com.novoda.oyster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchedLoggedOutEndsOnTheLoginScreen() {
        Activity screen = Host.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        // isShown also requires every parent to be visible, so this checks that the form is really
        // on screen.
        for (int id : new int[] {R.id.login_username, R.id.login_password, R.id.login_button, R.id.register_button}) {
            assertTrue(screen.findViewById(id).isShown());
        }
    }
}
