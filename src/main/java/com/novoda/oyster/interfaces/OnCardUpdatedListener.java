/*
 * Callback for balances being updated, shown from the database with a message, or failing with
 * one.
 */
package com.novoda.oyster.interfaces;

public interface OnCardUpdatedListener {

    void onBalancesUpdated();

    void onBalanceFromDb(String message);
    
    void onBalanceUpdateFailed(String message);

}
