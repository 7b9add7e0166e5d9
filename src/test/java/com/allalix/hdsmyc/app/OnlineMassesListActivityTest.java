/*
 * Checks OnlineMassesListActivity, which lists Application.onlineMassessInRAM. One test loads the
 * masses through the map screen's menu, then checks that today's masses are listed in start order
 * and that the search box filters them. The other test puts four masses in the cache on a UTC
 * device and checks each row's start time, status line and link. The default time zone is
 * process-wide, so it is saved when each test object is made and restored after the test.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.threeten.bp.LocalDateTime;

import java.util.TimeZone;

public class OnlineMassesListActivityTest extends AppTestBase {
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(deviceZone);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theMenuLoadsTheMassesAndListsTodaysOnesByTime() {
        grantLocation();
        MainMapActivity map = startMainMap().get();
        shadowOf(map).clickMenuItem(R.id.action_list_of_online_masses);
        // The menu starts a load from the server, and the activity is only built once all 12
        // masses are in the cache.
        Looping.idleUntil(() -> Application.onlineMassessInRAM.size() == 12);
        Intent intent = shadowOf(map).getNextStartedActivity();
        OnlineMassesListActivity activity = Robolectric.buildActivity(OnlineMassesListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.online_masses_list);
        ListAdapter adapter = list.getAdapter();

        // every day: the two daily masses, the weekday or weekend one, and that day's own
        assertEquals(4, adapter.getCount());
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, and the leading space
        // lets that value index the letter directly: Thursday gives 4, so 'R'.
        String today = String.valueOf(" MTWRFSU".charAt(LocalDateTime.now().getDayOfWeek().getValue()));
        for (int i = 0; i < adapter.getCount(); i++) {
            OnlineMass mass = (OnlineMass) adapter.getItem(i);
            assertEquals("Mass", mass.getCelebrationType());
            assertTrue(mass.getDaysOfWeek().contains(today));
            // Each row starts no earlier than the one before it, so the list is in order of
            // today's start instant.
            assertTrue(i == 0 || !mass.getTodaysMassInstant().isBefore(((OnlineMass) adapter.getItem(i - 1)).getTodaysMassInstant()));
        }

        EditText search = activity.findViewById(R.id.inputSearch);
        // The search ignores case: upper-case ARGENTINA finds the country, and lower-case italian
        // finds the language.
        search.setText("ARGENTINA");
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        // The long description starts with a U+2004 space.
        assertEquals("\u2004Catedral Metropolitana de Buenos Aires", text(row, R.id.list_desc_long));
        assertEquals("Buenos Aires, CABA - Argentina", text(row, R.id.list_city_state_country));
        assertTrue(text(row, R.id.list_details).startsWith("Language: Spanish\nDays: Every day\nStarts at 9:00 AM in Buenos Aires, CABA, "));
        search.setText("italian");
        assertTrue(adapter.getCount() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("Italian", ((OnlineMass) adapter.getItem(i)).getLanguage());
        }
        search.setText("no such mass");
        // When nothing matches, the empty-results view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyResults).getVisibility());
    }

    private static OnlineMass mass(String name, String time, String zone, int duration, String recorded) {
        // Builds a mass in memory only, never saved. Every field is the same apart from name,
        // time, zone, duration and recorded URL, and the live URL ends with the name.
        OnlineMass mass = ParseObject.create(OnlineMass.class);
        mass.put("celebrationType", "Mass");
        mass.put("language", "fr");
        mass.put("transmittingFromChurchName", name);
        mass.put("cityAndState", "Somewhere");
        mass.put("country", "Oceania");
        mass.put("daysOfWeek", "MTWRFSU");
        mass.put("localTime24hString", time);
        mass.put("Timezone", zone);
        mass.put("duration", duration);
        mass.put("liveMassURL", "http://live.example/" + name);
        mass.put("recordedMassURL", recorded);
        return mass;
    }

    @Test
    public void eachRowTellsWhetherTheMassIsComingOnOrOver() {
        // on a UTC device, a mass at midnight at UTC+14 started 14 to 38 hours ago, and one at
        // 23:59 at UTC-11 starts in 11 to 35 hours
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 23:59 at UTC-11 is 10:59 UTC the next day, hence "10:59 AM here" on the UTC device.
        Application.onlineMassessInRAM.put("a", mass("coming", "23:59", "Pacific/Pago_Pago", 60, ""));
        // The three masses at midnight in Kiritimati share one start. A duration of 3000 is still
        // running after the up to 38 hours since then, while 60 has ended within the at least 14
        // hours.
        Application.onlineMassessInRAM.put("b", mass("on", "0:00", "Pacific/Kiritimati", 3000, ""));
        Application.onlineMassessInRAM.put("c", mass("recorded", "0:00", "Pacific/Kiritimati", 60, "http://recorded.example/c"));
        Application.onlineMassessInRAM.put("d", mass("over", "0:00", "Pacific/Kiritimati", 60, ""));
        OnlineMassesListActivity activity = Robolectric.buildActivity(OnlineMassesListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.online_masses_list);
        ListAdapter adapter = list.getAdapter();
        // The list is in start order, so the three Kiritimati masses take rows 0 to 2 and the
        // coming one is last.
        assertEquals("coming", ((OnlineMass) adapter.getItem(3)).getTransmittingFromChurchName());

        View coming = adapter.getView(3, null, list);
        // The day, hours and minutes parts are each optional, because the wait depends on the
        // current time.
        assertTrue(text(coming, R.id.list_details).matches("(?s).*\nStarts at 11:59 PM in Somewhere, 10:59 AM here\nLive mass starts in (1 day )?(\\d+ hours? )?(\\d+ mins? )?at:"));
        assertEquals("http://live.example/coming", text(coming, R.id.list_url));
        int orange = activity.getColor(R.color.orange2);
        // An upcoming mass's link is shown in orange.
        assertEquals(orange, ((TextView) coming.findViewById(R.id.list_url)).getLinkTextColors().getDefaultColor());

        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, list);
            // The three masses share one start instant, so their order is not fixed and each row
            // is checked by its name.
            String name = ((OnlineMass) adapter.getItem(i)).getTransmittingFromChurchName();
            TextView url = row.findViewById(R.id.list_url);
            if (name.equals("on")) {
                assertTrue(text(row, R.id.list_details).endsWith("\n" + activity.getString(R.string.liveMassAlreadyStartedAt)));
                assertEquals("http://live.example/on", url.getText().toString());
            } else if (name.equals("recorded")) {
                assertTrue(text(row, R.id.list_details).endsWith("\n" + activity.getString(R.string.liveMassAlreadyFinishedRecordingAvailable)));
                assertEquals("http://recorded.example/c", url.getText().toString());
                // A finished mass with a recording links to the recording in dark gray, while one
                // without a recording shows no link.
                assertEquals(activity.getColor(R.color.dark_gray), url.getLinkTextColors().getDefaultColor());
            } else {
                assertTrue(text(row, R.id.list_details).endsWith("\n" + activity.getString(R.string.liveMassAlreadyFinishedRecordingNotAvailable)));
                assertEquals("", url.getText().toString());
            }
        }
    }
}
