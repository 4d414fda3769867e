/*
 * Callback for an account refresh succeeding or failing, plus a loader restart request.
 */
package com.novoda.oyster.interfaces;

public interface OnAccountRefreshed {

    void onAccountRefreshed();

    void onAccountRefreshFailed();

    void restartLoader();
}
