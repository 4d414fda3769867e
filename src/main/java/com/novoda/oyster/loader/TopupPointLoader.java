/*
 * Loads map markers for the top-up points near a location off the main thread and hands the list
 * to a LoaderCallback. restart passes a Bundle to the LoaderManager, and onCreateLoader takes a
 * LatLng from it under "location" to build an InnerLoader. That loader geohashes the location,
 * asks DatabaseUtil for nearby rows, and turns each row into a marker. Each marker's title is the
 * name column and its snippet the address column, the fields AddressLoader reads back.
 */
package com.novoda.oyster.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.novoda.oyster.R;
import com.novoda.oyster.database.DatabaseUtil;
import com.novoda.oyster.util.Geohash;

import java.util.ArrayList;
import java.util.List;

public class TopupPointLoader implements LoaderManager.LoaderCallbacks<List<MarkerOptions>> {

    /**
     * Loader id; restartLoader with this id drops any earlier load and starts over with the new
     * bundle.
     */
    private static final int TOPUP_LOADER = 4;

    private final LoaderCallback callback;
    private final Context context;

    public TopupPointLoader(LoaderCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void restart(LoaderManager loaderManager, Bundle bundle) {
        loaderManager.restartLoader(TOPUP_LOADER, bundle, this);
    }

    @Override
    public Loader<List<MarkerOptions>> onCreateLoader(int i, Bundle bundle) {
        // The "location" entry must be a LatLng, because InnerLoader takes a LatLng; AddressLoader
        // reads a Location under the same key from its own bundle.
        return new InnerLoader(context, bundle.getParcelable("location"));
    }

    @Override
    public void onLoadFinished(Loader<List<MarkerOptions>> listLoader, List<MarkerOptions> markerOptions) {
        callback.onLoadFinished(markerOptions);
    }

    @Override
    public void onLoaderReset(Loader<List<MarkerOptions>> listLoader) {
        listLoader.forceLoad();
    }

    private static class InnerLoader extends AsyncTaskLoader<List<MarkerOptions>> {

        /**
         * Marker icon from R.drawable.location_point, built once for each InnerLoader and shared
         * by every marker it makes.
         */
        private final BitmapDescriptor image = BitmapDescriptorFactory.fromResource(R.drawable.location_point);
        private final LatLng location;

        public InnerLoader(Context context, LatLng location) {
            super(context);
            this.location = location;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }

        @Override
        public List<MarkerOptions> loadInBackground() {
            Cursor cursor = getNearestTopUpPoints();
            List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
            // moveToFirst returns false on an empty cursor, so no matching rows gives an empty
            // list instead of a read at an invalid position.
            if (cursor.moveToFirst()) {
                do {
                    overlays.add(getMarkerFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            // The cursor is closed once every row has been copied into a marker; the returned list
            // keeps no reference to it.
            cursor.close();
            return overlays;
        }

        private Cursor getNearestTopUpPoints() {
            // The location's geohash is the key that DatabaseUtil.getNearestPoints receives to
            // select rows.
            String geoHash = Geohash.getInstance().encode(location.latitude, location.longitude);
            return DatabaseUtil.getNearestPoints(geoHash);
        }

        private LatLng cursorToLatLng(Cursor cursor) {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
            // query must return latitude, longitude, name and address columns.
            double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            double lng = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            return new LatLng(lat, lng);
        }

        private MarkerOptions getMarkerFromCursor(Cursor cursor) {
            return new MarkerOptions()
                    .icon(image)
                    .position(cursorToLatLng(cursor))
                    .title(getTitleFromCursor(cursor))
                    .snippet(getAddress(cursor));
        }

        private String getTitleFromCursor(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndexOrThrow("name"));
        }

        private String getAddress(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndexOrThrow("address"));
        }
    }
}
