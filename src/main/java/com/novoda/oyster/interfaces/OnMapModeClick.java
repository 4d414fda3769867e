/*
 * Callback fired when a map mode click happens.
 */
package com.novoda.oyster.interfaces;

public interface OnMapModeClick {

    void onMapModeClick();

}
