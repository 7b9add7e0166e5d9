/*
 * Drives the error report form opened from a church's details. It covers validation toasts for a
 * short description or a bad email, and a valid send that saves an ErrorReport row, raises the
 * Contributions count and keeps the tidied email. It also checks that the map screen's result sets
 * or leaves out corrected coordinates. send fills both fields, taps send and waits for a new
 * dialog; awaitRow then finds the row by its unique description.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ErrorReportActivityTest extends AppTestBase {

    /** Opened from the church's details, as its error button does. */
    private ErrorReportActivity openFromDetails(String id) throws Exception {
        // Taps the details screen's error button and builds the form from the intent that tap
        // started, so the extras come the same way as in the app.
        ChurchDetailsActivity detailsActivity = openDetails(id).get();
        detailsActivity.findViewById(R.id.button_error).performClick();
        Intent report = shadowOf(detailsActivity).getNextStartedActivity();
        return Robolectric.buildActivity(ErrorReportActivity.class, report).setup().get();
    }

    /** Sends the form and waits for the success dialog. */
    private static AlertDialog send(ErrorReportActivity activity, String description, String email) {
        // The dialog shown before sending is kept so the wait ends only when a different dialog
        // appears. Comparing by identity stops a dialog left from an earlier step from ending it
        // early.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) activity.findViewById(R.id.descripcion_error)).setText(description);
        ((EditText) activity.findViewById(R.id.user_email)).setText(email);
        activity.findViewById(R.id.enviar_button).performClick();
        Looping.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aShortDescriptionOrAnInvalidEmailIsRefused() throws Exception {
        ErrorReportActivity activity = openFromDetails("RM0005");
        ((EditText) activity.findViewById(R.id.descripcion_error)).setText("short");
        // A short description is refused with the description toast, even while the email is still
        // empty.
        activity.findViewById(R.id.enviar_button).performClick();
        assertEquals(activity.getString(R.string.description_of_corrections_to_make_validation_error_message), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.descripcion_error)).setText("The phone number is wrong");
        ((EditText) activity.findViewById(R.id.user_email)).setText("nobody@");
        // With a long enough description, an email without a domain gets the email toast instead,
        // and the send button stays enabled.
        activity.findViewById(R.id.enviar_button).performClick();
        assertEquals(activity.getString(R.string.user_email_validation_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.enviar_button).isEnabled());
    }

    @Test
    public void aValidReportIsSavedCountedAndItsEmailKept() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(41.9);
        here.setLongitude(12.46);
        // A known location is set so the row's createdFrom can be checked.
        Application.currentLocation = here;
        ErrorReportActivity activity = openFromDetails("RM0005");
        // The nanoTime suffix makes the description unique for awaitRow.
        String description = "Sunday mass is at 9:30 now " + System.nanoTime();

        // The mixed-case, misspelt address should be saved tidied, as in emprolijarEmailAddress's
        // cases.
        AlertDialog dialog = send(activity, description, "Maria.Perez@GMIAL.con");
        // With no stored count, this first report gives 1 and the singular wording.
        assertEquals("Thank you! You have made 1 contribution so far.", shadowOf(dialog).getMessage().toString());
        // Dismissing the thanks dialog finishes the form.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.idleFor(0);
        assertTrue(activity.isFinishing());

        ParseObject row = awaitRow("ErrorReport", "Mensaje", description);
        assertEquals("RM0005", row.getString("IGLESIA_ID"));
        assertEquals("maria.perez@gmail.com", row.getString("UserEmail"));
        assertEquals(Application.installationID, row.getString("createdBy"));
        assertEquals(41.9, row.getParseGeoPoint("createdFrom").getLatitude(), 1e-9);
        assertFalse(row.containsKey("IGLESIA_LAT_CORRECTA")); // the map screen was never opened
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("Contributions", 0));

        // A fresh form opened from the details screen comes prefilled with the last email sent.
        ErrorReportActivity next = openFromDetails("RM0005");
        assertEquals("maria.perez@gmail.com", ((EditText) next.findViewById(R.id.user_email)).getText().toString());
    }

    @Test
    public void theMapScreensAnswerSetsOrDropsTheCorrectedCoordinates() throws Exception {
        // Starting the count at 4 makes this report the fifth, checked in the plural message.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("Contributions", 4).apply();
        ErrorReportActivity activity = openFromDetails("RM0006");
        activity.findViewById(R.id.indicar_button).performClick();
        // The indicate button starts the map screen for a result and passes the church's location
        // under bundle_clase_churchLocation.
        Intent toMap = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IndicateLocationInMapActivity.class.getName(), toMap.getComponent().getClassName());
        Location church = toMap.getParcelableExtra(activity.getString(R.string.bundle_clase_churchLocation));
        assertEquals(41.89951, church.getLatitude(), 1e-9);

        Location corrected = new Location("map");
        corrected.setLatitude(41.8997);
        corrected.setLongitude(12.4562);
        // An OK result carries the corrected Location under the same key. The form then shows
        // newLocationRecibida and saves the values as IGLESIA_LAT_CORRECTA and
        // IGLESIA_LONG_CORRECTA.
        shadowOf(activity).receiveResult(toMap, Activity.RESULT_OK,
                new Intent().putExtra(activity.getString(R.string.bundle_clase_churchLocation), corrected));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newLocationRecibida).getVisibility());
        String description = "The church is across the square " + System.nanoTime();
        AlertDialog dialog = send(activity, description, "ana@example.com");
        assertEquals("Thank you! You have made 5 contributions so far.", shadowOf(dialog).getMessage().toString());
        ParseObject row = awaitRow("ErrorReport", "Mensaje", description);
        assertEquals(41.8997, row.getDouble("IGLESIA_LAT_CORRECTA"), 1e-9);
        assertEquals(12.4562, row.getDouble("IGLESIA_LONG_CORRECTA"), 1e-9);

        ErrorReportActivity cancelled = openFromDetails("RM0006");
        cancelled.findViewById(R.id.indicar_button).performClick();
        // A cancelled result leaves the next report without corrected coordinates.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        String other = "The address has changed " + System.nanoTime();
        // Only checks that send got a dialog other than the earlier one; the row check below is
        // what shows the coordinates were dropped.
        assertNotSame(dialog, send(cancelled, other, "ana@example.com"));
        assertFalse(awaitRow("ErrorReport", "Mensaje", other).containsKey("IGLESIA_LAT_CORRECTA"));
    }
}
