/*
 * Covers logging in and out against the fake site that the Site rule provides. A correct password
 * lands on the main screen and keeps the credentials, while a wrong password or no connection
 * keeps the login screen with an error. Logging out wipes credentials, session and cards. Several
 * checks read state back through a fresh User, so the credentials and session must outlive the
 * login screen's fields. The scraper test shows that an expired session is replaced by logging in
 * again, and that a failed re-login yields no cards.
 */
package com.novoda.oyster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidhost.Host;

import com.novoda.oyster.R;
import com.novoda.oyster.Site;
import com.novoda.oyster.User;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.database.DatabaseCardReader;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scraper.OysterScraper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final Site site = new Site();

    @Test
    public void logsInThroughTheScreenAndKeepsTheCredentials() {
        Activity screen = Site.logIn("alice", "oyster123");

        assertEquals(MainActivity.class, screen.getClass());
        User user = new User();
        assertEquals("alice", user.getUsername());
        assertEquals("oyster123", user.getPassword());
        assertTrue(user.hasSessionId());
        // The password is read raw from the default preferences, and the assertion only demands
        // that the plain text is absent.
        String stored = PreferenceManager.getDefaultSharedPreferences(Oyster.getInstance()).getString("password", null);
        assertFalse(stored.contains("oyster123"));
    }

    @Test
    public void aWrongPasswordShowsTheSiteError() {
        Activity screen = Site.logIn("alice", "wrong");

        assertEquals(LoginActivity.class, screen.getClass());
        TextView error = (TextView) screen.findViewById(R.id.login_error);
        assertTrue(error.isShown());
        assertEquals("The username or password you entered is not correct.", error.getText().toString());
        // A refused login leaves no credentials saved.
        assertFalse(new User().hasCredentials());
    }

    @Test
    public void offlineShowsThatNoConnectionIsAvailable() {
        Activity screen = Host.launch();
        // Connectivity is switched off after launch but before the click, so the check happens
        // when the button is pressed. The login screen must stay in front with the
        // internet_not_available text.
        Oyster.getInstance().setConnected(false);
        ((TextView) screen.findViewById(R.id.login_username)).setText("alice");
        ((TextView) screen.findViewById(R.id.login_password)).setText("oyster123");
        screen.findViewById(R.id.login_button).performClick();
        Host.settle();

        assertEquals(screen, Host.front());
        assertEquals(screen.getString(R.string.internet_not_available), ((TextView) screen.findViewById(R.id.login_error)).getText().toString());
    }

    @Test
    public void theLoginButtonNeedsThreeCharactersInBothFields() {
        Activity screen = Host.launch();
        TextView username = (TextView) screen.findViewById(R.id.login_username);
        TextView password = (TextView) screen.findViewById(R.id.login_password);
        View button = screen.findViewById(R.id.login_button);

        // The button tracks both fields: 3 and 2 characters keep it off, 3 and 3 turn it on, and
        // shortening the username to 2 turns it off again.
        username.setText("abc");
        password.setText("ab");
        assertFalse(button.isEnabled());
        password.setText("abc");
        assertTrue(button.isEnabled());
        username.setText("ab");
        assertFalse(button.isEnabled());
    }

    @Test
    public void registerOpensTheRegistrationPage() {
        Host.launch().findViewById(R.id.register_button).performClick();
        Host.settle();

        Activity web = Host.front();
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals("https://oyster.tfl.gov.uk/oyster/link/0004.do", Site.webPage(web));
    }

    @Test
    public void anExpiredSessionIsLoggedInAgainOnce() throws Exception {
        Site.logIn("alice", "oyster123");
        User user = new User();
        // A stale session id makes the scraper's first request meet an expired session. Getting
        // both card numbers back means it logged in again with the stored credentials and saved a
        // new session id.
        user.setSessionId("EXPIRED");

        assertEquals(Arrays.asList("123456789012", "210987654321"), new OysterScraper(user, Oyster.getHttpClient()).getOysterAccount().getCardNumbers());
        assertNotEquals("EXPIRED", user.getSessionId());

        // With a password the site refuses, the re-login fails and the account comes back with an
        // empty card list instead of throwing.
        user.setCredentials("alice", "changed");
        user.setSessionId("EXPIRED");
        assertTrue(new OysterScraper(user, Oyster.getHttpClient()).getOysterAccount().getCardNumbers().isEmpty());
    }

    @Test
    public void logOutClearsCredentialsAndCardsAndReturnsToLogin() {
        Activity main = Site.logIn("alice", "oyster123");

        Host.selectMenuItem(main, R.id.menu_logout);

        assertEquals(LoginActivity.class, Host.front().getClass());
        User user = new User();
        assertFalse(user.hasCredentials());
        assertNull(user.getSessionId());
        // Logging out also empties the card table, not only the credentials.
        assertEquals(0, new DatabaseCardReader().getCardCount());
    }
}
