/*
 * Shows the details of one church, found by the "IGLESIA_ID" extra in Application.churchesInRAM,
 * and ends the activity if the extra or the church is missing. onCreate logs a view event, saves
 * the church's coordinates to the default shared preferences, fills the text views with fallback
 * strings for blank fields, tints the icons, and wires the call, car directions, walking
 * directions, error report and confirmation buttons. The map arrives later through onMapReady,
 * which reads the church field that onCreate set before requesting the map. Confirming writes
 * today's date into both the shared in-memory map and the local church, then redraws the date
 * line. onStop and onRestart share a static background timestamp in Application and close the
 * screen after more than thirty minutes away.
 */
package com.allalix.hdsmyc.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so that it can pass itself to getMapAsync and receive the ready
 * map in onMapReady.
 */
public class ChurchDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The church on screen. It is set once in onCreate and is read by every click listener, by
     * onMapReady and by procesar_Confirmacion. Because of the lookup check, it is non-null after
     * onCreate returns normally.
     */
    private Church church;
    /**
     * Shared by onCreate, each click listener, onResume and procesar_Confirmacion to log events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;  //instancia del objeto logger

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_church_details);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With no extras there is no ID to look up. finish() does not stop the method, so the
        // return is needed to skip the view setup.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        String iglesiaId = extras.getString("IGLESIA_ID");

        // Any miss, such as an ID that has not been loaded, gives null and ends the activity
        // below, before church is dereferenced.
        church = Application.churchesInRAM.get(iglesiaId);

        if (church == null) {
            finish();
            return;
        }

        //Firebase Analytics Event
        Bundle params0 = new Bundle();
        // The same ITEM_ID and ITEM_CATEGORY pair, the church ID and country, recurs in every
        // event below, so events can be joined per church.
        params0.putString(FirebaseAnalytics.Param.ITEM_ID, church.getID());
        params0.putString(FirebaseAnalytics.Param.ITEM_NAME, church.getLongDesc());
        params0.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, church.getCountry());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params0);

        //Guarda última localidad vista
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // SharedPreferences has no double type, so each coordinate is stored as its raw IEEE 754
        // bits. For example, 1.0 becomes 0x3FF0000000000000L. Readers must decode it with
        // Double.longBitsToDouble.
        editor.putLong("LastLongitude", Double.doubleToRawLongBits(church.getLocation().getLongitude()));
        editor.putLong("LastLatitude", Double.doubleToRawLongBits(church.getLocation().getLatitude()));
        // apply() commits to memory at once and writes to disk in the background, so onCreate does
        // not block.
        editor.apply();

        //Log the activity
        ((Application) getApplication()).saveActivityLog("IglesiaDetails", church.getID());

        // Uses the framework fragment manager, not the support one. The cast requires the layout's
        // R.id.map to be a MapFragment. getMapAsync calls onMapReady later on the main thread.
        MapFragment mMapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);

        TextView textDescLong = findViewById(R.id.desc_long);
        textDescLong.setText(church.getLongDesc());

        String address = church.getAddress();
        // The same blank test is used for every text field here. Null, empty and whitespace-only
        // values all show a resource string instead.
        if (address == null || address.trim().length() == 0) {
            address = getResources().getString(R.string.address_not_available);
        }
        TextView textAddress = findViewById(R.id.address);
        textAddress.setText(address);

        TextView textLocality = findViewById(R.id.localidad);
        textLocality.setText(church.getCity());

        TextView textCountry = findViewById(R.id.provincia);
        textCountry.setText(church.getCountry());

        // One orange colour tints every icon. SRC_IN keeps each icon's shape but replaces its
        // colours with orange.
        int orange = ContextCompat.getColor(Application.context(), R.color.orange2);

        Drawable icon_email = ContextCompat.getDrawable(Application.context(), R.drawable.ic_email_black_24dp);
        icon_email.setColorFilter(orange, PorterDuff.Mode.SRC_IN);
        // The email and website icons are set as view backgrounds. The phone and direction icons
        // are set as left compound drawables on their buttons.
        findViewById(R.id.icon_email).setBackground(icon_email);

        Drawable icon_website = ContextCompat.getDrawable(Application.context(), R.drawable.ic_public_black_24dp);
        icon_website.setColorFilter(orange, PorterDuff.Mode.SRC_IN);
        findViewById(R.id.icon_website).setBackground(icon_website);

        Drawable icon_phone = ContextCompat.getDrawable(Application.context(), R.drawable.ic_phone_black_24dp);
        icon_phone.setColorFilter(orange, PorterDuff.Mode.SRC_IN);

        final Button tel1 = findViewById(R.id.button_tel1);
        tel1.setCompoundDrawablesWithIntrinsicBounds(icon_phone, null, null, null);

        Drawable icon_walk_dir = ContextCompat.getDrawable(Application.context(), R.drawable.ic_directions_walk_black_24dp);
        icon_walk_dir.setColorFilter(orange, PorterDuff.Mode.SRC_IN);
        ((Button) findViewById(R.id.button_walk_directions)).setCompoundDrawablesWithIntrinsicBounds(icon_walk_dir, null, null, null);

        Drawable icon_car_dir = ContextCompat.getDrawable(Application.context(), R.drawable.ic_directions_car_black_24dp);
        icon_car_dir.setColorFilter(orange, PorterDuff.Mode.SRC_IN);
        ((Button) findViewById(R.id.button_car_directions)).setCompoundDrawablesWithIntrinsicBounds(icon_car_dir, null, null, null);

        String regularMassTimes = church.getRegularMassTimes();
        if (regularMassTimes == null || regularMassTimes.trim().length() == 0) {
            regularMassTimes = getResources().getString(R.string.schedule_not_available);
        }

        TextView textHorariosDA = findViewById(R.id.horariosDA);
        textHorariosDA.setText(regularMassTimes);

        String summerMassTimes = church.getSummerMassTimes();
        if (summerMassTimes == null || summerMassTimes.trim().length() == 0) {
            summerMassTimes = getResources().getString(R.string.schedule_not_available);
        } else if (church.getSummerMassTimes().equals("=HDA")) {
            summerMassTimes = getResources().getString(R.string.mismos_horarios_da);
        } else {
            summerMassTimes = church.getSummerMassTimes();
        }

        TextView textHorariosV = findViewById(R.id.horariosV);
        textHorariosV.setText(summerMassTimes);

        String confessionTimes = church.getConfessionTimes();
        if (confessionTimes == null || confessionTimes.trim().length() == 0) {
            confessionTimes = getResources().getString(R.string.schedule_not_available);
        }
        TextView textHorariosC = findViewById(R.id.horariosC);
        textHorariosC.setText(confessionTimes);

        String additionalInfo = church.getAdditionalInfo();
        if (additionalInfo == null || additionalInfo.trim().length() == 0) {
            additionalInfo = getResources().getString(R.string.additional_information_not_available);
        }
        TextView textInfoAdic = findViewById(R.id.infoAdic);
        textInfoAdic.setText(additionalInfo);

        String email = church.getEmail();
        if (email == null || email.trim().length() == 0) {
            email = getResources().getString(R.string.email_not_available);
        }
        TextView textEmailAddress = findViewById(R.id.emailAddress);
        textEmailAddress.setText(email);

        String website = church.getWebsite();
        if (website == null || website.trim().length() == 0) {
            website = getResources().getString(R.string.website_not_available);
        }
        TextView textWebsite = findViewById(R.id.website);
        textWebsite.setText(website);


        //Utilidad para crear objetos Date despues de recibir String
        String lastDate = church.getLastConfirmationDate();
        // Stays as the not-available text when lastDate is empty or cannot be parsed.
        String mLastDate = getResources().getString(R.string.last_confirmation_date_not_available);
        Date date1;

        if (!TextUtils.isEmpty(lastDate)) {
            // Expects a yyyyMMdd string. SimpleDateFormat is lenient by default, so out-of-range
            // digits roll over into a real date instead of failing. A ParseException leaves date1
            // null, and the fallback text stays.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            date1 = null;
            try {
                date1 = formatter.parse(lastDate);
            } catch (ParseException e) { }
            if (date1 != null) {
                // The display is re-formatted in the device's default locale, long style, so its
                // look differs from the stored yyyyMMdd form.
                mLastDate = DateFormat.getDateInstance(DateFormat.LONG).format(date1);
            }
        }

        // The date line is hidden only if the resulting text is empty. Otherwise it shows the
        // title followed by either the date or the not-available text.
        if (!TextUtils.isEmpty(mLastDate)) {
            TextView textFechaUltConf = findViewById(R.id.fecha_ult_conf);
            textFechaUltConf.setText(getResources().getString(R.string.last_confirmation_date_title) + mLastDate);
        } else {
            findViewById(R.id.fecha_ult_conf).setVisibility(View.GONE);
        }

        // The source line shows the title plus the source, and is hidden when the source is null
        // or empty.
        if (!TextUtils.isEmpty(church.getSource())) {
            TextView textSource = findViewById(R.id.source);
            textSource.setText(getResources().getString(R.string.source_title) + church.getSource());
        } else {
            findViewById(R.id.source).setVisibility(View.GONE);
        }


        TextView textViewTel = findViewById(R.id.text_tel_no_disp);
        // getTel1 must not return null, since length() is called on it. Only a value starting with
        // "+" gets a call button. A value starting with a digit shows the not-available text
        // instead.
        if ((church.getTel1().length() > 0) && (church.getTel1().substring(0, 1).equals("+"))) {
            textViewTel.setVisibility(View.GONE);
            tel1.setVisibility(View.VISIBLE);
            // The leading space separates the number from the phone icon drawn on the left.
            tel1.setText(" " + church.getTel1());


            // Analytics and the activity log are written before the permission check, so taps
            // without the permission are recorded too.
            tel1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Firebase Analytics Event
                    Bundle params1 = new Bundle();
                    params1.putString(FirebaseAnalytics.Param.ITEM_ID, church.getID());
                    params1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, church.getCountry());
                    params1.putString("number_dialed", church.getTel1());
                    mFirebaseAnalytics.logEvent("phone_call", params1);

                    //Log the activity
                    ((Application) getApplication()).saveActivityLog("Call", church.getID());

                    //Check for call permissions
                    if (PermissionChecker.checkSelfPermission (ChurchDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Without CALL_PHONE, only an explanatory dialog with a single dismiss
                        // button is shown. No permission request is made from here.
                        AlertDialog.Builder dialog = new AlertDialog.Builder (ChurchDetailsActivity.this);
                        dialog.setTitle (getResources().getString(R.string.title_for_call_permission_dialog));
                        dialog.setMessage (getResources().getString(R.string.message_for_call_permission_dialog));

                        //Button names
                        dialog.setPositiveButton (getResources().getString(R.string.accept),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    } else {
                        // ACTION_CALL dials at once without the dialer's confirmation step, which
                        // is why the CALL_PHONE check above is needed.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + church.getTel1()));
                        startActivity(intent);
                    }
                }
            });
        } else {
            tel1.setVisibility(View.GONE);
            textViewTel.setText(getResources().getString(R.string.telephone_number_not_available));
            textViewTel.setVisibility(View.VISIBLE);
        }


        // Removing the background leaves only the text and the tinted icon drawn.
        findViewById(R.id.button_car_directions).setBackgroundResource(0);
        findViewById(R.id.button_car_directions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lat = church.getLocation().getLatitude();
                double lng = church.getLocation().getLongitude();

                //Firebase Analytics Event
                Bundle params2 = new Bundle();
                params2.putString(FirebaseAnalytics.Param.ITEM_ID, church.getID());
                params2.putString("location", church.getAddress() + ", " + church.getCity());
                params2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, church.getCountry());
                mFirebaseAnalytics.logEvent("car_directions", params2);

                //Log the activity
                ((Application) getApplication()).saveActivityLog("CarDir", church.getID());

                // daddr is the destination as latitude,longitude, and dirflg=d asks for driving.
                // Double concatenation always uses '.' whatever the locale. If no app handles the
                // URL, the exception is ignored and the tap does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng + "&dirflg=d"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });


        // The same as the car button, but with its own analytics event, log tag and the walking
        // flag.
        findViewById(R.id.button_walk_directions).setBackgroundResource(0);
        findViewById(R.id.button_walk_directions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lat = church.getLocation().getLatitude();
                double lng = church.getLocation().getLongitude();

                //Firebase Analytics Event
                Bundle params3 = new Bundle();
                params3.putString(FirebaseAnalytics.Param.ITEM_ID, church.getID());
                params3.putString("location", church.getAddress() + ", " + church.getCity());
                params3.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, church.getCountry());
                mFirebaseAnalytics.logEvent("walk_directions", params3);

                //Log the activity
                ((Application) getApplication()).saveActivityLog("WalkingDir", church.getID());

                // dirflg=w asks for walking directions to the same coordinates.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng + "&dirflg=w"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });


        // Passes the church ID under the same "IGLESIA_ID" key this activity reads, so the report
        // screen receives the ID the same way.
        findViewById(R.id.button_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChurchDetailsActivity.this, ErrorReportActivity.class);
                Bundle extras = new Bundle();
                //Parameter to the intent
                extras.putString("IGLESIA_ID", church.getID());
                intent.putExtras(extras);
                startActivity(intent);
            }
        });



        // This final reference is captured by the dialog listener and passed to
        // procesar_Confirmacion, which disables and re-enables it.
        final Button button = findViewById(R.id.button_confirmar);
        button.setEnabled(true);
        findViewById(R.id.button_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // The dialog is set not cancelable, so back and outside taps do not dismiss it.
                // Only Accept runs the confirmation, and Cancel just closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChurchDetailsActivity.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.title_for_confirmation_dialog));

                // Setting Dialog Message
                alertDialogBuilder.setMessage(getResources().getString(R.string.message_for_confirmation_dialog)).setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                procesar_Confirmacion(button);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'Cancel' Button
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                // Showing Alert Message
                alertDialog.show();
            }
        });
    }

    /**
     * The timestamp is a static field in Application. ChurchesListActivity writes it too, so the
     * most recent onStop of either screen sets it.
     */
    @Override
    public void onStop() {
        // we want to save the date of the moment when the activity was closed
        Application.timestampWhenTheAppWasMovedToBackground = new Date();
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 30 * 60 * 1000 = 1,800,000 ms. For example, restarting 31 minutes after onStop gives
        // 1,860,000 ms, which is more than the limit, so the activity finishes. A null timestamp
        // never closes it.
        if (Application.timestampWhenTheAppWasMovedToBackground != null && (new Date()).getTime() - Application.timestampWhenTheAppWasMovedToBackground.getTime() > 30 * 60 * 1000) {
            // more than 30 minutes in the background: close the activity
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on each resume, so returning from a dialer or a maps app records this screen
        // again.
        mFirebaseAnalytics.setCurrentScreen(this, "Church Details screen", null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Hides the zoom, my-location and map toolbar controls, and turns off indoor maps, leaving
        // a plain view of one marker.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // The anchor (0.5, 0.5) centres the church icon on the point instead of the default
        // bottom-centre.
        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(church.getLocation().getLatitude(), church.getLocation().getLongitude()))
                .title(church.getDesc())
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.church)));

        // Moves the camera at once, without animation, to the church at zoom level 15.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(church.getLocation().getLatitude(), church.getLocation().getLongitude()), 15));
    }


    /**
     * Runs only from the confirmation dialog's Accept button. The button v is disabled while the
     * work runs and is re-enabled before the success dialog shows.
     */
    private void procesar_Confirmacion (View v) {
        // deactivate the button in order to prevent duplicated actions
        v.setEnabled(false);

        // Log the activity
        ((Application) getApplication()).saveActivityLog("Confirm", church.getID());

        //Firebase Analytics Event
        Bundle params4 = new Bundle();
        params4.putString(FirebaseAnalytics.Param.ITEM_ID, church.getID());
        params4.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, church.getCountry());
        mFirebaseAnalytics.logEvent("data_confirmed", params4);

        //Actualiza fecha última confirmación en memoria
        SimpleDateFormat formatter_local = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Uses the same yyyyMMdd form that onCreate parses, so the stored value can be read back
        // on the next visit.
        String dateForDatabase = formatter_local.format(new Date());

        // The map entry must still exist for this ID, or get returns null and the call fails. Both
        // the entry and the field are set, so they agree even if they are distinct objects.
        Application.churchesInRAM.get(church.getID()).setLastConfirmationDate(dateForDatabase);
        church.setLastConfirmationDate(dateForDatabase);

        //Formatea la fecha para mostrar en pantalla
        String cadenaDeFecha;
        // This display format differs from onCreate's: it has a fixed US English month name rather
        // than the device locale's long style. The next line uppercases the first character and
        // lowercases the rest.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        cadenaDeFecha = sdf.format(new Date());
        cadenaDeFecha = cadenaDeFecha.substring(0, 1).toUpperCase() + cadenaDeFecha.substring(1).toLowerCase();
        TextView textFechaUltConf = findViewById(R.id.fecha_ult_conf);
        textFechaUltConf.setText(getResources().getString(R.string.last_confirmation_date_title) + cadenaDeFecha);
        // The line is made visible again because onCreate may have hidden it when the date text
        // was empty.
        findViewById(R.id.fecha_ult_conf).setVisibility(View.VISIBLE);

        // reactivate the button
        v.setEnabled(true);

        // Dialog when the confirmation is successfully sent
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(ChurchDetailsActivity.this);

        // Set Dialog Title
        alertDialogBuilder1.setTitle(getResources().getString(R.string.title_for_successful_send_dialog));

        // Setting Dialog Message
        alertDialogBuilder1.setMessage(getResources().getString(R.string.message_for_successful_confirmation));
        // The success dialog only informs the user. Accept just dismisses it.
        alertDialogBuilder1.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog1 = alertDialogBuilder1.create();
        alertDialog1.show();
    }

}
