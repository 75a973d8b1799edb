/*
 * Stand-in for Google Maps Android API v2, which draws a map fed by Google's servers and cannot be had
 * here: it keeps what the app gives it and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng m_position;

    public Marker(MarkerOptions options) {
        m_position = options.position;
    }

    public void setPosition(LatLng position) {
        m_position = position;
    }

    public LatLng getPosition() {
        return m_position;
    }
}
