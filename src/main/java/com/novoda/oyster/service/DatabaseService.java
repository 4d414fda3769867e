/*
 * Answers database requests on the service's worker thread, chosen by action. A balance lookup is
 * broadcast as a balance or as a failure. An account load broadcasts account-update-finished. An
 * alarm toggle writes the state and asks list loaders to restart. Intents with other actions do
 * nothing, and the intent and its action must be non-null.
 */
package com.novoda.oyster.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.novoda.oyster.builder.IntentFactory;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.database.DatabaseCardWriter;

import pojo.OysterAccount;

public class DatabaseService extends IntentService {

    public static final String ACTION_GET_ACCOUNT_FROM_DB = "fetch_account_from_db";
    public static final String ACTION_FETCH_BALANCE_FROM_DB = "fetch_balance_from_db";
    public static final String ACTION_FETCH_BALANCE_FROM_DB_FAILED = "fetch_balance_failed";
    public static final String ACTION_SET_ALARM_STATE = "set_alarm_state";

    public static final String EXTRA_ALARM_STATE = "extra_card_alarm_state";
    public static final String EXTRA_CARD_POSITION = "extra_card_position";
    public static final String EXTRA_CARD_NUMBER = "extra_card_number";
    private final DatabaseCardReader cardReader = new DatabaseCardReader();

    public DatabaseService() {
        this("DatabaseService");
    }

    public DatabaseService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getAction().equals(ACTION_FETCH_BALANCE_FROM_DB)) {
            getCardBalanceFromDb(intent);
        } else if (intent.getAction().equals(ACTION_GET_ACCOUNT_FROM_DB)) {
            getAccountFromDb();
        } else if(intent.getAction().equals(ACTION_SET_ALARM_STATE)){
            // A missing alarm-state extra defaults to false, which writes the alarm as off.
            setAlarmState(intent.getStringExtra(EXTRA_CARD_NUMBER), intent.getBooleanExtra(EXTRA_ALARM_STATE, false));
        }
    }

    private void setAlarmState(String cardNumber, boolean state) {
        DatabaseCardWriter cardWriter = new DatabaseCardWriter();
        cardWriter.setCardAlarmStatus(cardNumber, state);
        // The restart broadcast follows the write, so reloaded lists see the new state.
        sendBroadcast(IntentFactory.getListLoaderRestart());
    }

    private void getAccountFromDb() {
        OysterAccount account = new OysterAccount();
        account.setCardNumbers(cardReader.getAllCardNumbers());
        sendBroadcast(IntentFactory.getAccountUpdateFinished());
    }

    private void getCardBalanceFromDb(Intent intent) {
        // A missing position defaults to -1. When the reader returns no number for the position,
        // the default card's balance is used instead.
        String cardNumber = cardReader.getCardNumber(intent.getIntExtra(EXTRA_CARD_POSITION, -1));
        if (cardNumber == null) {
            cardNumber = cardReader.getDefaultCardNumber();
        }

        String cardBalance = cardReader.getCardBalance(cardNumber);
        // A null or empty stored balance is reported as a failure rather than sent.
        if ((cardBalance != null) && (!TextUtils.isEmpty(cardBalance))){
            sendBroadcast(IntentFactory.getUpdateBalanceFromDb(cardBalance));
        } else {
            sendBroadcast(IntentFactory.getBalanceFromDbFailed());
        }
    }
}
