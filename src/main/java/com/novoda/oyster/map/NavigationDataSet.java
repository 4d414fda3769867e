/*
 * Collects parsed placemarks: a parser sets the current placemark, fills it, then calls
 * addCurrentPlacemark to append it.
 */
package com.novoda.oyster.map;

import com.novoda.oyster.provider.TopUpPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The placemarks parsed so far, and the one being parsed.
 */
public class NavigationDataSet {

    private final List<TopUpPoint> placemarks = new ArrayList<TopUpPoint>();
    private TopUpPoint currentPlacemark;

    public TopUpPoint getCurrentPlacemark() {
        return currentPlacemark;
    }

    public void setCurrentPlacemark(TopUpPoint currentPlacemark) {
        this.currentPlacemark = currentPlacemark;
    }

    public void addCurrentPlacemark() {
        // Appends the same reference, so later changes to that object show in the list too;
        // calling this twice adds it twice.
        placemarks.add(currentPlacemark);
    }

    public List<TopUpPoint> getPlacemarks() {
        // Returns the live list, not a copy.
        return placemarks;
    }

}
