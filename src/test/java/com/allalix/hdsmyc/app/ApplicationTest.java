/*
 * Covers three Application helpers: emprolijarEmailAddress on typical mistyped addresses,
 * saveActivityLog writing an ActivityLog row to the server, and deleteParseInstallationCache
 * removing the cached installation files and reporting whether it found them.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.parse.ParseObject;

import org.junit.Test;

import java.io.File;

public class ApplicationTest extends AppTestBase {

    @Test
    public void emailAddressesAreTidied() {
        // Each pair is an input and its expected output, covering case folding, misspelt domains,
        // wrong or extra endings, and an unknown domain that is left unchanged.
        String[][] cases = {
                {"Juan@Gmial.Com", "juan@gmail.com"},
                {"juan@gmail.con", "juan@gmail.com"},
                {"juan@gmai.es", "juan@gmail.com"},
                {"juan@gmail.com.ar", "juan@gmail.com"},
                {"ana@hotmial.cm", "ana@hotmail.com"},
                {"ana@outlok.com", "ana@outlook.com"},
                {"ana@example.org", "ana@example.org"},
        };
        for (String[] c : cases) {
            // The input doubles as the assertion message, so a failure names the address that went
            // wrong.
            assertEquals(c[0], c[1], Application.emprolijarEmailAddress(c[0]));
        }
    }

    @Test
    public void anActivityLogIsSavedWithTheDeviceAndItsLocation() {
        Location here = new Location("gps");
        here.setLatitude(-34.6);
        here.setLongitude(-58.4);
        // saveActivityLog takes createdFrom from this static location, which the base class resets
        // to null before each test.
        Application.currentLocation = here;
        // The nanoTime suffix makes the event name unique, so awaitRow finds this run's row and
        // not one left on the server by an earlier run.
        String event = "Test" + System.nanoTime();
        app.saveActivityLog(event, "RM0002");

        ParseObject row = awaitRow("ActivityLog", "Event", event);
        assertEquals("RM0002", row.getString("IGLESIA_ID"));
        assertEquals(Application.installationID, row.getString("createdBy"));
        assertEquals(-34.6, row.getParseGeoPoint("createdFrom").getLatitude(), 1e-9);
        assertEquals(-58.4, row.getParseGeoPoint("createdFrom").getLongitude(), 1e-9);
    }

    @Test
    public void theParseInstallationCacheIsDeletedOnlyWhenItsIdFileIsThere() throws Exception {
        // The Parse files sit in app_Parse, beside the cache directory under the app's data
        // directory.
        File parseDir = new File(app.getCacheDir().getParent(), "app_Parse");
        File installationId = new File(parseDir, "installationId");
        File currentInstallation = new File(parseDir, "currentInstallation");
        parseDir.mkdirs();
        // createNewFile returns false when the file already exists, so the exists() fallback still
        // passes if a file was left over.
        assertTrue(installationId.createNewFile() || installationId.exists());
        assertTrue(currentInstallation.createNewFile() || currentInstallation.exists());

        assertTrue(Application.deleteParseInstallationCache(app));
        assertFalse(installationId.exists());
        assertFalse(currentInstallation.exists());
        // A second call finds no id file and returns false.
        assertFalse(Application.deleteParseInstallationCache(app));
    }
}
