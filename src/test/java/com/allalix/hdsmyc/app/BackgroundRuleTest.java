/*
 * Checks what screens do when they come back after time in the background. restartAfter stops an
 * activity, backdates Application.timestampWhenTheAppWasMovedToBackground and restarts it, so the
 * rule is reached without waiting. Past 30 minutes the details, list, online masses and about
 * screens finish, while the main map recentres on the device.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

public class BackgroundRuleTest extends AppTestBase {

    private static <T extends Activity> T restartAfter(ActivityController<T> controller, long minutes) {
        controller.pause().stop();
        // Set between stop and restart so the restart sees the backdated time. For example, 31
        // minutes gives now minus 1,860,000 ms.
        Application.timestampWhenTheAppWasMovedToBackground = new Date(System.currentTimeMillis() - minutes * 60000);
        controller.restart().start().resume();
        return controller.get();
    }

    @Test
    public void screensLeftMoreThanHalfAnHourInTheBackgroundClose() throws Exception {
        // 29 and 31 minutes bracket the half-hour limit on the same screen.
        assertFalse(restartAfter(openDetails("VA0001"), 29).isFinishing());
        assertTrue(restartAfter(openDetails("VA0001"), 31).isFinishing());
        assertTrue(restartAfter(Robolectric.buildActivity(ChurchesListActivity.class).setup(), 31).isFinishing());
        assertTrue(restartAfter(Robolectric.buildActivity(OnlineMassesListActivity.class).setup(), 31).isFinishing());
        assertTrue(restartAfter(Robolectric.buildActivity(AboutUsActivity.class).setup(), 31).isFinishing());
    }

    @Test
    public void theMainMapRecentresOnItsNextResume() {
        grantLocation();
        setDeviceLocation(VATICAN_LAT, VATICAN_LNG);
        ActivityController<MainMapActivity> controller = startMainMap();
        // Moves the camera far from the device location, so a return to the Vatican latitude can
        // only come from recentring.
        mapOf(controller.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.6, -58.4), 15));
        Looping.idleFor(300);

        restartAfter(controller, 31);
        Looping.idleFor(300);
        // A 0.01 degree tolerance allows for small camera offsets while still telling the device
        // position apart from the moved one.
        assertEquals(VATICAN_LAT, mapOf(controller.get()).getCameraPosition().target.latitude, 0.01);
    }
}
