/*
 * Stand-in for the Google Maps SDK (Google Play services cannot run here): keeps the icon's
 * resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
