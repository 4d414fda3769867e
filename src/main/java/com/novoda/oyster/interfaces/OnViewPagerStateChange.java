/*
 * Callback that passes a new boolean state for a view pager.
 */
package com.novoda.oyster.interfaces;

public interface OnViewPagerStateChange {

    void onViewPagerStateChange(boolean state);

}
