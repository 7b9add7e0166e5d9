/*
 * Stand-in for the Google Maps SDK renderer, which needs Google Play services on a phone and cannot
 * run here. It draws nothing: it keeps its markers, settings and camera, logs what a map would draw,
 * and posts the callbacks a map posts (map loaded once, camera idle after each camera move).
 * Beside the members the app calls it has the two gestures a screen gives: a long press at a point
 * and a tap on a marker's info window.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final String TAG = "GoogleMap";

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private OnCameraIdleListener onCameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLongClickListener onMapLongClickListener;

    public void setMapType(int type) {
        mapType = type;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /** The map has "rendered" once the callback is set: it is posted once. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::removeMarker, this::infoWindowOf);
        markers.add(marker);
        Log.i(TAG, "marker added: " + marker);
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
        Log.i(TAG, "cleared");
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        Log.i(TAG, "camera at " + camera + " (map type " + mapType + ", indoor " + indoorEnabled
                + ", my location " + myLocationEnabled + ", " + markers.size() + " markers)");
        if (onCameraIdleListener != null) {
            final OnCameraIdleListener listener = onCameraIdleListener;
            handler.post(listener::onCameraIdle);
        }
    }

    /** No animation is drawn: the camera stops at once at the new position. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void removeMarker(Marker marker) {
        if (markers.remove(marker)) {
            Log.i(TAG, "marker removed: " + marker);
        }
    }

    /** Marker.showInfoWindow: the adapter's window, else its contents, else the default one. */
    private View infoWindowOf(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    /** Gesture: the user presses the map at this point. */
    public void longPress(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /** Gesture: the user taps the info window of this marker. */
    public void clickInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
