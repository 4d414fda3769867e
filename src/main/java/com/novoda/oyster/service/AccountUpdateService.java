/*
 * Background worker that handles account_update_tfl. It scrapes the user's account, records its
 * card count for analytics, stores the card numbers and broadcasts finished, failed or the
 * scraper's error message. When online it then starts the all-balances update whatever the
 * scrape's outcome; when offline it only broadcasts failure. Intents with any other action do
 * nothing.
 */
package com.novoda.oyster.service;

import android.app.IntentService;
import android.content.Intent;

import com.novoda.oyster.User;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.builder.IntentFactory;
import com.novoda.oyster.builder.ServiceFactory;
import com.novoda.oyster.database.DatabaseCardWriter;
import com.novoda.oyster.util.AnalyticsEventTracker;

import java.io.IOException;

import pojo.OysterAccount;

import scraper.OysterScraper;
import scraper.TFLErrorException;

public class AccountUpdateService extends IntentService {

    public static final String ACTION_UPDATE_ACCOUNT_TFL = "account_update_tfl";

    public AccountUpdateService() {
        this("AccountUpdateService");
    }

    public AccountUpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals(ACTION_UPDATE_ACCOUNT_TFL)) {
                if (Oyster.getInstance().isConnected()) {
                    // Card numbers are stored before the balance update is started, because that
                    // service reads the numbers it updates from the database.
                    scrapeAccount();
                    getBalanceFromTFL();
                } else {
                    accountUpdateFailed();
                }
            }
        }

    }

    private void scrapeAccount() {
        try {
            OysterAccount account = getAccount();
            AnalyticsEventTracker.cardCount(account.getCardCount());
            new DatabaseCardWriter().addOysterCardNumbers(account.getCardNumbers());
            sendBroadcast(IntentFactory.getAccountUpdateFinished());
        } catch (IOException e) {
            // A network failure and a scraper error are broadcast separately, so receivers can
            // show the scraper's own message.
            sendBroadcast(IntentFactory.getAccountUpdateFailed());
        } catch (TFLErrorException e) {
            sendBroadcast(IntentFactory.getTFLError(e.getMessage()));
        }
    }

    private OysterAccount getAccount() throws IOException, TFLErrorException {
        return new OysterScraper(new User(), Oyster.getHttpClient()).getOysterAccount();
    }

    private void getBalanceFromTFL() {
        this.startService(ServiceFactory.getUpdateAllBalance());
    }

    private void accountUpdateFailed() {
        sendBroadcast(IntentFactory.getAccountUpdateFailed());
    }
}
