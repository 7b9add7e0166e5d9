package com.allalix.hdsmyc.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (./run.sh start): Robolectric is the Android host. It has created the real
 * Application from the manifest (with the installer's grants, see TestApplication) and run its
 * onCreate; this grants the location, as the user would when asked, starts the manifest's launcher
 * activity and prints what its screen shows. Android's log
 * goes to stdout (robolectric.logging=stdout, which run.sh start sets).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Looping.idleFor(8000);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + toolbar.getTitle());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
