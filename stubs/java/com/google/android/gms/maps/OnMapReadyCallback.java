/*
 * Stand-in for the Google Maps SDK (Google Play services cannot run here). See GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
