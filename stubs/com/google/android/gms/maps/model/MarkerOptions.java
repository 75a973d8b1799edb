/*
 * Stand-in for Google Maps Android API v2, which draws a map fed by Google's servers and cannot be had
 * here: it keeps what the app gives it and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
