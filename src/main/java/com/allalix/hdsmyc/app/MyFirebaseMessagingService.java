/*
 * Connects Firebase Cloud Messaging with Parse. When a new token arrives it is stored in the
 * current Parse installation's "FCMtoken" field, registered with ParseFCM, and the installation is
 * saved in the background with the result ignored. Each incoming message starts
 * NotificationActivity with the RemoteMessage as its "msg" extra.
 */
package com.allalix.hdsmyc.app;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.parse.fcm.ParseFCM;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("FCMtoken", token);
        ParseFCM.register(token);
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        Intent intent = new Intent(this, NotificationActivity.class);
        // Starting an activity from a service context needs a new task, or Android refuses the
        // launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // RemoteMessage is Parcelable, so the whole message is passed on as one extra.
        intent.putExtra("msg", msg);
        startActivity(intent);
    }
}
