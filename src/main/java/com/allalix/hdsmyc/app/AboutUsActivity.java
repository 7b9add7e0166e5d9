/*
 * Shows the app name and version and, when the default shared preferences hold a nonzero
 * "Contributions" count, a thank-you sentence built from string resources. The screen shares the
 * static background timestamp on Application: onStop stamps it, and onRestart compares it with the
 * current time to close the screen after more than 30 minutes away. onResume reports the screen
 * name to Firebase Analytics each time the screen comes to the front.
 */
package com.allalix.hdsmyc.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

public class AboutUsActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate. Android always calls onCreate before onResume, so onResume can use it
     * without a null check.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        TextView txtView1 = findViewById(R.id.textView1);
        // The version text comes from a string resource, not from the package info, so it only
        // changes when that resource is edited.
        txtView1.setText(getResources().getString(R.string.app_name) + " v" + getResources().getString(R.string.app_versionName));



        //Acknowledgement to contributions
        SharedPreferences prefs;
        // These are the default shared preferences, not the "com.allalix.hdsmyc" file that
        // Application opens, so the count must be written to this default file to show up here.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int contributionsMade = prefs.getInt("Contributions",0);
        // A missing key also reads as 0, so a user with no stored count gets a blank label (a
        // single space) rather than a sentence.
        if (contributionsMade == 0) {
            TextView txtView5 = findViewById(R.id.textView5);
            txtView5.setText(" ");
        } else {
            String contributionsAcknowledgment="";
            //Singular or Plural
            if (contributionsMade == 1) {
                contributionsAcknowledgment = getResources().getString(R.string.acknowledgment1) + " " + contributionsMade + " " + getResources().getString(R.string.acknowledgment2_singular);
            } else {
                contributionsAcknowledgment = getResources().getString(R.string.acknowledgment1) + " " + contributionsMade + " " + getResources().getString(R.string.acknowledgment2);
            }
            //Comments on amount of contributions
            if (contributionsMade > 10) {
                contributionsAcknowledgment = contributionsAcknowledgment + " " + getResources().getString(R.string.acknowledgment_top_user);
            }
            contributionsAcknowledgment = contributionsAcknowledgment + " " + getResources().getString(R.string.acknowledgment3);
            TextView txtView5 = findViewById(R.id.textView5);
            txtView5.setText(contributionsAcknowledgment);
        }




    }



    @Override
    public void onRestart() {
        // When the about-us-and-settings screen is becoming active again.
        super.onRestart();
        // The timestamp stays null until some onStop has run in this process, so a first restart
        // never closes the screen.
        if (Application.timestampWhenTheAppWasMovedToBackground!=null) {
            // If app was in the background for more than 30 min
            if (new Date().getTime() - Application.timestampWhenTheAppWasMovedToBackground.getTime() > 1800000L){
                // Close this Activity
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        // When the user goes back and forth to this activity
        super.onResume();
        //Analytics
        mFirebaseAnalytics.setCurrentScreen(this, "About Us & Settings Screen", null /* class override */);
    }


    @Override
    public void onStop() {
        // When the user backs out of or closes this activity
        Application.timestampWhenTheAppWasMovedToBackground = new Date();
        super.onStop();
    }


}
