/*
 * Shows churches from the Parse class Iglesias on a Google map, fetching them near the camera
 * centre and thinning the markers by zoom level. The map's camera-idle listener drives most of the
 * work. It stores the centre in Application, then uses distance, zoom band, elapsed time and the
 * outstanding-church flag to choose between doDatabaseQuery, loadOutstandingChurches or
 * plotMarkers alone. Query results are merged into the shared Application.churchesInRAM map keyed
 * by church ID. plotMarkers filters that map by the last character of each ID into
 * Application.visibleChurchesInRAM and makes the map markers match it. Lifecycle callbacks handle
 * the location permission, the first centring of the map, push-token registration and showing
 * notification text in dialogs.
 */
package com.allalix.hdsmyc.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.fcm.ParseFCM;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Owns the GoogleMap, which arrives through onMapReady; the fields below hold the query throttling
 * state, the zoom thresholds and the two-way marker lookup that plotMarkers keeps consistent.
 */
public class MainMapActivity extends AppCompatActivity implements OnMapReadyCallback {


    /**
     * Reads the device's last known location; assigned once in onCreate.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;

    /**
     * Milliseconds from Application.timestampLastDatabaseQuery to now, recomputed by the
     * camera-idle listener before it decides whether to query again.
     */
    public static long milisecondsSinceLastDatabaseQuery;

