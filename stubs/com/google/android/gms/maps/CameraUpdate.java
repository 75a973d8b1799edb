/*
 * Stand-in for Google Maps Android API v2, which draws a map fed by Google's servers and cannot be had
 * here: it keeps what the app gives it and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
