/*
 * One button switches between normal mode and a full map mode. Entering map mode notifies the
 * activity with false, hides the top-up info fragment and enables gestures on the map; leaving
 * notifies with true, turns gestures off again and shows the info fragment. isMapMode records the
 * current mode and flips after each switch.
 */
package com.novoda.oyster.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.novoda.oyster.R;
import com.novoda.oyster.interfaces.OnViewPagerStateChange;
import com.novoda.oyster.util.Log;

public class NearbyPointsMain extends BaseFragment implements View.OnClickListener {

    private OnViewPagerStateChange viewPagerCallback;
    /**
     * Starts false, so the first click enters map mode.
     */
    private boolean isMapMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            viewPagerCallback = (OnViewPagerStateChange) activity;
        } catch (ClassCastException e) {
            Log.e("Activity must implement OnViewPagerStateChange");
        }
        context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nearby_points_main, container, false);
        v.findViewById(R.id.map_mode_button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        // The map mode button is the only view this listener is registered on.
        onMapMode();
    }

    private void onMapMode() {
        if (isMapMode) {
            finishMapMode();
        } else {
            initMapMode();
        }
        // Flipped after the branch, so the branch acts on the previous mode.
        isMapMode = !isMapMode;
    }

    private void finishMapMode() {
        viewPagerCallback.onViewPagerStateChange(true);
        resetMapUiMapMode();
        showInfoFragment();
    }

    private void resetMapUiMapMode() {
        NearbyPointsMap map = (NearbyPointsMap) getFragmentManager().findFragmentById(R.id.map);
        // initUi turns gestures and zoom controls off again.
        map.initUi();
    }

    private void initMapMode() {
        viewPagerCallback.onViewPagerStateChange(false);
        hideInfoFragment();
        initMapUiMapMode();
    }

    private void hideInfoFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment info = getFragmentManager().findFragmentById(R.id.topupInfo);
        // The transaction is committed only when the info fragment exists; otherwise it is left
        // uncommitted.
        if (info != null) {
            ft.hide(info);
            ft.commit();
        }
    }

    private void showInfoFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment info = getFragmentManager().findFragmentById(R.id.topupInfo);
        if (info != null) {
            ft.show(info);
            ft.commit();
        }
    }

    private void initMapUiMapMode() {
        NearbyPointsMap map = (NearbyPointsMap) getFragmentManager().findFragmentById(R.id.map);
        map.initMapMode();
    }

}
