/*
 * Process-wide setup and shared state for the app. onCreate runs once per process before any
 * activity and sets defaults: the last-query time one day back and the distance unit from the
 * locale. It registers the Church and OnlineMass Parse subclasses before initializing Parse, saves
 * the installation, subscribes to push, creates a notification channel on Android 8 and later, and
 * opens a private preferences file. Public static fields hold cached churches and online masses,
 * the device location, the map centre and the installation id, which other classes read and write
 * directly. Static helpers build a map-centre geo point, tidy email typos and delete Parse's
 * installation files.
 */
package com.allalix.hdsmyc.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Application extends android.app.Application {
    public static final String APPTAG = "HorariosDeMisa";
    public static final boolean APPDEBUG = false;
    public static final boolean testingEnvironment = false; // Debug purposes only
    /**
     * Set at the start of onCreate, so context() only works once the Application object has been
     * created.
     */
    private static Application mApp;
    /**
     * Keyed by String; putting a church under a key already present replaces the earlier entry.
     */
    public static HashMap<String,Church> churchesInRAM = new HashMap<>();
    public static HashMap<String,Church> visibleChurchesInRAM = new HashMap<>();
    public static Date timestampLastDatabaseQuery; // TimeStamp corresponding to the last time data was retrieved from Parse
    public static boolean freshStartOrWaitedMoreThan30MinInBackground;
    private FirebaseAnalytics mFirebaseAnalytics;
    public static Date timestampWhenTheAppWasMovedToBackground;
    /**
     * Empty until the installation save callback in onCreate runs, so an activity log saved before
     * then records an empty createdBy.
     */
    public static String installationID="";
    public static Location currentLocation = null;
    public static Location currentCenterOfMap = null;
    /**
     * Stays "km" unless onCreate sees the locale country "US" and switches it to "mi".
     */
    public static String userPreferredDistanceUnit = "km";
    private static SharedPreferences preferences;
    public static HashMap<String,OnlineMass> onlineMassessInRAM = new HashMap<>();

    public static Context context() {
        return mApp.getApplicationContext();
    }

    /**
     * Returns a fresh point on each call. With no map centre set it gives (0,0), so
     * Church.getDistance then measures to latitude 0, longitude 0 rather than failing.
     */
    public static ParseGeoPoint currentCenterOfMapGeopoint(){
        if (Application.currentCenterOfMap != null) {
            return new ParseGeoPoint(Application.currentCenterOfMap.getLatitude(), Application.currentCenterOfMap.getLongitude());
        } else {
            // If center of map is not defined by the user, set it to Latitude "0" and Longitude "0". This prevents further crashes.
            return new ParseGeoPoint(0.0,0.0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        // We use a JVM library called ThreeTen Backport because java.time is not available on Android
        AndroidThreeTen.init(this);
        // Initialize global variables
        Application.timestampLastDatabaseQuery = new Date(System.currentTimeMillis() - 86400000L); // Current Date minus 1 day
        Application.freshStartOrWaitedMoreThan30MinInBackground = false;
        // Detect country (to set units to miles if the country is USA)
        String userCountry = Locale.getDefault().getCountry();
        // The country comes from the device locale, not from the GPS position, so a US-locale
        // phone abroad still shows miles.
        if (userCountry.equals("US")) {
            Application.userPreferredDistanceUnit = "mi";
        }

        // Initialize Parse
        ParseObject.registerSubclass(Church.class);
        ParseObject.registerSubclass(OnlineMass.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(System.getProperty("parse.server", "https://parseapi.back4app.com/")).build());
        // Disable Parse logging
        Parse.setLogLevel(Parse.LOG_LEVEL_NONE);
        // Subscribe to Parse notifications (push)
        final ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        parseInstallation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The callback ignores the error argument and reads the installation id whether or
                // not the save succeeded.
                Application.installationID = ParseInstallation.getCurrentInstallation().getInstallationId();
            }
        });

        // Subscribe to the empty channel
        ParsePush.subscribeInBackground("", new SaveCallback() {
            @Override
            public void done(ParseException e) {
            }
        });

        //Create Notification Channel Android 8.0 - Oreo (API 26) only
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            String defaultNotificationChannelID = getResources().getString(R.string.default_notification_channel_id);
            String defaultNotificationChannelName = getResources().getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel defaultNotificationChannel = new NotificationChannel(defaultNotificationChannelID,defaultNotificationChannelName,NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(defaultNotificationChannel);
        }

        //Initialize Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Obtain the shared preferences
        preferences = getSharedPreferences("com.allalix.hdsmyc", Context.MODE_PRIVATE);


    }

    /**
     * Builds one "ActivityLog" record from the event, church id, installation id and position.
     * With no known location the point stays at (0,0). saveEventually keeps the record locally and
     * sends it when the network allows, so the call does not block or report failure.
     */
    public void saveActivityLog(String eventType, String churchObjectID){
        ParseObject activityLog = new ParseObject("ActivityLog");
        activityLog.put("Event", eventType); // Event that triggered the log
        activityLog.put("IGLESIA_ID", churchObjectID); // IGLESIA_ID of the church
        activityLog.put("createdBy", Application.installationID); // Unique identifier of the device
        ParseGeoPoint geoPoint = new ParseGeoPoint(0,0);
        if (Application.currentLocation != null) {
            geoPoint.setLatitude(Application.currentLocation.getLatitude());
            geoPoint.setLongitude(Application.currentLocation.getLongitude());
        }
        activityLog.put("createdFrom",geoPoint); // GPS Location where the log was generated
        activityLog.saveEventually();
    }

    public static String emprolijarEmailAddress(String emailAddress) {
        emailAddress = emailAddress.toLowerCase();
        // Fix misspelled ".com" endings
        emailAddress = emailAddress.replaceAll("(\\.comm|\\.comi|\\.con|\\.como|\\.ccom|\\.clm|\\.cm)$",".com");
        // Corregir GMAIL
        emailAddress = emailAddress.replace("gmial.","gmail.");
        emailAddress = emailAddress.replace("gmal.","gmail.");
        emailAddress = emailAddress.replace("gnail.","gmail.");
        emailAddress = emailAddress.replace("gmaol.","gmail.");
        emailAddress = emailAddress.replace("gmai.","gmail.");
        emailAddress = emailAddress.replace("gmsil.","gmail.");
        emailAddress = emailAddress.replace("gmil.","gmail.");
        emailAddress = emailAddress.replace("gmaik.","gmail.");
        emailAddress = emailAddress.replace("gemail.com","gmail.com");
        emailAddress = emailAddress.replace("gmail.es","gmail.com");
        emailAddress = emailAddress.replace("gmail.com.ar","gmail.com");
        // Corregir HOTMAIL
        emailAddress = emailAddress.replace("hotmial.","hotmail.");
        emailAddress = emailAddress.replace("hitmal.","hotmail.");
        emailAddress = emailAddress.replace("hotma.","hotmail.");
        emailAddress = emailAddress.replace("hitmail.","hotmail.");
        emailAddress = emailAddress.replace("hotmal.","hotmail.");
        emailAddress = emailAddress.replace("hotmai.","hotmail.");
        emailAddress = emailAddress.replace("hormail.","hotmail.");
        emailAddress = emailAddress.replace("homail.","hotmail.");
        emailAddress = emailAddress.replace("hoymail.","hotmail.");
        emailAddress = emailAddress.replace("hotamil.","hotmail.");
        emailAddress = emailAddress.replace("hotnail.","hotmail.");
        emailAddress = emailAddress.replace("hotmil.","hotmail.");
        emailAddress = emailAddress.replace("hotmsil.","hotmail.");
        // Corregir OUTLOOK
        emailAddress = emailAddress.replace("outlok.","outlook.");
        return emailAddress;
    }

    /**
     * Parse keeps its files in "app_Parse" under the app data directory, the parent of the cache
     * directory. The method returns true only if the installationId file existed and was deleted,
     * and currentInstallation, when present, was deleted as well. If installationId is missing it
     * returns false and leaves currentInstallation alone.
     */
    public static boolean deleteParseInstallationCache(Context context){
        boolean resultSuccess = false;
        File rootCacheDir = context.getCacheDir();
        // File that contains the devices installationId
        File installationIdFile = new File(new File(rootCacheDir.getParent(), "app_Parse"), "installationId");
        // File that contains the current installation
        File currentInstallationFile = new File(new File(rootCacheDir.getParent(), "app_Parse"), "currentInstallation");

        if (installationIdFile.exists()){
            resultSuccess = installationIdFile.delete(); // If file actually get's deleted, returns true
            if (currentInstallationFile.exists()){
                if (resultSuccess) {
                    resultSuccess = currentInstallationFile.delete();
                }
            }
        }
        return resultSuccess;
    }


}
