/*
 * Opens the list the way the main map's menu does, with the device at the Vatican coordinates. It
 * checks the adapter against Application.churchesInRAM: ordering by distance, row texts, the
 * distance unit, tapping through to details, and filtering by the search box.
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

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

public class ChurchesListActivityTest extends AppTestBase {

    /**
     * The location grant and the last known GPS fix are set before the map starts, so its first
     * query and the distances use that point. The list is built from the intent that the menu tap
     * started.
     */
    private ChurchesListActivity openListFromTheMainMap() {
        grantLocation();
        setDeviceLocation(VATICAN_LAT, VATICAN_LNG);
        MainMapActivity map = startMainMap().get();
        shadowOf(map).clickMenuItem(R.id.action_list_of_churches);
        Intent intent = shadowOf(map).getNextStartedActivity();
        return Robolectric.buildActivity(ChurchesListActivity.class, intent).setup().get();
    }

    /**
     * Inflates a fresh row for the position, with no recycled view or parent, and reads one
     * TextView's text.
     */
    private static String row(ListAdapter adapter, int position, int viewId) {
        return ((TextView) adapter.getView(position, null, null).findViewById(viewId)).getText().toString();
    }

    @Test
    public void listsTheChurchesInRamByDistanceAndOpensTheTappedOne() {
        ChurchesListActivity activity = openListFromTheMainMap();
        ListView list = activity.findViewById(R.id.iglesias_list);
        ListAdapter adapter = list.getAdapter();

        // The list holds every church in RAM.
        assertEquals(Application.churchesInRAM.size(), adapter.getCount());
        double previous = -1;
        // Distances must never decrease down the list. previous starts at -1, so even a first
        // distance of 0 passes.
        for (int i = 0; i < adapter.getCount(); i++) {
            double distance = ((Church) adapter.getItem(i)).getDistance();
            assertTrue(distance >= previous);
            previous = distance;
        }
        Church first = (Church) adapter.getItem(0);
        assertEquals("RM0003", first.getID()); // nearest the centre the map fitted to
        assertEquals("\u2004San Lorenzo in Piscibus", row(adapter, 0, R.id.list_desc_long));
        // A missing address is replaced by the not-available text, joined to the city with " - ".
        assertEquals("Address not available - Rome", row(adapter, 0, R.id.list_address));
        assertEquals("Schedule not available", row(adapter, 0, R.id.list_horariosDA));

        // The unit is read each time a row is built, so re-rendering the same row after this
        // change switches units. Miles divide the km distance by 1.60934, so 16.0934 km shows as
        // "10.0 mi".
        Application.userPreferredDistanceUnit = "mi";
        Church last = (Church) adapter.getItem(adapter.getCount() - 1);
        assertEquals("BA0011", last.getID());
        assertEquals(String.format(Locale.US, "%.1f mi", last.getDistance() / 1.60934), row(adapter, adapter.getCount() - 1, R.id.list_distance));
        // Set back to km, which the base class's reset does not cover, and then checked in its km
        // form.
        Application.userPreferredDistanceUnit = "km";
        assertEquals(String.format(Locale.US, "%.1f km", last.getDistance()), row(adapter, adapter.getCount() - 1, R.id.list_distance));

        // Clicking row 1 starts ChurchDetailsActivity with that church's id under IGLESIA_ID.
        adapter.getView(1, null, list).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChurchDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(((Church) adapter.getItem(1)).getID(), details.getStringExtra("IGLESIA_ID"));
    }

    @Test
    public void theSearchBoxFiltersOnEachTextFieldAndShowsTheEmptyView() {
        ChurchesListActivity activity = openListFromTheMainMap();
        ListView list = activity.findViewById(R.id.iglesias_list);
        EditText search = activity.findViewById(R.id.inputSearch);
        // Each query must match exactly one church. The trailing comments name the field it
        // matches, and "VIA ACCIAIOLI" shows that case is ignored.
        String[][] cases = {
                {"vallicella", "RM0008"},           // long name
                {"VIA ACCIAIOLI", "RM0007"},        // address
                {"buenos aires", "BA0011"},         // city
                {"15:30", "RM0004"},                // regular times
                {"sun 9:00, 18:30", "RM0002"},      // summer times
                {"in french", "RM0010"},            // additional information
        };
        for (String[] c : cases) {
            search.setText(c[0]);
            // The query is the assertion message, so a failing case names itself.
            assertEquals(c[0], 1, list.getAdapter().getCount());
            assertEquals(c[1], ((Church) list.getAdapter().getItem(0)).getID());
        }
        // A query that matches nothing empties the adapter and makes the emptyResults view
        // visible.
        search.setText("no such church");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyResults).getVisibility());
    }
}
