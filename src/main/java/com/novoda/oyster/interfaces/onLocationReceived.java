/*
 * Callback that receives a device Location once one is available.
 */
package com.novoda.oyster.interfaces;

import android.location.Location;

public interface onLocationReceived {

    public void onLocationReceived(Location location);

}
