/*
 * Fetches one Oyster card's details by card number on a background thread through OysterScraper.
 * If the scraper raises a TFLErrorException, its message is broadcast as the intent from
 * IntentFactory.getTFLError, and the loader delivers null.
 */
package com.novoda.oyster.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.novoda.oyster.User;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.builder.IntentFactory;

import java.io.IOException;

import pojo.OysterCard;

import scraper.OysterScraper;
import scraper.TFLErrorException;

public class OysterCardLoader extends AsyncTaskLoader<OysterCard> {

    private String cardNumber;

    public OysterCardLoader(Context context, String cardNumber) {
        super(context);
        this.cardNumber = cardNumber;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // forceLoad makes each start fetch the card again; nothing is kept between starts.
        forceLoad();
    }

    @Override
    public OysterCard loadInBackground() {
        OysterCard card = null;
        try {
            card = new OysterScraper(new User(), Oyster.getHttpClient()).getOysterCard(cardNumber);
        } catch (IOException e) {
            //TODO swallowing, propagate to UI?
        } catch (TFLErrorException e) {
            // The error reaches listeners through a broadcast rather than through the loader
            // result, which stays null on this path.
            Oyster.getInstance().sendBroadcast(IntentFactory.getTFLError(e.getMessage()));
        }
        return card;
    }
}
