/*
 * Shows the address of the nearest top-up point and offers a route to it or a visit to a website.
 * NearbyPointsMap calls updateNearestPoint with the user's location and the markers, which
 * restarts AddressLoader; its result comes back to onLoadFinished, where it is stored and its
 * address shown. showRoute builds a Google Maps directions URI from the stored point and location,
 * only when both are known.
 */
package com.novoda.oyster.fragment;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.novoda.oyster.R;
import com.novoda.oyster.builder.IntentFactory;
import com.novoda.oyster.loader.AddressLoader;
import com.novoda.oyster.loader.LoaderCallback;
import com.novoda.oyster.provider.TopUpPoint;
import com.novoda.oyster.util.AnalyticsEventTracker;

import java.util.ArrayList;
import java.util.List;

public class TopupInfo extends BaseFragment implements View.OnClickListener, LoaderCallback<TopUpPoint> {

    /**
     * Bundle keys under which updateNearestPoint packs the markers and the location for
     * AddressLoader.
     */
    public static final String BUNDLE_MARKERS = "markers";
    public static final String BUNDLE_LOCATION = "location";

    /**
     * Site opened in a web view by the visit button.
     */
    private static final String TFL_URL = "http://www.tfl.gov.uk/";

    private TextView addressText;

    /**
     * Last location passed in; null when the map had no fix, which also blocks showRoute.
     */
    private Location currentLocation;

    /**
     * Null until a load finishes, and after a load that found no point.
     */
    private TopUpPoint closestPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topup_location, container, false);
        addressText = (TextView) view.findViewById(R.id.top_up_nearest_point_address);
        view.findViewById(R.id.top_up_show_route).setOnClickListener(this);
        view.findViewById(R.id.top_up_visit_tfl).setOnClickListener(this);
        return view;
    }

    public void updateNearestPoint(Location location, List<MarkerOptions> markers) {
        // Stored even when null, so a missing fix clears the previous location and stops
        // showRoute.
        currentLocation = location;
        if (location != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(BUNDLE_MARKERS, toArrayList(markers));
            bundle.putParcelable(BUNDLE_LOCATION, location);
            new AddressLoader(this, context.getApplicationContext()).restart(getLoaderManager(), bundle);
        }
    }

    private ArrayList<MarkerOptions> toArrayList(List<MarkerOptions> markers) {
        // Copied because putParcelableArrayList needs an ArrayList.
        return new ArrayList<MarkerOptions>(markers);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_up_show_route:
                showRoute();
                break;
            case R.id.top_up_visit_tfl:
                startActivity(IntentFactory.getWebView(TFL_URL));
                break;
            default:
                break;
        }
    }

    private void showRoute() {
        AnalyticsEventTracker.showRoute();
        // The event is tracked even when no route can be opened.
        if (closestPoint != null && currentLocation != null) {
            startActivity(IntentFactory.getGoogleMapsDirections(createDirectionsUri()));
        }
    }

    private Uri createDirectionsUri() {
        // A point at 51.5,-0.12 and a location at 51.51,-0.13 give
        // "...&saddr=51.5,-0.12&daddr=51.51,-0.13".
        StringBuffer urlString = new StringBuffer();
        urlString.append("http://maps.google.com/maps?f=d&hl=en");
        urlString.append("&saddr=");
        urlString.append(Double.toString(closestPoint.getLatitude()));
        urlString.append(",");
        urlString.append(Double.toString(closestPoint.getLongitude()));
        urlString.append("&daddr=");
        urlString.append(Double.toString(currentLocation.getLatitude()));
        urlString.append(",");
        urlString.append(Double.toString(currentLocation.getLongitude()));
        return Uri.parse(urlString.toString());
    }

    @Override
    public void onLoadFinished(TopUpPoint result) {
        // Stored for showRoute as well as shown; the placeholder for no points has no position.
        closestPoint = AddressLoader.NO_POINT.equals(result.getName()) ? null : result;
        addressText.setText(result.getAddress());
    }

}
