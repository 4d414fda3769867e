/*
 * Stand-in for Google Maps for Android (Play services are not served by a registry here): a
 * plain stand-in for the map renderer. It draws nothing; it keeps markers and the camera.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(getActivity());
        return new FrameLayout(getActivity());
    }

    /**
     * Null until the fragment's view is made.
     */
    public final GoogleMap getMap() {
        return map;
    }
}
