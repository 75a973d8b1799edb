/*
 * Stand-in for Google Maps Android API v2, which draws a map fed by Google's servers and cannot be had
 * here: it keeps what the app gives it and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private int m_mapType = MAP_TYPE_NORMAL;
    private OnMarkerDragListener m_markerDragListener;
    private OnMapClickListener m_mapClickListener;
    private LatLng m_target;
    private float m_zoom;
    private final List<Polygon> m_polygons = new ArrayList<Polygon>();
    private final List<Polyline> m_polylines = new ArrayList<Polyline>();

    public final void setMapType(int type) {
        m_mapType = type;
    }

    public final int getMapType() {
        return m_mapType;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        m_markerDragListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        m_mapClickListener = listener;
    }

    public final void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            m_target = update.target;
        }
        if (update.zoom != null) {
            m_zoom = update.zoom;
        }
    }

    public final void animateCamera(CameraUpdate update) {
        // Applies the update at once with no animation, unlike the real map, which animates the
        // camera.
        moveCamera(update);
    }

    public final Marker addMarker(MarkerOptions options) {
        // The marker is not kept or drawn by this map; the real map shows it on the map.
        return new Marker(options);
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        m_polygons.add(polygon);
        return polygon;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        m_polylines.add(polyline);
        return polyline;
    }

    // What the stand-in kept, in place of what a real map would show.

    public OnMarkerDragListener getOnMarkerDragListener() {
        return m_markerDragListener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return m_mapClickListener;
    }

    public LatLng getCameraTarget() {
        return m_target;
    }

    public float getCameraZoom() {
        return m_zoom;
    }

    public List<Polygon> getPolygons() {
        return m_polygons;
    }

    public List<Polyline> getPolylines() {
        return m_polylines;
    }
}
