/*
 * Relays account broadcasts to a single OnAccountRefreshed listener: a fetched account, a failed
 * update, or a changed alarm state, which asks the listener to restart its loader. Callers create
 * the receiver, set the listener and register it with getIntentFilter. Broadcasts that arrive
 * before a listener is set are dropped.
 */
package com.novoda.oyster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.novoda.oyster.interfaces.OnAccountRefreshed;
import com.novoda.oyster.service.DatabaseService;

public class AccountRefreshReceiver extends BroadcastReceiver {

    private OnAccountRefreshed accountRefreshedListener;

    public static AccountRefreshReceiver create() {
        return new AccountRefreshReceiver();
    }

    public void setOnAccountRefreshedListener(OnAccountRefreshed accountRefreshedListener) {
        this.accountRefreshedListener = accountRefreshedListener;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_account");
        intentFilter.addAction("account_update_failed");
        intentFilter.addAction(DatabaseService.ACTION_SET_ALARM_STATE);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            refreshAccount(intent);
        }
    }

    /**
     * Only the three actions added in getIntentFilter reach a callback. Any other action falls
     * through every branch and is ignored.
     */
    private void refreshAccount(Intent intent) {
        if (accountRefreshedListener != null) {
            if (intent.getAction().equals("get_account")) {
                accountRefreshedListener.onAccountRefreshed();
            } else if (intent.getAction().equals("account_update_failed")) {
                accountRefreshedListener.onAccountRefreshFailed();
            } else if (intent.getAction().equals(DatabaseService.ACTION_SET_ALARM_STATE)) {
                accountRefreshedListener.restartLoader();
            }
        }
    }
}
