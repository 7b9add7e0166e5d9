/*
 * Stand-in for Parse's FCM helper, which no registry here serves: it registers the FCM token on the
 * current Parse installation through the real Parse SDK.
 */
package com.parse.fcm;

import com.parse.ParseInstallation;

public final class ParseFCM {
    private ParseFCM() {
    }

    public static void register(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.setPushType("gcm");
        installation.setDeviceToken(token);
        installation.saveInBackground();
    }
}
