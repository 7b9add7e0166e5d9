/*
 * Checks the screen where a church's position is picked on the map, using the GoogleMap log to see
 * markers and camera moves. A long press clears the map and drops a pin, which the done button
 * returns with RESULT_OK. With the church at 0,0, the camera goes to the received location
 * instead, done leaves the screen open, and cancel returns RESULT_CANCELED with no extras.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class IndicateLocationInMapActivityTest extends AppTestBase {

    private static Location location(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Passes both locations as extras under their string-resource keys; received may be null.
     * idleFor(0) runs the posted work so the map's first log lines are present.
     */
    private IndicateLocationInMapActivity open(Location church, Location received) {
        Intent intent = new Intent(app, IndicateLocationInMapActivity.class)
                .putExtra(app.getString(R.string.bundle_clase_churchLocation), church)
                .putExtra(app.getString(R.string.bundle_clase_receivedLocation), received);
        IndicateLocationInMapActivity activity = Robolectric.buildActivity(IndicateLocationInMapActivity.class, intent).setup().get();
        Looping.idleFor(0);
        return activity;
    }

    /**
     * The log is read afresh on each call and keeps growing, so entries are addressed by their
     * index in order.
     */
    private static List<String> mapLog() {
        return ShadowLog.getLogsForTag("GoogleMap").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void aLongPressDropsThePinThatDoneReturns() {
        IndicateLocationInMapActivity activity = open(location(41.902168, 12.453937), null);
        // Entries 0 and 1 are the church's marker and the camera at zoom 16 on it.
        assertTrue(mapLog().get(0).startsWith("marker added: \"null\" at (41.902168,12.453937)"));
        assertTrue(mapLog().get(1).startsWith("camera at (41.902168,12.453937) zoom 16.0"));

        GoogleMap map = mapOf(activity);
        map.longPress(new LatLng(41.9025, 12.4545));
        // The long press first clears the map, so only the new pin remains.
        assertEquals("cleared", mapLog().get(2));
        assertTrue(mapLog().get(3).startsWith("marker added: \"null\" at (41.9025,12.4545)"));

        activity.findViewById(R.id.button_listo).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Location picked = shadowOf(activity).getResultIntent().getParcelableExtra(app.getString(R.string.bundle_clase_churchLocation));
        assertEquals(41.9025, picked.getLatitude(), 0);
        assertEquals(12.4545, picked.getLongitude(), 0);
    }

    @Test
    public void withoutAChurchLocationItShowsTheReceivedOneAndCancelReturnsNothing() {
        // With the church at 0,0, the first log entry is the camera on the received location
        // rather than a church marker.
        IndicateLocationInMapActivity activity = open(location(0, 0), location(-34.6, -58.4));
        assertTrue(mapLog().get(0).startsWith("camera at (-34.6,-58.4) zoom 16.0"));

        activity.findViewById(R.id.button_listo).performClick();
        // With no pin placed, done leaves the screen open.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.button_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getExtras());
    }
}
