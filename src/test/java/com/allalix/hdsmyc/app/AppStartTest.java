/*
 * Starts the main map as the launcher does, with location granted. It checks that the toolbar
 * shows the app name and a five-item menu whose first item is refresh.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensTheMainMapWithItsToolbarAndMenu() {
        grantLocation();
        MainMapActivity activity = startMainMap().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        Menu menu = toolbar.getMenu();
        assertEquals(5, menu.size());
        assertEquals(R.id.action_refresh, menu.getItem(0).getItemId());
    }
}
