/*
 * Stand-in for the Google Maps SDK (Google Play services cannot run here): a marker icon, kept as
 * the drawable resource it was made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