    private GoogleMap map;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location permission
     * request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * First item of the inflated options menu, disabled while doDatabaseQuery waits for results;
     * null until onCreateOptionsMenu runs, hence the null checks around it.
     */
    private MenuItem menuItemRefresh;
    private ProgressBar progressBar;
    /**
     * Created in setUpMap and shared by every marker that plotMarkers creates.
     */
    private BitmapDescriptor churchIcon;
    /**
     * Lookups by church ID and by marker; plotMarkers adds and removes entries in both together so
     * each marker has exactly one entry in each, and markerToChurchID supplies the ID when an info
     * window is clicked.
     */
    private final Map<String, Marker> churchIDtoMarker = new HashMap<>();
    private final Map<Marker, String> markerToChurchID = new HashMap<>();
    /**
     * Makes the AppOpened activity log happen only on the first successful location fix of this
     * instance.
     */
    private boolean alreadySavedOpeningLocation = false;
    /**
     * Unrounded centre of the last query that returned rows; the camera-idle listener measures how
     * far the map centre has moved from it. Null until such a query completes.
     */
    private Location lastLocationUsedForDatabaseQuery = null;
    private float currentDistanceFromLastLocationUsedForDatabaseQuery = 0;
    /**
     * Starts at Long.MIN_VALUE, so adding 2990 cannot overflow and the first idle event is never
     * skipped.
     */
    private long lastOnCameraIdleCallTimestamp = Long.MIN_VALUE;
    /**
     * Single-flight flag: set at the start of doDatabaseQuery and cleared on every completion
     * path, so a call made while a query runs returns at once.
     */
    private boolean doingDatabaseQuery = false;
    /**
     * While false, a query result and onMapLoaded refit the camera to the nearest churches, and
     * moverCamaradelMapaAEstaLocation jumps instead of animating; onResume resets it on a fresh
     * start.
     */
    private boolean alreadySetProperMapZoom = false;
    private int lastPlottedMapZoomLevelRange = 7;
    /**
     * Stays -1 until the first camera-idle event stores the real zoom, so zoom-based choices made
     * earlier fall into their lowest band.
     */
    private float currentMapZoomLevel = -1;
    /**
     * Zoom at the last completed or skipped search; the idle listener compares it with the current
     * zoom in 4-unit bands to decide on a new query.
     */
    private float zoomLevelUltimaBusqueda = 2.0f;
    /**
     * Below this zoom the idle listener fetches the outstanding churches if they are not loaded
     * yet.
     */
    private float zoomLevelAPartirDelCualTraigoLasOutstandingCuandoHaceZoomOut = 8.0f;
    /**
     * Distance-based requeries happen only at or above this zoom.
     */
    private float zoomLevelAPartirDelCualTraigoLasNoOutstandingCuandoHaceZoomIn = 4.0f;
    private float zoomLevelAPartirDelCualSoloMuestroLasOutstanding = 4.0f;
    /**
     * Set only after a non-empty outstanding-church result, so a failed or empty fetch lets the
     * idle listener try again later.
     */
    private boolean alreadyLoadedOutstandingChurches = false;
    private boolean retrievingOutstandingChurches = false;
    private boolean retrievingOnlineMasses = false;
    /**
     * Marker whose info window contents were built last; several actions hide that window before
     * refreshing or leaving the screen.
     */
    private Marker mLastShownInfoWindowMarker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Makes the first onResume of a new instance take its fresh-start branch, which centres
        // the map and resets the zoom-fit flag.
        Application.freshStartOrWaitedMoreThan30MinInBackground = true;
        setContentView(R.layout.activity_main_map);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.toolbar_progress_bar);
        // The toolbar progress bar spins without a known end and stays hidden until a fetch
        // starts.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // map stays null until onMapReady, so each method that touches it checks for null first.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume reads the extras of the newest launch instead of
        // the first one.
        setIntent(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Time since onStop: coming back after 45 minutes gives 2,700,000 ms, above the 1,800,000
        // ms limit, so onResume recentres as it does on a fresh start; a null timestamp changes
        // nothing.
        if (Application.timestampWhenTheAppWasMovedToBackground != null) {
            Date now = new Date();
            long diff = now.getTime() - Application.timestampWhenTheAppWasMovedToBackground.getTime();
            if (diff > 30 * 60 * 1000)
                Application.freshStartOrWaitedMoreThan30MinInBackground = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //ask for permission to use GPS
        if (!checkPermissionToUseLocation()) {
            // Without the permission, centring waits for onRequestPermissionsResult; with it,
            // onResume does the centring.
            requestPermissionToUseLocation();
        } else {
            mFusedLocationClient.getLastLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen name to Firebase Analytics on every resume.
        mFirebaseAnalytics.setCurrentScreen(this, "Main Map screen", null);

        //ver si viene con una notificacion para mostrar en dialog
        Bundle extras = getIntent().getExtras();
        // A notification tap can bring title and body extras; only a non-empty body opens a
        // dialog.
        if (extras != null) {
            String title = extras.getString("title");
            String body = extras.getString("body");
            if (body != null && body.length() > 0) {
                getIntent().removeExtra("body"); //de esta manera si le dan Back no sigue mostrando una y otra vez este mensaje
                showNotificationInADialog(title, body);
            }
        }

        // getActiveNotifications needs API 23, hence the version check. Each notification of this
        // app still in the status bar is shown in a dialog if it has text, and is then cancelled
        // whether or not it had text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                Notification n = notification.getNotification();
                String title = n.extras.getString(Notification.EXTRA_TITLE);
                String body = n.extras.getString(Notification.EXTRA_TEXT);
                if (body != null && body.length() > 0) {
                    showNotificationInADialog(title, body );
                }
                mNotificationManager.cancel(notification.getTag(), notification.getId());
            }

        }
        //registrar token para notificaciones
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Get new Instance ID token
                        String newToken = instanceIdResult.getToken();
                        // The current token is compared with the installation's stored "FCMtoken";
                        // a missing value counts as empty, so the first token is always registered
                        // and saved.
                        ParseInstallation currentParseInstallation = ParseInstallation.getCurrentInstallation();
                        String registrationIdInPreferences = currentParseInstallation.getString("FCMtoken");
                        if (registrationIdInPreferences == null)
                            registrationIdInPreferences = "";
                        // Registering and saving only when the token changed avoids a save on
                        // every resume.
                        if (!newToken.equals(registrationIdInPreferences)) { //el token es el registration_id

                            // Store the token in the current installation
                            currentParseInstallation.setDeviceToken(newToken);
                            currentParseInstallation.put("FCMtoken", newToken);
                            // register for push notification
                            ParseFCM.register(newToken);
                            // Saves in the background; the callback does nothing with the result.
                            currentParseInstallation.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                }
                            });
                        }
                    }
                });

        // Runs for a new instance or after more than 30 minutes in the background. The zoom-fit
        // flag is cleared after the location request starts, but that request completes
        // asynchronously, so its callback sees false and jumps the camera without animating.
        if (Application.freshStartOrWaitedMoreThan30MinInBackground) {
            if (mLastShownInfoWindowMarker != null && mLastShownInfoWindowMarker.isInfoWindowShown()) {
                mLastShownInfoWindowMarker.hideInfoWindow();
                mLastShownInfoWindowMarker = null;
            }
            if (checkPermissionToUseLocation())
                obtenerUbicacionODefinirUnaYMoverMapaAlli();
            Application.freshStartOrWaitedMoreThan30MinInBackground = false;
            alreadySetProperMapZoom = false; //nunca he seteado el zoom hasta ahora
        }
    }

    @Override
    public void onStop() {
        // The background timestamp is recorded on every stop and read in onRestart.
        Application.timestampWhenTheAppWasMovedToBackground = new Date();
        super.onStop();
    }

    /**
     * Fetches up to 1000 Iglesias rows ordered by nearness to a point, merges them into
     * Application.churchesInRAM and replots. filterMode "DependiendoCurrentZoomLevel" thins the
     * query by the last digit of IGLESIA_ID according to currentMapZoomLevel; any other value
     * fetches without that filter.
     */
    private void doDatabaseQuery(Location myLoc, String filterMode) {

        if (doingDatabaseQuery)
            return; //no queremos bombardear a la base de datos


        doingDatabaseQuery = true;
        double latitude = myLoc.getLatitude();
        // Rounding snaps the query point to whole degrees: a centre at 41.9, -3.7 becomes 42, -4,
        // so centres in the same cell send the same query while the true centre is kept for
        // distance checks.
        latitude = Math.round(latitude); //se redondea
        double longitude = myLoc.getLongitude();
        longitude = Math.round(longitude); //se redondea
        ParseGeoPoint point = new ParseGeoPoint(latitude, longitude);

        ParseQuery<Church> query = ParseQuery.getQuery("Iglesias");
        query.whereNear("IGLESIA_COORDINATE", point);
        query.setLimit(1000);
        // NETWORK_ELSE_CACHE answers from Parse's local cache when the network request fails.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);

        // Stays empty when filterMode is not zoom-based, which adds no ID filter and lets the
        // query run.
        String regexConQueColaAvecesNosDeboSaltear = "";

        // Zoom 12 gives "todas" (no filter), zoom 8 keeps IDs ending 1–5, zoom 5 keeps IDs ending
        // 1 or 2, and zoom below 4, including the initial -1, gives "ninguna", which skips the
        // network entirely.
        if (filterMode.equals("DependiendoCurrentZoomLevel")) {
            //segun el zoom se filtran las iglesias por el ultimo digito de su ID
            if ( currentMapZoomLevel >= 10) {
                regexConQueColaAvecesNosDeboSaltear = "todas";
            } else if ( currentMapZoomLevel >= 7) {
                regexConQueColaAvecesNosDeboSaltear = ".*[1-5]$";
            } else if ( currentMapZoomLevel >= 4) {
                regexConQueColaAvecesNosDeboSaltear = ".*[1-2]$";
            } else if ( currentMapZoomLevel < 4) {
                regexConQueColaAvecesNosDeboSaltear = "ninguna";
            }
            // Only real patterns start with "."; the keywords "todas" and "ninguna" never reach
            // whereMatches.
            if (regexConQueColaAvecesNosDeboSaltear.length() > 0 && regexConQueColaAvecesNosDeboSaltear.substring(0, 1).equals("."))
                query.whereMatches("IGLESIA_ID", regexConQueColaAvecesNosDeboSaltear);

        }

        // For "ninguna" the else branch only replots from memory, so far-zoom views drop
        // non-outstanding markers without any request.
        if (!regexConQueColaAvecesNosDeboSaltear.equals("ninguna")) {

            progressBar.setVisibility(View.VISIBLE);
            if (menuItemRefresh != null)
                menuItemRefresh.setEnabled(false);

            // Every path clears doingDatabaseQuery, re-enables the refresh item and hides the
            // progress bar, so a later query can start.
            query.findInBackground(new FindCallback<Church>() {
                public void done(List<Church> chuchesList, ParseException e) {
                    if (e == null) {
                        if (chuchesList != null && chuchesList.size() > 0) {
                            for (Church c : chuchesList) {
                                // Churches with latitude 0 are never cached; an ID already in the
                                // map is overwritten with the fresh row.
                                if (c.getLocation().getLatitude() != 0) //nunca guardo una en null island
                                    Application.churchesInRAM.put(c.getID(), c);
                            }
                            // Only a non-empty result moves the reference point and the search
                            // zoom; an empty result leaves both, so the idle listener keeps
                            // comparing with the previous query.
                            lastLocationUsedForDatabaseQuery = new Location("ultima location consultada a la base");
                            lastLocationUsedForDatabaseQuery.setLatitude(myLoc.getLatitude());
                            lastLocationUsedForDatabaseQuery.setLongitude(myLoc.getLongitude());
                            zoomLevelUltimaBusqueda = currentMapZoomLevel;
                            plotMarkers();
                            if (!alreadySetProperMapZoom)
                                ajustarZoomIglesiasMasCercanasACurrentCenterOfMap(5);
                        }
                        // Set on any successful response, even an empty one, which restarts the
                        // 15-minute refresh window; failures leave it unchanged.
                        Application.timestampLastDatabaseQuery = new Date();
                    } else {
                        // On failure the reference point and the search zoom stay as they were,
                        // and the user gets the no-connection toast.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MainMapActivity.this, getResources().getString(R.string.no_internet_connection_toast_error_message), Toast.LENGTH_LONG).show();
                    }

                    if (menuItemRefresh != null)
                        menuItemRefresh.setEnabled(true);

                    doingDatabaseQuery = false;
                    progressBar.setVisibility(View.GONE);
                }
            });

        } else { //está pidiendo con current zoom level que NO se muestren ninguna iglesia
            // Recording the far zoom here keeps the band check from firing again while the zoom
            // stays in the same 4-unit band.
            zoomLevelUltimaBusqueda = currentMapZoomLevel;
            plotMarkers();
            doingDatabaseQuery = false;
        }

    }

    /**
     * Sorts every cached church with ChurchDistanceComparator and fits the camera around the first
     * N; returns early when no map centre is known.
     */
    private void ajustarZoomIglesiasMasCercanasACurrentCenterOfMap( int cuantasUsarParaElAjusteDeZoom) {
        if (Application.currentCenterOfMap == null)
            return;

        //vamos a hacer un zoom y un move de la camara para que se vean todas las iglesias cercanas sin importar cuán lejos estén

        //get all objects from our RAM
        ArrayList<Church> churchesByDistance = new ArrayList<>(Application.churchesInRAM.values());

        Collections.sort(churchesByDistance, new ChurchDistanceComparator());

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int i = 0;
        int cuantasAgregadas = 0;
        // Takes at most N churches and at most the list size: with N = 5 and 3 cached churches,
        // the bounds cover 3.
        while ( (i < cuantasUsarParaElAjusteDeZoom) & (i <churchesByDistance.size())) {
            builder.include(new LatLng(churchesByDistance.get(i).getLocation().getLatitude(), churchesByDistance.get(i).getLocation().getLongitude()));
            cuantasAgregadas += 1;
            i++;
        }
        // With nothing cached the camera is left alone and alreadySetProperMapZoom stays false, so
        // a later result or onMapLoaded can try again.
        if (cuantasAgregadas > 0) {
            // 50 pixels of padding keep the outermost markers away from the screen edge.
            int padding = 50; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            // The fit is applied only once the map reports a zoom above 0; otherwise the flag
            // stays false for a later attempt.
            if ( (map != null) && (map.getCameraPosition().zoom > 0) ) {
                map.animateCamera(cu);
                alreadySetProperMapZoom = true;
            }
        }
        churchesByDistance.clear();

    }

    /**
     * Rebuilds Application.visibleChurchesInRAM from churchesInRAM for the current zoom, then
     * makes the markers match it: existing markers are updated in place, missing ones are created,
     * and markers whose church is no longer visible are removed.
     */
    private void plotMarkers() {
        if (map == null)
            return;

        int newLastPlottedMapZoomLevelRange;
        String solo_van_a_ser_mostradas_las_que_terminen_en;
        // Each zoom band allows IDs whose last character appears in the string. At zoom 6.5 an ID
        // ending in "4" is shown ("12345") but one ending in "8" is not; below zoom 4 the string
        // is a single space, so only outstanding churches pass. These bands differ from
        // doDatabaseQuery's fetch bands.
        if (currentMapZoomLevel < 4) {//sin zoom
            solo_van_a_ser_mostradas_las_que_terminen_en = " ";
            newLastPlottedMapZoomLevelRange = 1;
        } else if (currentMapZoomLevel < 5) {
            solo_van_a_ser_mostradas_las_que_terminen_en = "1";
            newLastPlottedMapZoomLevelRange = 2;
        } else if (currentMapZoomLevel < 6) {
            solo_van_a_ser_mostradas_las_que_terminen_en = "123";
            newLastPlottedMapZoomLevelRange =3;
        } else if (currentMapZoomLevel < 7) {
            solo_van_a_ser_mostradas_las_que_terminen_en = "12345";
            newLastPlottedMapZoomLevelRange = 4;
        } else if (currentMapZoomLevel < 8) {
            solo_van_a_ser_mostradas_las_que_terminen_en = "1234567";
            newLastPlottedMapZoomLevelRange = 5;
        } else { //zoom super cerca
            solo_van_a_ser_mostradas_las_que_terminen_en = "0123456789";
            newLastPlottedMapZoomLevelRange = 6;
        }

        // Built fresh on each call, so a church that left the band is absent from the new set.
        Application.visibleChurchesInRAM = new HashMap<>();
        for (Map.Entry<String, Church> entry : Application.churchesInRAM.entrySet()) {
            // Empty IDs are skipped because they have no last character to test.
            if (entry.getKey().length() > 0) {
                String ultimo_caracter = entry.getKey().substring(entry.getKey().length() - 1); //asumo siempre el ultimo caracter
                // Outstanding churches pass at every zoom, whatever their last character.
                if (entry.getValue().getOutstandingIndicator() ||
                    (solo_van_a_ser_mostradas_las_que_terminen_en.contains(ultimo_caracter)) )

                    Application.visibleChurchesInRAM.put(entry.getKey(), entry.getValue());
            }
        }
        //puede ser una misma iglesia ya antes o una nueva que no estaba hasta ahora en RAM
        for (Map.Entry<String, Church> entry : Application.visibleChurchesInRAM.entrySet()) {
            String id = entry.getKey();
            Church church = entry.getValue();
            Marker marker = churchIDtoMarker.get(id);
            String lasMisasText;
            // A blank schedule shows the not-available text; otherwise the snippet is the title
            // string, a newline and the schedule.
            if (church.getRegularMassTimes().trim().length() == 0) {
                lasMisasText = getResources().getString(R.string.schedule_not_available);
            } else {
                lasMisasText = getResources().getString(R.string.regular_mass_times_title) + ":\n" + church.getRegularMassTimes();
            }
            // An existing marker is updated in place, so both lookup maps keep their entries; its
            // position, title and snippet are refreshed because the cached church may have been
            // replaced by a newer row.
            if (marker != null) { // existe el marker
                marker.setPosition(new LatLng(church.getLocation().getLatitude(), church.getLocation().getLongitude()));
                marker.setTitle(church.getDesc());
                marker.setSnippet(lasMisasText);
            } else { //no existe el marker. crearlo
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(church.getLocation().getLatitude(), church.getLocation().getLongitude()));
                options.title(church.getDesc());
                options.snippet(lasMisasText);
                // Anchor 0.5, 0.5 centres the icon on the coordinate instead of the default
                // bottom-centre point.
                options.anchor(0.5f, 0.5f);
                options.icon(churchIcon);
                marker = map.addMarker(options);
                // Both lookups get the new marker together to keep them in step.
                churchIDtoMarker.put(id, marker);
                markerToChurchID.put(marker, id);
            }
        }

        //hay que remover las iglesias que no estan mas como visibles en RAM
        Iterator<Map.Entry<Marker, String>> iter = markerToChurchID.entrySet().iterator();
        // Entries are removed through the iterator because the map is being traversed; each
        // removed marker is also taken off the map and out of churchIDtoMarker.
        while (iter.hasNext()) {
            Map.Entry<Marker, String> entry = iter.next();
            Marker marker = entry.getKey();
            String id = entry.getValue();
            Church church = Application.visibleChurchesInRAM.get(id);
            if (church == null) { //church==null -> este marker ya NO tiene iglesia visible en RAM -> borrarlo
                marker.remove();
                churchIDtoMarker.remove(id);
                iter.remove(); //el hashMap mismo
            }
        }
        // Stores the band index, from 1 to 6, chosen at the top of this method.
        lastPlottedMapZoomLevelRange = newLastPlottedMapZoomLevelRange;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The first item of the menu resource is the one disabled during queries, so this depends
        // on the order of items in that resource.
        menuItemRefresh = menu.getItem(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh bypasses the idle listener's checks and queries at the current camera target
        // with the zoom filter, unless a query is already running.
        if (id == R.id.action_refresh) {
            if (mLastShownInfoWindowMarker != null && mLastShownInfoWindowMarker.isInfoWindowShown()) {
                mLastShownInfoWindowMarker.hideInfoWindow();
                mLastShownInfoWindowMarker = null;
            }
            if (map != null) {
                LatLng latLng = map.getCameraPosition().target;
                Location location = new Location("Centro de la pantalla");
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
                location.setTime(new Date().getTime());
                doDatabaseQuery(location, "DependiendoCurrentZoomLevel");
            }
            return true;
        } else if (id == R.id.action_list_of_churches) {
            // Fetches around the stored map centre with no ID filter; the list screen starts
            // without waiting for the result, so it opens with whatever is already cached.
            doDatabaseQuery(Application.currentCenterOfMap, "todas");
            startActivity(new Intent(this, ChurchesListActivity.class));
            return true;
        } else if (id == R.id.action_new_church) {
            if (mLastShownInfoWindowMarker != null && mLastShownInfoWindowMarker.isInfoWindowShown()) {
                mLastShownInfoWindowMarker.hideInfoWindow();
                mLastShownInfoWindowMarker = null;
            }
            startActivity(new Intent(this, NewChurchActivity.class));
            return true;
        } else if (id == R.id.action_list_of_online_masses) {
            // The online-masses screen opens only once the fetch has completed.
            loadOnlineMasses();
            return true;
        } else if (id == R.id.action_about) {
            if (mLastShownInfoWindowMarker != null && mLastShownInfoWindowMarker.isInfoWindowShown()) {
                mLastShownInfoWindowMarker.hideInfoWindow();
                mLastShownInfoWindowMarker = null;
            }
            startActivity(new Intent(this, AboutUsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Centres the camera at zoom 15 on the location, jumping the first time and animating once the
     * zoom has been fitted, then stores the point as the map centre and queries around it; nothing
     * happens before the map is ready.
     */
    public void moverCamaradelMapaAEstaLocation(@NonNull Location location) {
        // The stored centre is a new Location that carries only latitude and longitude.
        Location destination = new Location("destino");
        destination.setLatitude(location.getLatitude());
        destination.setLongitude(location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(location.getLatitude(), location.getLongitude())).zoom(15).build();

        if (map != null) {
            if (!alreadySetProperMapZoom) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            Application.currentCenterOfMap = destination;
            // currentMapZoomLevel is assigned only in the camera-idle listener, so this query
            // filters by the zoom last stored there.
            doDatabaseQuery(destination, "DependiendoCurrentZoomLevel");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // setUpMap uses map, so map must be assigned first.
        map = googleMap;

        setUpMap();
    }

    /**
     * Picks the centre from the last known device location, else from the latitude and longitude
     * saved in default preferences, else from a fixed coordinate named Vaticano; each case goes
     * through moverCamaradelMapaAEstaLocation.
     */
    private void obtenerUbicacionODefinirUnaYMoverMapaAlli(){
        mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        this,
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                // A successful task can still carry a null result when no recent
                                // fix exists, so both conditions are checked.
                                if (task.isSuccessful() && task.getResult() != null) {
                                    mLastLocation = task.getResult();
                                    Application.currentLocation = mLastLocation;
                                    // Logs AppOpened only for the first successful fix of this
                                    // instance.
                                    if(!alreadySavedOpeningLocation) {
                                        alreadySavedOpeningLocation = true;
                                            ((Application)getApplication()).saveActivityLog("AppOpened", ""); //solo la primera vez
                                    }
                                    moverCamaradelMapaAEstaLocation(mLastLocation);
                                } else {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainMapActivity.this.getApplicationContext());
                                    // Coordinates are kept as raw double bits in longs; a missing
                                    // key gives bits 0, which decode to 0.0, so a sum of 0 is
                                    // treated as having no stored point.
                                    double lastLatitude = Double.longBitsToDouble(prefs.getLong("LastLatitude", 0));
                                    double lastLongitude = Double.longBitsToDouble(prefs.getLong("LastLongitude", 0));
                                    if ((lastLatitude + lastLongitude) != 0) {
                                        Location destination = new Location("Ultima iglesia consultada");
                                        destination.setLatitude(lastLatitude);
                                        destination.setLongitude(lastLongitude);
                                        moverCamaradelMapaAEstaLocation(destination);
                                        Toast.makeText(MainMapActivity.this, getResources().getString(R.string.location_disabled_showing_last_church_toast_error_message), Toast.LENGTH_LONG).show();
                                    } else { //Null Island
                                        Location destination= new Location("Vaticano");
                                        destination.setLatitude(41.902172);
                                        destination.setLongitude(12.454848);
                                        moverCamaradelMapaAEstaLocation(destination);
                                        Toast.makeText(MainMapActivity.this, getResources().getString(R.string.location_disabled_showing_vatican_toast_error_message), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
    }

    private void showSnackbar(final String text) {
        View container = findViewById(R.id.map_container);
        if (container != null) {
            Snackbar.make(container, text, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * An indefinite snackbar on the content root with one action button; it stays until the user
     * dismisses it or taps the action.
     */
    private void showSnackbar( int mainTextStringId, int actionStringId, View.OnClickListener listener) {
        Snackbar.make(
                findViewById(android.R.id.content), getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE).setAction(getString(actionStringId), listener).show();
    }
    /**
     * Only fine location counts; coarse permission alone returns false.
     */
    private boolean checkPermissionToUseLocation() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows an explanation snackbar first when Android says a rationale is due, and otherwise asks
     * at once; both paths end in startLocationPermissionRequest.
     */
    private void requestPermissionToUseLocation() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            Log.i(Application.APPTAG, "requestPermissionToUseLocation - Displaying permission rationale to provide additional context...");
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            startLocationPermissionRequest();
                        }
                    });
        } else {
            Log.i(Application.APPTAG, "requestPermissionToUseLocation - Requesting permission...");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            startLocationPermissionRequest();
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult with REQUEST_PERMISSIONS_REQUEST_CODE.
     */
    private void startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d(Application.APPTAG, "onRequestPermissionResult - starting");
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(Application.APPTAG, "onRequestPermissionResult - User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                Log.d(Application.APPTAG, "onRequestPermissionsResult - ahora tengo permisos para obtener la location");
                //obtener la ultima location que hubo ahora que ya tengo permission
                mFusedLocationClient.getLastLocation();
                // The map has to be centred here, because onResume ran before the grant and has
                // already cleared its fresh-start flag.
                obtenerUbicacionODefinirUnaYMoverMapaAlli();
            } else {
                // Permission denied.
                // Notify the user via a SnackBar that they have rejected a core permission for the
                // app. If they press the action, take them to the Settings
                // Screen where they can grant the permission.
                showSnackbar(R.string.permission_denied_explanation,
                        R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Opens this package's app details screen, where the permission
                                // can be granted; FLAG_ACTIVITY_NEW_TASK starts it in its own
                                // task.
                                Uri uri = Uri.fromParts("package",
                                        "com.allalix.hdsmyc.app", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Called from onMapReady: sets the map type and controls, installs the camera-idle,
     * info-window and map-loaded listeners, and creates the church icon.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setUpMap() {
        //MAP
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setIndoorEnabled(false);
        // The my-location layer is enabled only if the permission was already granted when the map
        // became ready.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);

        }
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The zoom is stored before the throttle check, so later plotting and queries see
                // the newest zoom even when this event is skipped.
                currentMapZoomLevel = map.getCameraPosition().zoom;
                long currentTimeStamp = System.currentTimeMillis();
                // An event that arrives within 2990 ms of the stored timestamp records its own
                // time and returns, so nothing else in this listener runs.
                if ((lastOnCameraIdleCallTimestamp + 2990) > currentTimeStamp) {
                    lastOnCameraIdleCallTimestamp = currentTimeStamp;
                    return;
                }
                //guardo el new center of map porque se va a mostrar la lista de distancias respecto a esto
                Location location = new Location("current center of map");
                location.setLatitude(map.getCameraPosition().target.latitude);
                location.setLongitude(map.getCameraPosition().target.longitude);
                Application.currentCenterOfMap = location;
                //y fue de una location hacia otra?
                if (!doingDatabaseQuery) {

                    // Distance is in metres; with no previous query the last stored value,
                    // initially 0, is used.
                    if (lastLocationUsedForDatabaseQuery != null) {
                        currentDistanceFromLastLocationUsedForDatabaseQuery = Application.currentCenterOfMap.distanceTo(lastLocationUsedForDatabaseQuery);
                    }
                    //relacion milisegundos entre una consulta a la base y otra
                    Date now = new Date();
                    // Compared below against 15 × 60000 = 900,000 ms.
                    milisecondsSinceLastDatabaseQuery = now.getTime() - Application.timestampLastDatabaseQuery.getTime();
                    //hay que consultar a la base para traerme nuevas parroquias cercanas?
                    if (    ((currentDistanceFromLastLocationUsedForDatabaseQuery > (100000000 / Math.pow(currentMapZoomLevel, 2))) && (currentMapZoomLevel >= zoomLevelAPartirDelCualTraigoLasNoOutstandingCuandoHaceZoomIn))
                            || (Math.floor(currentMapZoomLevel/4.0) != Math.floor(zoomLevelUltimaBusqueda/4.0)) //el zoom tuvo un cambio fuerte respecto del que usé en la busqueda (consulta) anterior
                            || (milisecondsSinceLastDatabaseQuery > 15 * 60000) //han pasado más de 15 minutos desde la ultima consulta
                            || ((currentMapZoomLevel < zoomLevelAPartirDelCualTraigoLasOutstandingCuandoHaceZoomOut) && !alreadyLoadedOutstandingChurches
                                && (Application.currentCenterOfMap.getLatitude() != 0)) ) { //zoom lejano y todavia no se trajeron las outstanding
                        // Zoomed out below 8 after the first zoom fit, with outstanding churches
                        // not yet loaded, fetches those; otherwise a nearness query runs unless
                        // the centre's latitude is 0.
                        if (((currentMapZoomLevel < zoomLevelAPartirDelCualTraigoLasOutstandingCuandoHaceZoomOut) && alreadySetProperMapZoom)
                                && (!alreadyLoadedOutstandingChurches)) {
                            loadOutstandingChurches();
                        } else if (Application.currentCenterOfMap.getLatitude() != 0) //no quiero mandar a Null Island
                            doDatabaseQuery(Application.currentCenterOfMap, "DependiendoCurrentZoomLevel");
                    } else { //sino solamente estoy navegando sobre la misma informacion que ya tengo
                        // No trigger fired, so the markers are redrawn from the cached churches
                        // for the new view and zoom.
                        plotMarkers();
                    }
                }
            }
        });


        // Must exist before plotMarkers creates markers.
        churchIcon = BitmapDescriptorFactory.fromResource(R.drawable.church);


        // getInfoWindow returns null, so the default window frame is kept and getInfoContents
        // supplies its inside; Google Maps renders that view as an image, so clicks are handled by
        // the info-window click listener rather than by the button.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.custom_infowindow, null);
                TextView tvTitle = v.findViewById(R.id.title);
                tvTitle.setText( marker.getTitle());
                TextView tvSnippet = v.findViewById(R.id.snippet);
                tvSnippet.setText(marker.getSnippet());

                // SRC_IN tints the arrow orange and keeps its shape.
                final int orange = ContextCompat.getColor(Application.context(), R.color.orange2);

                Drawable arrowIcon = ContextCompat.getDrawable(Application.context(), R.drawable.ic_keyboard_arrow_right_black_24dp);
                arrowIcon.setColorFilter( orange, PorterDuff.Mode.SRC_IN);
                ImageButton ib = v.findViewById(R.id.button);
                ib.setImageDrawable(arrowIcon);

                // Recorded so that menu actions and fresh starts can hide this window later.
                mLastShownInfoWindowMarker = marker;

                return v;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent;
                intent = new Intent(MainMapActivity.this, ChurchDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The details screen receives the church ID found in markerToChurchID under the
                // key IGLESIA_ID.
                bundle.putString("IGLESIA_ID", markerToChurchID.get(marker));
                intent.putExtras(bundle); //Put your id to your next Intent

//solo se actualiza la variable de trabajo para que se sepa donde estuve/ando
                Location location = new Location("current center of map");
                location.setLatitude(map.getCameraPosition().target.latitude);
                location.setLongitude(map.getCameraPosition().target.longitude);
                // The centre is updated before leaving, so other screens see the current view.
                Application.currentCenterOfMap = location;

                startActivity(intent);
            }
        });

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Refits after the first render if no query result has done so yet; with nothing
                // cached, the camera is left as it is.
                if (!alreadySetProperMapZoom)
                    ajustarZoomIglesiasMasCercanasACurrentCenterOfMap(5); //iglesias a usar para ajustarle el zoom. No me importa cuán lejos estén
            }
        });

    }

    /**
     * Fetches up to 3000 churches flagged IGLESIA_OUTSTANDING, regardless of location, and merges
     * them into churchesInRAM by ID; plotMarkers then shows them at every zoom.
     */
    public void loadOutstandingChurches() {
        retrievingOutstandingChurches = true;
        progressBar.setVisibility(View.VISIBLE);
        ParseQuery<Church> queryOutstanding = ParseQuery.getQuery("Iglesias");
        queryOutstanding.whereEqualTo("IGLESIA_OUTSTANDING", true);
        queryOutstanding.setLimit(3000);
        queryOutstanding.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        queryOutstanding.findInBackground(new FindCallback<Church>() {
            public void done(List<Church> chuchesList, ParseException e) {
                retrievingOutstandingChurches = false;
                progressBar.setVisibility(View.GONE);
                // On an error or an empty result alreadyLoadedOutstandingChurches stays false, so
                // a later camera stop may request them again.
                if (e == null) {
                    if (chuchesList != null && chuchesList.size() > 0) {
                        for (Church c : chuchesList) {
                            if (c.getLocation().getLatitude() != 0) //nunca guardo una en null island
                                Application.churchesInRAM.put(c.getID(), c); //records will be replaced and not added
                        }
                        alreadyLoadedOutstandingChurches = true;
                        plotMarkers();
                    }
                }
            }
        });
    }

    /**
     * Fetches up to 2000 OnlineMasses rows into Application.onlineMassessInRAM keyed by objectId,
     * then opens the list screen.
     */
    public void loadOnlineMasses() {
        retrievingOnlineMasses = true;
        progressBar.setVisibility(View.VISIBLE);
        ParseQuery<OnlineMass> queryOnlineMasses = ParseQuery.getQuery("OnlineMasses");
        queryOnlineMasses.setLimit(2000);
        queryOnlineMasses.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        queryOnlineMasses.findInBackground(new FindCallback<OnlineMass>() {
            public void done(List<OnlineMass> onlineMassesList, ParseException e) {
                retrievingOnlineMasses = false;
                progressBar.setVisibility(View.GONE);
                if (e == null) {
                    if (onlineMassesList != null && onlineMassesList.size() > 0) {
                        // A new map replaces the old one only when rows came back; on an error or
                        // an empty result the previous contents remain.
                        Application.onlineMassessInRAM = new HashMap<>();
                        for (OnlineMass om : onlineMassesList) {
                            Application.onlineMassessInRAM.put(om.getObjectId(), om);
                        }
                    }
                }
                // The list screen opens on every outcome, errors included.
                Intent intent;
                intent = new Intent(MainMapActivity.this, OnlineMassesListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Each call builds and shows its own dialog, so several notifications produce stacked dialogs;
     * the accept button only dismisses.
     */
    private void showNotificationInADialog(String notificationTitle, String notificationText) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(notificationTitle);
        builder.setMessage(notificationText);
        builder.setPositiveButton(getResources().getString(R.string.accept),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so this instance and its cached
        // state survive and onRestart's 30-minute check applies on return.
        moveTaskToBack(true);
    }

}
