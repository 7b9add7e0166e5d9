package com.allalix.hdsmyc.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/**
 * The app as Robolectric hosts it, against the local Parse Server of stubs/parse-server with its
 * seed data. The Application's static state outlives each test, so it is reset before each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final double VATICAN_LAT = 41.902172;
    static final double VATICAN_LNG = 12.454848;

    Application app;

    @Before
    public void resetApplicationState() {
        app = (Application) RuntimeEnvironment.getApplication();
        Application.churchesInRAM = new HashMap<>();
        Application.visibleChurchesInRAM = new HashMap<>();
        Application.onlineMassessInRAM = new HashMap<>();
        Application.currentLocation = null;
        Application.currentCenterOfMap = null;
        Application.timestampWhenTheAppWasMovedToBackground = null;
    }

    /** What the user grants when the app asks. */
    void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    void setDeviceLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The main map, started as the launcher starts it, once its first query has answered. */
    ActivityController<MainMapActivity> startMainMap() {
        ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class).setup();
        Looping.idleUntil(() -> !Application.churchesInRAM.isEmpty());
        Looping.idleFor(300);
        return controller;
    }

    static GoogleMap mapOf(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Looping.idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** Loads the seeded churches into RAM, as the main map's query does. */
    static void loadChurches() throws ParseException {
        for (Church church : ParseQuery.getQuery(Church.class).find()) {
            Application.churchesInRAM.put(church.getID(), church);
        }
    }

    /** A church's details, opened with the extra that the map and the list give it. */
    ActivityController<ChurchDetailsActivity> openDetails(String id) throws ParseException {
        loadChurches();
        Intent intent = new Intent(app, ChurchDetailsActivity.class).putExtra("IGLESIA_ID", id);
        return Robolectric.buildActivity(ChurchDetailsActivity.class, intent).setup();
    }

    /** Rows of a class on the server with this value, waited for since saves run in the background. */
    static ParseObject awaitRow(String className, String key, Object value) {
        ParseObject[] row = new ParseObject[1];
        Looping.idleUntil(() -> {
            try {
                row[0] = ParseQuery.getQuery(className).whereEqualTo(key, value).orderByDescending("createdAt").getFirst();
            } catch (ParseException e) {
                row[0] = null;
            }
            return row[0] != null;
        });
        return row[0];
    }
}
