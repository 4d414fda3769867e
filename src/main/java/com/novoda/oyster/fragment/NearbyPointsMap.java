/*
 * Map fragment showing top-up points around the camera target. When its view is created it obtains
 * the map once, turns gestures off, and moves the camera to the last GPS fix or to fixed fallback
 * coordinates. Each camera change may clear old markers, then restarts TopupPointLoader with the
 * target; results are added as markers, counted, and passed with the user's location to the
 * TopupInfo fragment. NearbyPointsMain calls initMapMode and initUi to turn gestures on and off.
 */
package com.novoda.oyster.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.novoda.oyster.R;
import com.novoda.oyster.loader.LoaderCallback;
import com.novoda.oyster.loader.TopupPointLoader;

import java.util.List;

public class NearbyPointsMap extends SupportMapFragment implements LoaderCallback<List<MarkerOptions>>, GoogleMap.OnInfoWindowClickListener {

    /**
     * Fallback centre used when there is no last known GPS location.
     */
    private static final double LONDON_LAT = 51.5001402;
    private static final double LONDON_LONG = -0.1261932;

    /**
     * Key under which startLoad puts the camera target for the loader.
     */
    public static final String BUNDLE_LATLNG_LOCATION = "location";

    /**
     * Zoom for the first camera move.
     */
    private static final int ZOOM_LEVEL = 14;

    private GoogleMap map;
    /**
     * Markers added since the map was last cleared; clearMap resets it to 0.
     */
    private int overlayCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(inflater, viewGroup, bundle);
        setUpMapIfNeeded();
        return view;
    }

    private void setUpMapIfNeeded() {
        // The map is kept once obtained; if getMap returns null nothing is set up and a later view
        // creation tries again.
        if (map == null) {
            map = getMap();
            if (map != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        initUi();
        initListeners();
        // Enables the location layer whose getMyLocation value is later passed to TopupInfo.
        map.setMyLocationEnabled(true);
        // Listeners are set first, so the end of this camera move reports a change and starts the
        // first load.
        map.animateCamera(zoomToLastKnownLatLng());
    }

    public void initUi() {
        if (map != null) {
            // Also called by NearbyPointsMain when map mode ends, which is why it is public and
            // null-checked.
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    private void initListeners() {
        map.setOnInfoWindowClickListener(this);
        map.setOnCameraChangeListener(new MapViewChangeListener());
    }

    private CameraUpdate zoomToLastKnownLatLng() {
        return CameraUpdateFactory.newLatLngZoom(getLastKnownLatLng(), ZOOM_LEVEL);
    }

    private LatLng getLastKnownLatLng() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is asked; a null result falls back to the fixed coordinates.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return locationToLatLng(location);
    }

    private LatLng locationToLatLng(Location location) {
        return location == null ? new LatLng(LONDON_LAT, LONDON_LONG) : new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        new AlertDialog.Builder(getActivity()).setTitle(marker.getTitle()).setMessage(marker.getSnippet()).show();
    }

    private class MapViewChangeListener implements GoogleMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The camera target is the map centre, used as the search location.
            NearbyPointsMap.this.reloadData(cameraPosition.target);
        }
    }

    private void reloadData(LatLng location) {
        initOverlay(location);
    }

    private void initOverlay(LatLng location) {
        clearMap();
        startLoad(location);
    }

    private void startLoad(LatLng location) {
        // Restarting replaces any load still running with one for the new location.
        new TopupPointLoader(this, getActivity().getApplicationContext()).restart(getLoaderManager(), createLocationBundle(location));
    }

    private Bundle createLocationBundle(LatLng location) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_LATLNG_LOCATION, location);
        return bundle;
    }

    private void clearMap() {
        // Markers are cleared only after more than 25 have built up: loads of 20 and then 10 give
        // 30, so the next camera change clears the map and resets the count.
        if (overlayCount > 25) {
            map.clear();
            overlayCount = 0;
        }
    }

    @Override
    public void onLoadFinished(List<MarkerOptions> result) {
        for (MarkerOptions overlay : result) {
            map.addMarker(overlay);
        }
        overlayCount += result.size();
        updateTopupInfoFragment(result);
    }

    private void updateTopupInfoFragment(List<MarkerOptions> result) {
        TopupInfo topupInfo = (TopupInfo) getFragmentManager().findFragmentById(R.id.topupInfo);
        // getMyLocation can be null; TopupInfo then skips the address lookup.
        topupInfo.updateNearestPoint(map.getMyLocation(), result);
    }

    public void initMapMode() {
        if (map != null) {
            // Only gestures are enabled; zoom controls stay off.
            map.getUiSettings().setAllGesturesEnabled(true);
        }
    }

}
