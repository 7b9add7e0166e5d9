/*
 * Drives NewChurchActivity through its views. One test fills the form one field at a time and
 * checks the toast that each send raises. The other picks coordinates through the map screen,
 * submits a full form and reads the saved NuevaIglesia row back from the Parse server. Each toast
 * names the first field that still fails, so the order of the type calls follows the order in
 * which the activity checks its fields.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewChurchActivityTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks send and compares the newest toast with the expected message; every call in these
     * tests is meant to fail validation.
     */
    private static void sendExpecting(Activity activity, int message) {
        activity.findViewById(R.id.enviar_button).performClick();
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachFieldIsCheckedInOrder() {
        NewChurchActivity activity = Robolectric.buildActivity(NewChurchActivity.class).setup().get();
        // A short description is refused; the longer one passes, and the next send stops at the
        // address.
        type(activity, R.id.new_igl_desc, "Small");
        sendExpecting(activity, R.string.new_church_desc_validation_error_message);
        type(activity, R.id.new_igl_desc, "Chapel of the Rosary");
        sendExpecting(activity, R.string.new_church_address_validation_error_message);
        type(activity, R.id.new_igl_address, "Via Aurelia 1");
        sendExpecting(activity, R.string.new_church_city_validation_error_message);
        type(activity, R.id.new_igl_loc, "Rome");
        sendExpecting(activity, R.string.new_church_country_validation_error_message);
        type(activity, R.id.new_igl_prov, "Lazio");
        sendExpecting(activity, R.string.user_email_validation_error_message);
        type(activity, R.id.user_email, "ana@example.com");
        sendExpecting(activity, R.string.new_church_coordinates_validation_error_message);
        // This comma-decimal pair is still refused, and the send button stays enabled after every
        // failed send.
        type(activity, R.id.new_igl_lat, "85,5");
        type(activity, R.id.new_igl_long, "12,45");
        sendExpecting(activity, R.string.new_church_coordinates_validation_error_message);
        assertTrue(activity.findViewById(R.id.enviar_button).isEnabled());
    }

    @Test
    public void aValidChurchIsSavedWithEveryField() {
        grantLocation();
        setDeviceLocation(VATICAN_LAT, VATICAN_LNG);
        MainMapActivity map = startMainMap().get();
        shadowOf(map).clickMenuItem(R.id.action_new_church);
        // Builds the form from the intent the map screen started, so the form gets that screen's
        // extras.
        NewChurchActivity activity = Robolectric.buildActivity(NewChurchActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();

        // the location from the map screen fills the coordinates
        activity.findViewById(R.id.indicar_button).performClick();
        // The pick button starts the map for a result and hands it the current map centre as the
        // received location.
        Intent toMap = shadowOf(activity).getNextStartedActivityForResult().intent;
        Location received = toMap.getParcelableExtra(activity.getString(R.string.bundle_clase_receivedLocation));
        assertEquals(Application.currentCenterOfMap.getLatitude(), received.getLatitude(), 0);
        Location picked = new Location("map");
        picked.setLatitude(41.9001);
        picked.setLongitude(12.4601);
        // Answers that request as the map would, with a chosen location; the latitude field is
        // then filled in Location.convert's degrees format.
        shadowOf(activity).receiveResult(toMap, Activity.RESULT_OK,
                new Intent().putExtra(activity.getString(R.string.bundle_clase_churchLocation), picked));
        assertEquals(Location.convert(41.9001, Location.FORMAT_DEGREES), field(activity, R.id.new_igl_lat));

        // The nanoTime suffix makes the name unique, so awaitRow finds this run's row and not one
        // from an earlier run on the same server.
        String name = "Chapel of the Rosary " + System.nanoTime();
        type(activity, R.id.new_igl_desc, name);
        type(activity, R.id.new_igl_address, "Via Aurelia 1");
        type(activity, R.id.new_igl_loc, "Rome");
        type(activity, R.id.new_igl_prov, "Lazio");
        type(activity, R.id.new_igl_tel1, "+39 06 000 0000");
        // The invalid email and website are accepted on send but stored as empty strings, as the
        // row checks below show.
        type(activity, R.id.new_igl_email, "chapel@");
        type(activity, R.id.new_igl_website, "not a website");
        type(activity, R.id.new_igl_hda, "Sun 10:00");
        type(activity, R.id.new_igl_infoAdic, "Near the gate");
        type(activity, R.id.new_igl_lat, "41,9001");
        type(activity, R.id.new_igl_long, "12,4601");
        // The user email is saved in lower case with the misspelled domain corrected, both in
        // preferences and in the row.
        type(activity, R.id.user_email, "Ana@Hotmial.com");
        activity.findViewById(R.id.enviar_button).performClick();
        // Saving runs in the background, so the thank-you dialog is the sign that it has finished.
        Looping.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you! You have made 1 contribution so far.", shadowOf(dialog).getMessage().toString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("Contributions", 0));
        assertEquals("ana@hotmail.com", PreferenceManager.getDefaultSharedPreferences(app).getString("UserEmail", ""));
        ParseObject row = awaitRow("NuevaIglesia", "IGLESIA_DESC", name);
        assertEquals("Via Aurelia 1", row.getString("IGLESIA_ADDRESS"));
        assertEquals("Rome", row.getString("IGLESIA_LOCALIDAD"));
        assertEquals("Lazio", row.getString("IGLESIA_PROVINCIA"));
        assertEquals("+39 06 000 0000", row.getString("IGLESIA_TEL1"));
        assertEquals("", row.getString("IGLESIA_EMAIL"));
        assertEquals("", row.getString("IGLESIA_WEBSITE"));
        assertEquals("Sun 10:00", row.getString("IGLESIA_HORARIOS_DA"));
        assertEquals("", row.getString("IGLESIA_HORARIOS_V"));
        assertEquals("", row.getString("IGLESIA_HORARIOS_CONF"));
        assertEquals("Near the gate", row.getString("IGLESIA_INFO_ADICIONAL"));
        assertEquals("ana@hotmail.com", row.getString("USER_EMAIL"));
        assertEquals(41.9001, row.getParseGeoPoint("IGLESIA_COORDINATE").getLatitude(), 1e-9);
        assertEquals(12.4601, row.getParseGeoPoint("IGLESIA_COORDINATE").getLongitude(), 1e-9);
        // created_from_Lat records where the device was, not the church's own latitude.
        assertEquals(VATICAN_LAT, row.getDouble("created_from_Lat"), 1e-9);
        assertEquals(Application.installationID, row.getString("createdBy"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With zero the loop body never runs, but the single idle after it still runs what the
        // button click queued before isFinishing is checked.
        Looping.idleFor(0);
        assertTrue(activity.isFinishing());
    }
}
