/*
 * Finds the top-up point nearest a given location from a list of map markers on a background
 * thread, and hands it to a LoaderCallback. restart passes a Bundle to the LoaderManager.
 * onCreateLoader takes the location and marker list out of that Bundle and builds an InnerLoader
 * from them, and onLoadFinished forwards the InnerLoader's result. Each marker becomes a
 * TopUpPoint carrying its distance to the location, and the point with the smallest distance wins.
 * An empty marker list yields a placeholder named NO_POINT instead.
 */
package com.novoda.oyster.loader;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.model.MarkerOptions;
import com.novoda.oyster.provider.TopUpPoint;

import java.util.ArrayList;
import java.util.List;

public class AddressLoader implements LoaderManager.LoaderCallbacks<TopUpPoint> {

    /**
     * Loader id passed to restartLoader; restarting under the same id replaces any earlier load
     * with one built from the new bundle.
     */
    private static final int ADDRESS_LOADER = 45;

    /**
     * Name and address of the placeholder result when there are no points to choose from.
     */
    public static final String NO_POINT = "Error";

    private final LoaderCallback callback;
    private final Context context;

    public AddressLoader(LoaderCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Starts a fresh search. The bundle must carry a Location under "location" and a marker list
     * under "markers", as getLocation and getMarkers read them.
     */
    public void restart(LoaderManager manager, Bundle bundle) {
        manager.restartLoader(ADDRESS_LOADER, bundle, this);
    }

    @Override
    public Loader<TopUpPoint> onCreateLoader(int i, Bundle bundle) {
        return new InnerLoader(context, getLocation(bundle), getMarkers(bundle));
    }

    private Location getLocation(Bundle bundle) {
        return bundle.getParcelable("location");
    }

    private ArrayList<MarkerOptions> getMarkers(Bundle bundle) {
        return bundle.getParcelableArrayList("markers");
    }

    @Override
    public void onLoadFinished(Loader<TopUpPoint> topUpPointLoader, TopUpPoint topUpPoint) {
        callback.onLoadFinished(topUpPoint);
    }

    @Override
    public void onLoaderReset(Loader<TopUpPoint> topUpPointLoader) {
        topUpPointLoader.forceLoad();
    }

    private static class InnerLoader extends AsyncTaskLoader<TopUpPoint> {

        private final Location location;
        private final List<MarkerOptions> markers;

        public InnerLoader(Context context, Location location, ArrayList<MarkerOptions> markers) {
            super(context);
            this.location = location;
            this.markers = markers;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not begin loading by itself, so forceLoad is what runs
            // loadInBackground; it runs on every start, and no earlier result is reused.
            forceLoad();
        }

        @Override
        public TopUpPoint loadInBackground() {
            // An empty list goes to the placeholder, so getClosestPointFromAllPoints always
            // receives at least one point for its get(0).
            return markers.size() > 0 ? findClosestPoint(markers) : createTopUpPlaceholder();
        }

        private TopUpPoint createTopUpPlaceholder() {
            TopUpPoint topUpPoint = new TopUpPoint();
            topUpPoint.setName(NO_POINT);
            topUpPoint.setAddress(NO_POINT);
            return topUpPoint;
        }

        private TopUpPoint findClosestPoint(List<MarkerOptions> markerOptions) {
            return getClosestPoint(markerOptions);
        }

        private TopUpPoint getClosestPoint(List<MarkerOptions> result) {
            List<TopUpPoint> points = new ArrayList<TopUpPoint>();
            for (MarkerOptions m : result) {
                points.add(markerToTopUpPoint(m));
            }
            return getClosestPointFromAllPoints(points);
        }

        /**
         * The marker title becomes the name and the snippet the address, matching how
         * TopupPointLoader fills title and snippet from the name and address columns. The distance
         * is computed against this loader's location before any comparison uses it.
         */
        private TopUpPoint markerToTopUpPoint(MarkerOptions markerOptions) {
            TopUpPoint t = new TopUpPoint();
            t.setName(markerOptions.getTitle());
            t.setAddress(markerOptions.getSnippet());
            t.setLatitude(markerOptions.getPosition().latitude);
            t.setLongitude(markerOptions.getPosition().longitude);
            t.createDistance(location);
            return t;
        }

        /**
         * Linear scan that keeps the first point with the smallest distance. Only a strictly
         * smaller distance replaces the current pick, so for distances 300, 120, 120 the second
         * point is returned.
         */
        private TopUpPoint getClosestPointFromAllPoints(List<TopUpPoint> points) {
            TopUpPoint newClosestPoint = points.get(0);
            for (TopUpPoint point : points) {
                if (point.getDistance() < newClosestPoint.getDistance()) {
                    newClosestPoint = point;
                }
            }
            return newClosestPoint;
        }
    }
}
