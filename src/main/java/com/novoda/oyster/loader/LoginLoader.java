/*
 * Logs a user in on a background thread and returns the LoginHelper result. With no connection it
 * returns LoginHelper(false, null) without touching the network. Otherwise it wires a new User,
 * the client from Oyster.getHttpClient(), a scraper and a TFL connection into OysterLogin, and
 * returns whatever its login call gives.
 */
package com.novoda.oyster.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.novoda.oyster.User;
import com.novoda.oyster.application.Oyster;

import java.io.IOException;

import pojo.LoginHelper;

import scraper.OysterHttpClient;
import scraper.OysterLogin;
import scraper.OysterScraper;
import scraper.TflHttpConnection;

public class LoginLoader extends AsyncTaskLoader<LoginHelper> {

    private String password;
    private String username;

    public LoginLoader(Context context, String username, String password) {
        super(context);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Without forceLoad nothing would run, since AsyncTaskLoader leaves starting the load to
        // subclasses; every start therefore logs in again.
        forceLoad();
    }

    @Override
    public LoginHelper loadInBackground() {
        LoginHelper helper;
        if (!Oyster.getInstance().isConnected()) {
            helper = new LoginHelper(false, null);
        } else {
            try {
                User user = new User();
                OysterHttpClient httpClient = Oyster.getHttpClient();
                // The scraper and the connection are built on the same User and HTTP client
                // objects, which OysterLogin then uses together.
                OysterScraper scraper = new OysterScraper(user, httpClient);
                TflHttpConnection httpConnection = new TflHttpConnection(user, httpClient);
                OysterLogin oysterLogin = new OysterLogin(user, httpConnection, scraper);
                helper = oysterLogin.login(username, password);
            } catch (IOException e) {
                // An IOException is reported the same way as having no connection:
                // LoginHelper(false, null).
                helper = new LoginHelper(false, null);
            }
        }
        return helper;
    }
}
