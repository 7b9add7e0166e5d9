/*
 * Stand-in for Google Play services' location API, which cannot run here: the fused location
 * client hands on to the platform LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
