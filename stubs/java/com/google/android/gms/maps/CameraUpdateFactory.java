/*
 * Stand-in for Google Maps for Android (Play services are not served by a registry here): a
 * plain stand-in for the map renderer. It draws nothing; it keeps markers and the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}
