/*
 * Opens the details screen for seeded churches and checks each field's text, the not-available
 * fallbacks, the call and directions buttons, and the confirm flow. It also checks the side
 * effects: the saved last-location preferences and ActivityLog rows. Every test goes through open,
 * which loads the churches into RAM through openDetails and then idles so the map's marker reaches
 * the GoogleMap log.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChurchDetailsActivityTest extends AppTestBase {

    /** Opened, and its map drawn. */
    private ChurchDetailsActivity open(String id) throws Exception {
        // The 100 ms idle runs queued main-looper work, so the marker and the logging done on
        // opening are in place before the checks.
        ChurchDetailsActivity activity = openDetails(id).get();
        Looping.idleFor(100);
        return activity;
    }

    private static String text(ChurchDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEveryFieldAndRemembersTheChurch() throws Exception {
        ChurchDetailsActivity activity = open("VA0001");

        assertEquals("Papal Basilica of St. Peter in the Vatican", text(activity, R.id.desc_long));
        assertEquals("Piazza San Pietro", text(activity, R.id.address));
        assertEquals("Vatican City", text(activity, R.id.localidad));
        assertEquals("Vatican City State", text(activity, R.id.provincia));
        assertEquals("Every day 8:00-18:00", text(activity, R.id.horariosC));
        // For VA0001, horariosV shows the mismos_horarios_da string instead of a schedule of its
        // own.
        assertEquals(activity.getString(R.string.mismos_horarios_da), text(activity, R.id.horariosV));
        assertEquals("info@basilica.example", text(activity, R.id.emailAddress));
        assertEquals("http://basilica.example", text(activity, R.id.website));
        // The expected date is formatted in the default locale's LONG style from the seeded
        // yyyyMMdd string, so this check follows whatever locale the tests run in.
        String confirmed = DateFormat.getDateInstance(DateFormat.LONG).format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse("20260315"));
        assertEquals("Last confirmed: " + confirmed, text(activity, R.id.fecha_ult_conf));
        assertEquals("Source: Parish office", text(activity, R.id.source));
        // The button text is expected to start with a space before the number.
        assertEquals(" +39 06 6988 3731", text(activity, R.id.button_tel1));
        assertEquals(View.GONE, activity.findViewById(R.id.text_tel_no_disp).getVisibility());
        // The marker is checked through the GoogleMap log tag, matching its title and coordinates
        // as the map logs them.
        assertTrue(ShadowLog.getLogsForTag("GoogleMap").stream()
                .anyMatch(l -> l.msg.startsWith("marker added: \"St. Peter's Basilica\" at (41.902168,12.453937)")));

        // The coordinates are stored as the raw long bits of the double under LastLatitude and
        // LastLongitude. They are decoded with Double.longBitsToDouble and compared exactly, with
        // a delta of 0.
        assertEquals(41.902168, Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(app).getLong("LastLatitude", 0)), 0);
        assertEquals(12.453937, Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(app).getLong("LastLongitude", 0)), 0);
        // Opening the screen also logs an IglesiaDetails event with the church's id. awaitRow
        // returns the newest such row.
        assertEquals("VA0001", awaitRow("ActivityLog", "Event", "IglesiaDetails").getString("IGLESIA_ID"));
    }

    @Test
    public void emptyFieldsShowTheirNotAvailableText() throws Exception {
        // RM0003 is seeded with empty fields, so each view falls back to its not-available text,
        // source and the call button are hidden, and the no-phone text shows.
        ChurchDetailsActivity activity = open("RM0003");

        assertEquals(activity.getString(R.string.address_not_available), text(activity, R.id.address));
        assertEquals(activity.getString(R.string.schedule_not_available), text(activity, R.id.horariosDA));
        assertEquals(activity.getString(R.string.schedule_not_available), text(activity, R.id.horariosV));
        assertEquals(activity.getString(R.string.schedule_not_available), text(activity, R.id.horariosC));
        assertEquals(activity.getString(R.string.additional_information_not_available), text(activity, R.id.infoAdic));
        assertEquals(activity.getString(R.string.email_not_available), text(activity, R.id.emailAddress));
        assertEquals(activity.getString(R.string.website_not_available), text(activity, R.id.website));
        // This fallback is expected as literal English, unlike the string-resource checks around
        // it.
        assertEquals("Last confirmed: not available", text(activity, R.id.fecha_ult_conf));
        assertEquals(View.GONE, activity.findViewById(R.id.source).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_tel1).getVisibility());
        assertEquals(activity.getString(R.string.telephone_number_not_available), text(activity, R.id.text_tel_no_disp));
    }

    @Test
    public void aNumberWithoutThePlusHasNoCallButton() throws Exception {
        // RM0002's number has no leading plus, and the test expects no call button, with the
        // no-phone text shown in its place.
        ChurchDetailsActivity activity = open("RM0002");
        assertEquals(View.GONE, activity.findViewById(R.id.button_tel1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_tel_no_disp).getVisibility());
    }

    @Test
    public void callAndDirectionsButtons() throws Exception {
        ChurchDetailsActivity activity = open("VA0001");

        // Without CALL_PHONE granted, the first tap shows the permission dialog and starts
        // nothing.
        activity.findViewById(R.id.button_tel1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_for_call_permission_dialog), shadowOf(dialog).getTitle().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // After the grant, the same tap starts ACTION_CALL with a tel: URI that keeps the number's
        // spaces.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.button_tel1).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+39 06 6988 3731", call.getData().toString());

        // The car button gives dirflg=d and the walk button dirflg=w. Both point daddr at the
        // church's coordinates.
        activity.findViewById(R.id.button_car_directions).performClick();
        assertEquals("http://maps.google.com/maps?daddr=41.902168,12.453937&dirflg=d",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        activity.findViewById(R.id.button_walk_directions).performClick();
        assertEquals("http://maps.google.com/maps?daddr=41.902168,12.453937&dirflg=w",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void confirmingDatesTheChurchToday() throws Exception {
        ChurchDetailsActivity activity = open("RM0004");
        // Today in yyyyMMdd, the form in which getLastConfirmationDate is compared.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

        activity.findViewById(R.id.button_confirmar).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_for_confirmation_dialog), shadowOf(question).getTitle().toString());
        // The positive button confirms. idleFor(0) runs the posted work, so the RAM church, the
        // shown date and the success dialog are updated before the checks.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.idleFor(0);

        assertEquals(today, Application.churchesInRAM.get("RM0004").getLastConfirmationDate());
        // The shown date is expected in the US "MMMM d, yyyy" form, unlike the locale-default LONG
        // format used in the first test.
        String shown = new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(new Date());
        assertEquals("Last confirmed: " + shown, text(activity, R.id.fecha_ult_conf));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_for_successful_confirmation), shadowOf(success).getMessage().toString());
        // The newest Confirm row must carry this church's id.
        assertEquals("RM0004", awaitRow("ActivityLog", "Event", "Confirm").getString("IGLESIA_ID"));
    }
}
