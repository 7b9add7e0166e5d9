package com.allalix.hdsmyc.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Map screen where a long press places a pin. The done button returns that pin's location to the
 * caller.
 */
public class IndicateLocationInMapActivity extends AppCompatActivity implements GoogleMap.OnMapLongClickListener, OnMapReadyCallback {
    private GoogleMap map;
    private BitmapDescriptor churchIcon;
    private Location churchCurrentLocation = null;
    private Location receivedLocation;
    private Location churchCorrectLocation = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicate_in_map);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar mActionToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionToolBar);

        Intent intent = getIntent();
        // Either extra may be null. The received location comes from the app's current location,
        // which may be unknown.
        churchCurrentLocation = intent.getParcelableExtra(getResources().getString(R.string.bundle_clase_churchLocation));
        receivedLocation = intent.getParcelableExtra(getResources().getString(R.string.bundle_clase_receivedLocation));

        findViewById(R.id.button_listo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtener la coordenada del marcador y devolver este LatLng a la actividad anterior
                if (churchCorrectLocation != null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(getResources().getString(R.string.bundle_clase_churchLocation), churchCorrectLocation);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelar sin devolver ninguna coordenada a la actividad anterior
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

    @Override
    public void onMapLongClick(LatLng point) {
        // Clearing removes every marker, including the church's current one, so only the new pin
        // remains.
        map.clear();
        Marker newMarker = map.addMarker(new MarkerOptions().position(point).icon(churchIcon));
        churchCorrectLocation = new Location("Ubicación correcta");
        churchCorrectLocation.setLatitude(point.latitude);
        churchCorrectLocation.setLongitude(point.longitude);

        dropPinEffect(newMarker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Indicate in Map screen", null);
        // The first resume requests the map asynchronously. Later resumes run setUpMap again,
        // adding the church marker and moving the camera once more.
        setUpMapIfNeeded();
    }

    /**
     * Requests the map if it has not been obtained yet; otherwise sets it up directly.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            // Try to obtain the map from the MapFragment.
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
        }
        else {
            setUpMap();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The icon is made here because the descriptor factory needs the maps library to be
        // initialised first.
        churchIcon = BitmapDescriptorFactory.fromResource(R.drawable.church);
        setUpMap();
    }

    /**
     * Configures the map, marks the church's current location and moves the camera there,
     * or to the received location if the church has none.
     * <p/>
     * This should only be called when we are sure that {@link #map} is not null.
     */
    private void setUpMap() {
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        map.setIndoorEnabled(false);

        // Capturamos la permission de ACCESS_FINE_LOCATION para que el location button aparezca
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }

        map.getUiSettings().setZoomControlsEnabled(true);
        map.setOnMapLongClickListener(this);

        // A latitude of 0.0 counts as no church location, such as the 0,0 default. The camera then
        // goes to the received location and no church marker is drawn.
        if (churchCurrentLocation != null && churchCurrentLocation.getLatitude() != 0.0) {
            LatLng iglesiaLocation = new LatLng(churchCurrentLocation.getLatitude(), churchCurrentLocation.getLongitude());
            map.addMarker(new MarkerOptions().position(iglesiaLocation).icon(churchIcon));
            llevarMapaAEstaLoc(churchCurrentLocation);
        }
        else
            llevarMapaAEstaLoc(receivedLocation);
    }

    /**
     * Lleva el mapa a la localización recibida como parámetros.
     *
     * @param location Una coordenada del mapa.
     */
    public void llevarMapaAEstaLoc (Location location) {
        // A null location leaves the camera where it is. Otherwise it animates to zoom 16.
        if (location != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().
                    target(new LatLng(location.getLatitude(), location.getLongitude())).
                    zoom(16).
                    build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Hace un efecto de caer el marcador en una dada ubicación en el mapa.
     *
     * @param marker El marcador que quiero que surja.
     */
    private void dropPinEffect(final Marker marker) {
        // Handler que controlará nuestra animación.
        final Handler handler = new Handler();
        // Runs every 15 ms for about 1500 ms. t falls from 1 to 0 along a bounce curve. The y
        // anchor is 1 + 14t, so the pin starts 14 marker heights above the point and lands with
        // its bottom centre on it.
        final long start = SystemClock.uptimeMillis();
        final long duration = 1500;

        // Usamos BounceInterpolator
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Calculamos el progreso usando la duración del interpolador
                float t = Math.max(1 - interpolator.getInterpolation((float) elapsed / duration), 0);
                // Ajustar el anchor para que el marcador caiga desde arriba
                marker.setAnchor(0.5f, 1.0f + 14 * t);

                if (t > 0.0) {
                    // Postear nuevamente si no hemos llegado al final de la animación
                    handler.postDelayed(this, 15);
                } else {
                    // Mostrar el infowindow una vez terminada la animación
                    marker.showInfoWindow();
                }
            }
        });
    }
}
