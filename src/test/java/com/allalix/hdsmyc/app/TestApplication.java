package com.allalix.hdsmyc.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * Robolectric runs this in place of the manifest's Application (its "Test" + class name rule): the
 * real Application, with what the installer grants at install time granted before onCreate, as on
 * a device. Robolectric grants nothing by itself.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
