/*
 * Starts MainMapActivity against the Parse server and the in-memory GoogleMap, then checks what
 * the activity shows: the camera it opens at, the church markers it keeps at each zoom, the
 * permission snackbar, the refresh menu and the info-window tap. Markers are read by reflection
 * from the activity's private churchIDtoMarker map. Application.churchesInRAM is shared static
 * state, and it is cleared before each step that must wait for a fresh query, so churches already
 * held cannot meet that wait.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MainMapActivityTest extends AppTestBase {

    /**
     * Copies the marker keys into a new set, so the result is a snapshot that equals() can compare
     * with ids(...) while the activity keeps redrawing.
     */
    private static Set<String> markedChurches(MainMapActivity activity) {
        Map<String, Marker> markers = ReflectionHelpers.getField(activity, "churchIDtoMarker");
        return new HashSet<>(markers.keySet());
    }

    private static Set<String> ids(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void opensAtTheDeviceLocationWithTheNearbyChurchesOfTheServer() throws Exception {
        grantLocation();
        setDeviceLocation(41.9022, 12.4578);
        // Counts the AppOpened rows already on the server, so the wait below looks for a new row
        // from this start and not for rows left by earlier runs.
        int appOpenedBefore = ParseQuery.getQuery("ActivityLog").whereEqualTo("Event", "AppOpened").count();

        MainMapActivity activity = startMainMap().get();

        assertEquals(41.9022, Application.currentLocation.getLatitude(), 1e-9);
        assertEquals(ids("VA0001", "RM0002", "RM0003", "RM0004", "RM0005", "RM0006", "RM0007", "RM0008",
                "RM0009", "RM0010", "BA0011"), markedChurches(activity));
        // fitted to the five nearest churches, all within a few hundred metres
        GoogleMap map = mapOf(activity);
        // If the fit goes through CameraUpdateFactory.newLatLngBounds, zoom 15 means the wider
        // side of the bounds spans more than 360/2^16 ≈ 0.0055 degrees and at most 360/2^15 ≈
        // 0.011 degrees.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertEquals(41.9, map.getCameraPosition().target.latitude, 0.01);
        Looping.idleUntil(() -> {
            try {
                return ParseQuery.getQuery("ActivityLog").whereEqualTo("Event", "AppOpened").count() > appOpenedBefore;
            } catch (com.parse.ParseException e) {
                // A failed count counts as not yet, so the loop keeps retrying until the 20-second
                // limit.
                return false;
            }
        });

        // the installation is on the server with the "" channel and the instance-ID token
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Waits until the save has given the installation an object ID and left no unsaved
        // changes, so the fields read below are the saved ones.
        Looping.idleUntil(() -> installation.getObjectId() != null && !installation.isDirty());
        assertTrue(installation.getList("channels").contains(""));
        assertNotNull(installation.getString("FCMtoken"));
        assertEquals(installation.getString("FCMtoken"), installation.getDeviceToken());
    }

    /** The first camera move the map stand-in logged. */
    private static String firstCamera() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            if (item.msg.startsWith("camera at ")) {
                // Cuts the message before " (map", dropping the map type, indoor, my-location and
                // marker-count suffix that moveCamera appends, so only the position and zoom are
                // compared.
                return item.msg.substring(0, item.msg.indexOf(" (map"));
            }
        }
        return null;
    }

    @Test
    public void withoutADeviceLocationGoesToTheLastChurchViewedOrElseToTheVatican() {
        grantLocation();
        startMainMap();
        // The permission is granted but no device location is set, so the first move goes to the
        // Vatican coordinates and the matching toast appears.
        assertEquals("camera at (41.902172,12.454848) zoom 15.0", firstCamera());
        assertEquals(app.getString(R.string.location_disabled_showing_vatican_toast_error_message), ShadowToast.getTextOfLatestToast());

        // SharedPreferences has no double type, so each coordinate of the last church is stored as
        // the raw bits of its double in a long.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("LastLatitude", Double.doubleToRawLongBits(-34.60766))
                .putLong("LastLongitude", Double.doubleToRawLongBits(-58.37312)).apply();
        // Clears the log so firstCamera finds the second start's first move and not the first
        // start's.
        ShadowLog.clear();
        Application.churchesInRAM.clear();
        startMainMap();
        assertEquals("camera at (-34.60766,-58.37312) zoom 15.0", firstCamera());
        assertEquals(app.getString(R.string.location_disabled_showing_last_church_toast_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeniedPermissionShowsTheSettingsSnackbar() {
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        // Feeds the denial straight to the activity's result callback, with no permission prompt;
        // the short idle lets the snackbar appear.
        activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Looping.idleFor(100);

        View content = activity.findViewById(android.R.id.content);
        TextView text = content.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.permission_denied_explanation), text.getText().toString());
        // The snackbar's action opens the app's details page in the system settings, addressed by
        // a package: URI.
        content.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.allalix.hdsmyc.app", settings.getData().toString());
    }

    @Test
    public void theZoomDecidesWhichChurchesAreQueriedAndDrawn() throws Exception {
        grantLocation();
        setDeviceLocation(VATICAN_LAT, VATICAN_LNG);
        MainMapActivity activity = startMainMap().get();
        GoogleMap map = mapOf(activity);

        // zoom 8: the query takes the IDs ending in 1 to 5, and all of them are drawn
        Application.churchesInRAM.clear();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(VATICAN_LAT, VATICAN_LNG), 8));
        Set<String> oneToFive = ids("VA0001", "RM0002", "RM0003", "RM0004", "RM0005", "BA0011");
        Looping.idleUntil(() -> Application.churchesInRAM.keySet().equals(oneToFive));
        assertEquals(oneToFive, markedChurches(activity));

        // zoom 6: a far zoom loads the outstanding churches once
        Application.churchesInRAM.clear();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(VATICAN_LAT, VATICAN_LNG), 6));
        Looping.idleUntil(() -> Application.churchesInRAM.keySet().equals(ids("VA0001", "BA0011")));
        assertEquals(ids("VA0001", "BA0011"), markedChurches(activity));

        // zoom 5: of all churches, only the IDs ending in 1, 2 or 3 and the outstanding ones are drawn
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(VATICAN_LAT, VATICAN_LNG), 5));
        Looping.idleUntil(() -> markedChurches(activity).equals(ids("VA0001", "RM0002", "BA0011")));
        loadChurches();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(VATICAN_LAT, VATICAN_LNG), 5.5f));
        // A fixed wait instead of a condition, after which the drawn set is checked once: at zoom
        // 5.5, RM0003 is drawn in addition to the zoom-5 set.
        Looping.idleFor(300);
        assertEquals(ids("VA0001", "RM0002", "RM0003", "BA0011"), markedChurches(activity));
    }

    @Test
    public void refreshQueriesAgainAndAnInfoWindowTapOpensTheChurch() {
        grantLocation();
        setDeviceLocation(VATICAN_LAT, VATICAN_LNG);
        MainMapActivity activity = startMainMap().get();

        Application.churchesInRAM.clear();
        // The refresh menu item queries again into the emptied cache, and RM0010 coming back shows
        // that the query ran.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Looping.idleUntil(() -> Application.churchesInRAM.containsKey("RM0010"));

        Map<String, Marker> markers = ReflectionHelpers.getField(activity, "churchIDtoMarker");
        // clickInfoWindow calls the listener the activity set on the map, just as a tap on that
        // marker's window would.
        mapOf(activity).clickInfoWindow(markers.get("RM0004"));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChurchDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The church's ID travels to ChurchDetailsActivity in the IGLESIA_ID extra.
        assertEquals("RM0004", details.getStringExtra("IGLESIA_ID"));
    }
}
