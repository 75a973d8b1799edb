/*
 * Stand-in for Google Maps Android API v2, which draws a map fed by Google's servers and cannot be had
 * here: it keeps what the app gives it and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private List<LatLng> m_points = new ArrayList<LatLng>();
    private boolean m_visible;

    public Polyline(PolylineOptions options) {
        m_visible = options.visible;
    }

    public void setPoints(List<LatLng> points) {
        m_points = new ArrayList<LatLng>(points);
    }

    public List<LatLng> getPoints() {
        return m_points;
    }

    public void setVisible(boolean visible) {
        m_visible = visible;
    }

    public boolean isVisible() {
        return m_visible;
    }
}
