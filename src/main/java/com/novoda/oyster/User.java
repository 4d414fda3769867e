/*
 * Stores the login state needed by the scraper's UserDetails contract in the default shared
 * preferences: a session id, a username, and a password that is passed through PasswordEncrypt
 * when written and when read. Every instance reads and writes the same preferences file, so a
 * session saved through one User is visible to any other, whichever constructor built it.
 */
package com.novoda.oyster;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.util.PasswordEncrypt;

import scraper.UserDetails;

public class User implements UserDetails {

    private final static String SESSION = "session";
    private final static String USERNAME = "username";
    private final static String PASSWORD = "password";

    private final SharedPreferences prefs;

    /**
     * Takes the application instance as its context, so callers such as MainActivity's field
     * initializer can build one without passing a context.
     */
    public User() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(Oyster.getInstance());
    }

    public User(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public String getSessionId() {
        return prefs.getString(SESSION, null);
    }

    @Override
    public void setSessionId(String sessionId) {
        // commit writes synchronously, so a read straight after this call already sees the new id.
        prefs.edit().putString(SESSION, sessionId).commit();
    }

    @Override
    public boolean hasSessionId() {
        // An empty string counts as no session, the same as a missing value.
        return !TextUtils.isEmpty(prefs.getString(SESSION, null));
    }

    @Override
    public String getUsername() {
        return prefs.getString(USERNAME, null);
    }

    @Override
    public String getPassword() {
        String pass = prefs.getString(PASSWORD, null);
        return PasswordEncrypt.decrypt(pass);
    }

    @Override
    public void setCredentials(String username, String password) {
        // Both values go through one editor, so they are committed together.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERNAME, username);
        editor.putString(PASSWORD, PasswordEncrypt.encrypt(password));
        editor.commit();
    }

    @Override
    public boolean hasCredentials() {
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword());
    }

    @Override
    public void clearCredentials() {
        // Afterwards hasCredentials is false because the username is gone, and hasSessionId is
        // false as well.
        setCredentials(null, null);
        setSessionId(null);
    }

}
