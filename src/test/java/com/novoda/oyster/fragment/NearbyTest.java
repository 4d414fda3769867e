/*
 * Tests the nearby top-up points map on the main screen. openWithGpsFixAt grants fine location and
 * seeds a last known GPS fix unless the latitude is zero. It then logs in and returns the map held
 * by the NearbyPointsMap fragment, so the fix is already in place when the main screen opens. The
 * tests cover the markers and nearest address around a fix, the route and TfL buttons, map mode,
 * and the camera target used when there is no fix.
 */
package com.novoda.oyster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import androidhost.Host;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.novoda.oyster.R;
import com.novoda.oyster.Site;
import com.novoda.oyster.activity.WebViewActivity;
import com.novoda.oyster.application.Oyster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Rule
    public final Site site = new Site();

    private Activity main;

    private GoogleMap openWithGpsFixAt(double latitude, double longitude) {
        shadowOf(Oyster.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A latitude of 0 means no fix, so no last known location is set, and the no-fix test
        // relies on that.
        if (latitude != 0) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            shadowOf((LocationManager) Oyster.getInstance().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        main = Site.logIn("alice", "oyster123");
        return ((NearbyPointsMap) fragments().findFragmentById(R.id.map)).getMap();
    }

    private android.support.v4.app.FragmentManager fragments() {
        return ((FragmentActivity) main).getSupportFragmentManager();
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<String>();
        // Titles are collected in marker order and compared as a list, so order matters.
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void showsThePointsNearTheFixAndTheNearestOnesAddress() throws Exception {
        GoogleMap map = openWithGpsFixAt(51.5005, -0.1250);

        // Five points are near this fix, and the nearest one supplies the address shown below the
        // map.
        assertEquals(Arrays.asList("Bridge Street News", "Broadway Convenience Store", "Parliament Street Newsagent",
                "Westminster Food and Wine", "Westminster Station Kiosk"), titles(map));
        assertEquals("Bridge Street, London", ((TextView) main.findViewById(R.id.top_up_nearest_point_address)).getText().toString());

        Host.tap(main, "Show route");
        Intent route = Host.outsideIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route URL has saddr at 51.5007,-0.1246 and daddr at the fix. The fix's longitude
        // prints as -0.125 because the double drops the trailing zero.
        assertTrue(route.getDataString().endsWith("&saddr=51.5007,-0.1246&daddr=51.5005,-0.125"));

        Host.tap(main, "Visit TfL");
        assertEquals(WebViewActivity.class, Host.front().getClass());
        assertEquals("http://www.tfl.gov.uk/", Site.webPage(Host.front()));
    }

    @Test
    public void farFromAnyPointShowRouteDoesNothing() {
        // This fix is far from every point, so there is no nearest point and Show route starts
        // nothing outside the app.
        openWithGpsFixAt(53.4794, -2.2453);

        Host.tap(main, "Show route");

        assertTrue(Host.outsideIntents().isEmpty());
    }

    @Test
    public void mapModeTurnsGesturesOnAndHidesTheInfoPaneAndTabsUntilPressedAgain() {
        GoogleMap map = openWithGpsFixAt(51.5005, -0.1250);
        View mapMode = main.findViewById(R.id.map_mode_button);

        // Map mode turns scroll gestures on and hides the topupInfo fragment and the tabs, and
        // pressing it again restores all three.
        mapMode.performClick();
        Host.settle();
        assertTrue(map.getUiSettings().isScrollGesturesEnabled());
        assertTrue(fragments().findFragmentById(R.id.topupInfo).isHidden());
        assertEquals(View.GONE, main.findViewById(android.R.id.tabs).getVisibility());

        mapMode.performClick();
        Host.settle();
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());
        assertFalse(fragments().findFragmentById(R.id.topupInfo).isHidden());
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.tabs).getVisibility());
    }

    @Test
    public void withoutAFixTheMapGoesToCentralLondonAndAnInfoWindowShowsItsPoint() {
        GoogleMap map = openWithGpsFixAt(0, 0);

        LatLng target = map.getCameraPosition().target;
        // With no fix, the camera target must equal 51.5001402, -0.1261932 exactly, because the
        // tolerance is 0.
        assertEquals(51.5001402, target.latitude, 0);
        assertEquals(-0.1261932, target.longitude, 0);

        // Clicking the first marker's info window opens a dialog with that point's name and full
        // street address.
        map.clickInfoWindow(map.getMarkers().get(0));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Bridge Street News", dialog.getTitle().toString());
        assertEquals("12 Bridge Street, London", dialog.getMessage().toString());
    }
}
