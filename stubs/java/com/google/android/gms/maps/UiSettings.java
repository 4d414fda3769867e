/*
 * Stand-in for Google Maps for Android (Play services are not served by a registry here): a
 * plain stand-in for the map renderer. It draws nothing; it keeps markers and the camera.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean gesturesEnabled = true;
    private boolean zoomControlsEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return gesturesEnabled;
    }
}
