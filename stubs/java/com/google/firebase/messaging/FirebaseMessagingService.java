/*
 * Stand-in for Firebase Cloud Messaging, a vendor's cloud service that cannot be reached here. FCM
 * (the host) creates the service and delivers each message to onMessageReceived and each new token
 * to onNewToken; a run does that part by calling them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
