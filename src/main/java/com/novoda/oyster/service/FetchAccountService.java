package com.novoda.oyster.service;

import android.app.IntentService;
import android.content.Intent;

import com.novoda.oyster.builder.ServiceFactory;
import com.novoda.oyster.database.DatabaseCardReader;

/**
 * This service queries the database and if there are any cards it will then
 * start a service to retrieve the cards from the database. If no cards are
 * found it starts an update service to retrieve the cards from an online TfL
 * instance. Nothing is done if the incoming intent has no action.
 */
public class FetchAccountService extends IntentService {
    public static final String ACTION_UPDATE_ACCOUNT = "get_account";
    public static final String ACTION_UPDATE_ACCOUNT_FAILED = "account_update_failed";

    /**
     * The platform creates the service through this no-argument constructor; the name given here
     * labels its worker thread.
     */
    public FetchAccountService() {
        this("FetchAccountService");
    }

    public FetchAccountService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any non-null action starts the lookup; the action is never compared with
        // ACTION_UPDATE_ACCOUNT.
        if (intent.getAction() != null) {
            getAccount();
        }
    }

    private void getAccount() {
        if (databaseHasAccount()) {
            getAccountFromDB();
        } else {
            getAccountFromTFL();
        }
    }

    private boolean databaseHasAccount() {
        // A count of zero sends the request online to the update service instead of the database
        // service.
        return new DatabaseCardReader().getCardCount() > 0;
    }

    private void getAccountFromDB() {
        startService(ServiceFactory.getAccountFromDB());
    }

    private void getAccountFromTFL() {
        startService(ServiceFactory.getAccountUpdateService());

    }
}
