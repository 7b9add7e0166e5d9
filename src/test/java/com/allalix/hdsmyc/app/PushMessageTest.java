/*
 * Checks the push path. MyFirebaseMessagingService receives a message and starts
 * NotificationActivity, which shows it in a dialog. A new token is written to the current
 * ParseInstallation. MainMapActivity turns the title and body extras of its launch intent, and the
 * app's active notifications, into dialogs. deliver feeds a message to a freshly created service
 * and opens the activity from the intent that service started.
 */
package com.allalix.hdsmyc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PushMessageTest extends AppTestBase {

    private static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        // Title and body are put only when a body is given, so message(null, null) carries
        // neither.
        if (body != null) {
            bundle.putString("notification_title", title);
            bundle.putString("notification_body", body);
        }
        return new RemoteMessage(bundle);
    }

    /** FCM, the host, hands the message to the app's messaging service. */
    private NotificationActivity deliver(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        // The service is not an activity, so an activity started from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    @Test
    public void aMessageIsShownInADialogAndOneWithoutNotificationClosesTheScreen() {
        NotificationActivity activity = deliver(message("Holy Week", "New times for Easter"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Holy Week", shadowOf(dialog).getTitle().toString());
        assertEquals("New times for Easter", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());

        // A message without title and body finishes the screen and opens no new dialog, so the
        // latest dialog is still the first one.
        assertTrue(deliver(message(null, null)).isFinishing());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewTokenIsStoredOnTheInstallation() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-" + System.nanoTime());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        String token = installation.getString("FCMtoken");
        assertEquals(token, installation.getDeviceToken());
        assertEquals("gcm", installation.getPushType());
        // Waits until the installation has no unsaved changes left.
        Looping.idleUntil(() -> !installation.isDirty());
    }

    @Test
    public void theMainScreenShowsTheLaunchNotificationOnceAndTurnsActiveOnesIntoDialogs() {
        Intent launch = new Intent(app, MainMapActivity.class).putExtra("title", "Welcome").putExtra("body", "Mass at 10");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification.Builder(app, app.getString(R.string.default_notification_channel_id))
                .setContentTitle("Reminder").setContentText("Confession at 17").build());

        ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class, launch).setup();
        // The launch intent's dialog comes first, then one for the active notification, which is
        // then cancelled.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("Mass at 10", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage().toString());
        assertEquals("Confession at 17", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(1)).getMessage().toString());
        assertEquals(0, notifications.getActiveNotifications().length);

        // Pausing and resuming shows no dialog again, so the count stays at 2.
        controller.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
