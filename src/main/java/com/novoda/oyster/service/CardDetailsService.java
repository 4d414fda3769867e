/*
 * Fetches a card from the scraper and hands its top-up or add-card web address to a web view. Each
 * intent first opens the web view with an empty address. It then resolves a card number from the
 * position or number extras, scrapes the card into the card field and broadcasts the URL chosen by
 * the action. Network failures and scraper errors broadcast the matching failure plus a null URL.
 * A null card or an unknown action broadcasts nothing further.
 */
package com.novoda.oyster.service;

import android.app.IntentService;
import android.content.Intent;

import com.novoda.oyster.User;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.builder.IntentFactory;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.util.Log;

import java.io.IOException;

import pojo.OysterCard;

import scraper.OysterScraper;
import scraper.TFLErrorException;

public class CardDetailsService extends IntentService {

    public static final String ACTION_FETCH_ADD_CARD_URL = "action_add_card";
    public static final String ACTION_FETCH_TOP_UP_URL = "action_top_up";
    public static final String ACTION_URL_UPDATED = "url_updated";
    public static final String ACTION_UPDATE_CARD_FAILED = "action_update_card_failed";
    public static final String ACTION_FETCH_BALANCE_FROM_DB_FAILED = "action_balance_from_db_failed";
    public static final String EXTRA_CARD_POSITION = "extra_card_position";
    public static final String EXTRA_CARD_NUMBER = "extra_card_number";
    public static final String EXTRA_URL = "extra_url";

    /**
     * Set by getOysterCard and read by handleIntentAction, so the lookup must come first within
     * each intent.
     */
    private OysterCard card = null;

    public CardDetailsService(String name) {
        super(name);
    }

    public CardDetailsService() {
        this("CardDetailsService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CardDetails OnCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Started before the scrape, so the web view is already open when either the URL or the
        // null-URL failure is broadcast.
        startActivity(IntentFactory.getWebView(""));
        try {
            if (getOysterCard(getCardNumber(intent))) {
                handleIntentAction(intent);
            }
        } catch (IOException e) {
            // A failure is broadcast as for a balance update, and the web view gets no URL, which
            // closes it.
            e.printStackTrace();
            sendBroadcast(IntentFactory.getCardUpdateFailed());
            sendBroadcast(IntentFactory.getWebViewUrlFetched(null));
        } catch (TFLErrorException e) {
            e.printStackTrace();
            sendBroadcast(IntentFactory.getTFLError(e.getMessage()));
            sendBroadcast(IntentFactory.getWebViewUrlFetched(null));
        }
    }

    private String getCardNumber(Intent intent) throws IOException {
        // A position takes precedence over a card number, and -1 marks a missing position. With
        // neither extra present this throws, and the failure is broadcast.
        if (intent.getIntExtra(EXTRA_CARD_POSITION, -1) != -1) {
            // The extra is read twice with the same default. A position of 2, for example, is
            // looked up in the database even when a card number extra is also present.
            return getCardNumberFromPosition(intent.getIntExtra(EXTRA_CARD_POSITION, -1));
        } else if (intent.getStringExtra(EXTRA_CARD_NUMBER) != null) {
            return intent.getStringExtra(EXTRA_CARD_NUMBER);
        }
        throw new IOException("No card number found");
    }

    private String getCardNumberFromPosition(int cardPosition) {
        return new DatabaseCardReader().getCardNumber(cardPosition);
    }

    private boolean getOysterCard(String cardNumber) throws IOException, TFLErrorException {
        card = getCardFromTFL(cardNumber);
        // A null card returns false, which skips the action handling, so no URL is broadcast.
        return card != null;
    }

    private OysterCard getCardFromTFL(String cardNumber) throws IOException, TFLErrorException {
        return new OysterScraper(new User(), Oyster.getHttpClient()).getOysterCard(cardNumber);
    }

    private void handleIntentAction(Intent intent) {
        // Actions other than top-up and add-card still fetch the card but broadcast nothing.
        if (intent.getAction().equals(ACTION_FETCH_TOP_UP_URL)) {
            startTopUpActivity(card);
        } else if (intent.getAction().equals(ACTION_FETCH_ADD_CARD_URL)) {
            startAddCardActivity(card);
        }
    }

    private void startTopUpActivity(OysterCard card) {
        sendBroadcast(IntentFactory.getWebViewUrlFetched(card.getTopUpUrl()));
    }

    private void startAddCardActivity(OysterCard card) {
        sendBroadcast(IntentFactory.getWebViewUrlFetched(card.getAddCardUrl()));
    }
}
