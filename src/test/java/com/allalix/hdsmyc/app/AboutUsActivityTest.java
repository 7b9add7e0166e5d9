/*
 * Checks the about screen's version line and the thanks line built from the stored contribution
 * count. The test covers the empty case, the singular wording and the extra top-contributor
 * sentence that first appears at 11.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutUsActivityTest extends AppTestBase {

    /**
     * Writes the count to the default "Contributions" preference before building a fresh activity,
     * so the new screen reads it when created, then returns the thanks line's text.
     */
    private String acknowledgment(int contributions) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("Contributions", contributions).apply();
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        return ((TextView) activity.findViewById(R.id.textView5)).getText().toString();
    }

    @Test
    public void showsTheVersionAndThanksForTheContributions() {
        grantLocation();
        MainMapActivity map = startMainMap().get();
        shadowOf(map).clickMenuItem(R.id.action_about);
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        assertEquals("Mass Times v1.0", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        // With no count stored yet, the thanks line holds a single space.
        assertEquals(" ", ((TextView) activity.findViewById(R.id.textView5)).getText().toString());

        assertEquals("Thank you for your 1 contribution. Together we keep the mass times up to date.", acknowledgment(1));
        assertEquals("Thank you for your 10 contributions. Together we keep the mass times up to date.", acknowledgment(10));
        // 10 still gets the plain sentence while 11 adds the top-contributor one, which pins the
        // cutoff between them.
        assertEquals("Thank you for your 11 contributions. You are one of our top contributors! Together we keep the mass times up to date.", acknowledgment(11));
    }
}
