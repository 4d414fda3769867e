/*
 * Routes balance broadcasts to two listeners: card outcomes go to OnCardUpdatedListener and
 * scraper errors go to OnTFLErrorListener. The action string is turned into an enum constant and
 * switched on. Each failure case passes its source's action constant to onBalanceUpdateFailed, so
 * the listener can tell the sources apart. Both listeners must be set before broadcasts arrive, or
 * every broadcast is dropped.
 */
package com.novoda.oyster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.novoda.oyster.interfaces.OnCardUpdatedListener;
import com.novoda.oyster.interfaces.OnTFLErrorListener;
import com.novoda.oyster.service.BalanceUpdateService;
import com.novoda.oyster.service.CardDetailsService;
import com.novoda.oyster.service.DatabaseService;

public class BalanceUpdateReceiver extends BroadcastReceiver {

    private OnCardUpdatedListener cardRefreshedListener;
    private OnTFLErrorListener tflErrorListener;

    /**
     * Constant names are spelled exactly like the action strings, because handleIntent converts
     * actions with valueOf.
     */
    private enum action {
        action_update_card_failed, fetch_balance_from_db, fetch_balance_from_db_failed, update_finished, tfl_error;
    }

    public static BalanceUpdateReceiver create() {
        return new BalanceUpdateReceiver();
    }

    public void setOnCardRefreshedListener(OnCardUpdatedListener cardRefreshedListener) {
        this.cardRefreshedListener = cardRefreshedListener;
    }

    public void setOnTFLErrorListener(OnTFLErrorListener tflErrorListener) {
        this.tflErrorListener = tflErrorListener;
    }

    public IntentFilter getIntentFilter() {
        return createBalanceUpdateFilter();
    }

    private IntentFilter createBalanceUpdateFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CardDetailsService.ACTION_UPDATE_CARD_FAILED);
        intentFilter.addAction(BalanceUpdateService.ACTION_UPDATE_ALL_BALANCES);
        intentFilter.addAction(BalanceUpdateService.ACTION_UPDATE_FINISHED);
        intentFilter.addAction(DatabaseService.ACTION_FETCH_BALANCE_FROM_DB);
        intentFilter.addAction(BalanceUpdateService.ACTION_TFL_ERROR);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (listenersAreValid()) {
            // valueOf throws IllegalArgumentException for an action string that matches no
            // constant name, and NullPointerException for a null action.
            switch (action.valueOf(intent.getAction())) {
                case action_update_card_failed:                cardRefreshedListener.onBalanceUpdateFailed(CardDetailsService.ACTION_UPDATE_CARD_FAILED);
                    break;
                case update_finished:                            cardRefreshedListener.onBalancesUpdated();
                    break;
                // The balance is read from the extra keyed by the action string itself.
                case fetch_balance_from_db:                    cardRefreshedListener.onBalanceFromDb(intent.getStringExtra(DatabaseService.ACTION_FETCH_BALANCE_FROM_DB));
                    break;
                case fetch_balance_from_db_failed:            cardRefreshedListener.onBalanceUpdateFailed(DatabaseService.ACTION_FETCH_BALANCE_FROM_DB_FAILED);
                    break;
                case tfl_error:                                tflErrorListener.onTFLError(intent.getStringExtra(BalanceUpdateService.ACTION_TFL_ERROR));
                    break;
            }
        }
    }

    /**
     * Both listeners are required, even for actions that use only one of them.
     */
    private boolean listenersAreValid() {
        return cardRefreshedListener != null && tflErrorListener != null;
    }
}
