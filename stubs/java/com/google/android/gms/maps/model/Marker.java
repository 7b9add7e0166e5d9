/*
 * Stand-in for the Google Maps SDK (Google Play services cannot run here): a marker kept by the
 * GoogleMap stand-in, which asks its InfoWindowAdapter when the info window is shown.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.function.Consumer;
import java.util.function.Function;

public final class Marker {
    private final Consumer<Marker> onRemove;
    private final Function<Marker, View> infoWindow;
    private LatLng position;
    private String title;
    private String snippet;
    private float anchorU;
    private float anchorV;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker, which passes how the map removes it and draws its info window. */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove, Function<Marker, View> infoWindow) {
        this.onRemove = onRemove;
        this.infoWindow = infoWindow;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void remove() {
        infoWindowShown = false;
        onRemove.accept(this);
    }

    public void showInfoWindow() {
        infoWindow.apply(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public String toString() {
        return "\"" + title + "\" at " + position + (icon != null ? " icon " + icon.resourceId : "");
    }
}
