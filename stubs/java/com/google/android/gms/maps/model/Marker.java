/*
 * Stand-in for Google Maps for Android (Play services are not served by a registry here): a
 * plain stand-in for the map renderer. It draws nothing; it keeps markers and the camera.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
