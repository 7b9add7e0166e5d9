/*
 * Shows a push notification's title and body in a themed dialog with an accept button. It expects
 * a Firebase RemoteMessage under the extra key msg, and finishes at once without a dialog when the
 * extras, the message, its notification part or its body cannot be read.
 */
package com.allalix.hdsmyc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.messaging.RemoteMessage;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Holds this activity itself, set first in onCreate.
     */
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        String title = "";
        String txt;

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            context.finish();
            return;
        }

        RemoteMessage msg = (RemoteMessage) bundle.get("msg");
        if (msg == null) {
            context.finish();
            return;
        }

        RemoteMessage.Notification notification = msg.getNotification();
        if (notification == null) {
            context.finish();
            return;
        }

        // Any exception while reading the body ends the activity without a dialog.
        try {
            txt = notification.getBody();
        } catch (Exception e) {
            context.finish();
            return;
        }

        title = notification.getTitle();
        // A missing title becomes an empty string, so the dialog gets a blank title instead of
        // null.
        if (title == null || title.length() == 0) {
            title = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.myDialog));

        builder.setTitle(title);
        builder.setMessage(txt);

        builder.setPositiveButton(getResources().getString(R.string.accept),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Accept only dismisses the dialog.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
