/*
 * Callback for a balance refresh starting, or ending offline or failed.
 */
package com.novoda.oyster.interfaces;

public interface OnBalanceRefreshUpdate {
    void onRefresh();
    void onOfflineOrFailedRefreshed();
}
