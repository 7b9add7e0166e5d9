/*
 * Lets the user report a correction for one church, found by the "IGLESIA_ID" extra in the shared
 * churchesInRAM map. The user can open IndicateLocationInMapActivity (request code 1) to pick a
 * corrected location, which onActivityResult keeps in coord_correctas until a cancel clears it.
 * Sending checks the description length and the email, saves the email for next time, logs an
 * analytics event and saves an "ErrorReport" Parse object in the background. A success or a
 * connection failure increments the stored "Contributions" count and shows a dialog whose button
 * closes the screen; any other error only shows a toast.
 */
package com.allalix.hdsmyc.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class ErrorReportActivity extends AppCompatActivity {
    /**
     * Set once in onCreate and read later by both button handlers and the save callback.
     */
    private Church igl;
    /**
     * Written only by onActivityResult; read when building the report.
     */
    private LatLng coord_correctas = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_report);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar mActionToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionToolBar);
        progressBar = findViewById(R.id.toolbar_progress_bar);
        progressBar.setIndeterminate(true);
        // Hidden until a save starts and hidden again in the save callback.
        progressBar.setVisibility(View.GONE);

        // Starts empty, so a report sent without ever opening the map sends no corrected
        // coordinates. Only a location picked on the map sets it.
        coord_correctas = null;
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            finish();
        String iglID = extras.getString("IGLESIA_ID");
        // Later code calls methods on igl, so the ID has to be present in churchesInRAM.
        igl = Application.churchesInRAM.get(iglID);

        TextView textViewDescLarga = findViewById(R.id.desc_long);
        textViewDescLarga.setText(igl.getLongDesc());
        TextView changedLocationTV = findViewById(R.id.newLocationRecibida);
        changedLocationTV.setVisibility(View.GONE);

        TextView etDescripcionError = findViewById(R.id.descripcion_error);
        if (etDescripcionError != null) {
            etDescripcionError.setHorizontallyScrolling(false);
            // Lets the description wrap across three visible lines instead of scrolling sideways.
            etDescripcionError.setLines(3);
        }

        Context mContext = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Pre-fills the address stored by an earlier send; the "" default leaves the field as the
        // layout defines it.
        String userEmail = prefs.getString("UserEmail", "");
        if (userEmail.length() > 0) {
            EditText etUserEmail = findViewById(R.id.user_email);
            etUserEmail.setText(userEmail);
        }

        findViewById(R.id.indicar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Iniciar actividad de indicar en mapa, y pasar la coordenada actual de la iglesia como INTENT
                Intent intent = new Intent(ErrorReportActivity.this, IndicateLocationInMapActivity.class);

                // The church's coordinates are copied into a Location so they can travel as a
                // Parcelable extra.
                Location churchLocation = new Location("Ubicación actual de la iglesia");
                churchLocation.setLatitude(igl.getLocation().getLatitude());
                churchLocation.setLongitude(igl.getLocation().getLongitude());
                intent.putExtra(getResources().getString(R.string.bundle_clase_churchLocation), churchLocation);

                // The device's current location goes along too; it may be null.
                intent.putExtra(getResources().getString(R.string.bundle_clase_receivedLocation), Application.currentLocation);
                // Request code 1 is the value onActivityResult checks before reading the result.
                startActivityForResult(intent, 1);
            }
        });

        final View enviarButton = findViewById(R.id.enviar_button);
        enviarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                EditText etErrorMessage = findViewById(R.id.descripcion_error);
                String ErrorMessage = etErrorMessage.getText().toString();

                // Length counts every character, spaces included: "wrong" (5) is rejected and
                // "closed" (6) passes.
                if (ErrorMessage.length() < 6) {
                    Toast.makeText(ErrorReportActivity.this, getResources().getString(R.string.description_of_corrections_to_make_validation_error_message),
                            Toast.LENGTH_LONG).show();
                } else {
                    EditText etUserEmail = findViewById(R.id.user_email);
                    String userEmail = etUserEmail.getText().toString();
                    if (!isValidEmail(userEmail)) {
                        Toast.makeText(ErrorReportActivity.this, getResources().getString(R.string.user_email_validation_error_message),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The address goes through Application.emprolijarEmailAddress before it is
                        // stored and sent.
                        userEmail = Application.emprolijarEmailAddress(userEmail);
                        // Disabled for the whole save so repeated taps cannot send duplicates; the
                        // callback turns it back on.
                        enviarButton.setEnabled(false);
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        // Saved before the upload, so it is pre-filled next time even if this send
                        // fails.
                        editor.putString("UserEmail", userEmail);
                        editor.apply();

                        ParseGeoPoint createdFromGeoPoint;
                        if (Application.currentLocation != null) {
                            createdFromGeoPoint = new ParseGeoPoint(Application.currentLocation.getLatitude(), Application.currentLocation.getLongitude());
                        } else {
                            // With no known device location the report records a (0, 0) point.
                            createdFromGeoPoint = new ParseGeoPoint(0.0d, 0.0d);
                        }
                        final ParseObject errorReport = new ParseObject("ErrorReport");
                        errorReport.put("IGLESIA_ID", igl.getID());
                        errorReport.put("UserEmail", userEmail);
                        errorReport.put("Mensaje", ErrorMessage);
                        errorReport.put("createdBy", Application.installationID);
                        errorReport.put("createdFrom", createdFromGeoPoint);
                        // Corrected coordinates are sent only when not null, that is, when a
                        // location was picked on the map and not cancelled since.
                        if (coord_correctas != null) {
                            errorReport.put("IGLESIA_LAT_CORRECTA", coord_correctas.latitude);
                            errorReport.put("IGLESIA_LONG_CORRECTA", coord_correctas.longitude);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, igl.getID());
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, igl.getCountry());
                        // Logged as soon as the save starts, whatever the save's outcome.
                        mFirebaseAnalytics.logEvent("error_report", bundle);

                        // Saving the error report in background
                        progressBar.setVisibility(View.VISIBLE);
                        errorReport.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                progressBar.setVisibility(View.GONE);
                                // Parse's connection failure follows the success
                                // path: the report is queued with saveEventually, counted, and the
                                // dialog is shown. Any other error only shows a toast.
                                if (e == null || e.getCode() == ParseException.CONNECTION_FAILED) {
                                    if (e != null) {
                                        Toast.makeText(ErrorReportActivity.this, getResources().getString(R.string.send_failed_no_data_connection_toast_error_message),
                                                Toast.LENGTH_LONG).show();
                                        errorReport.saveEventually(new SaveCallback() {
                                            public void done(ParseException ex) {
                                            }
                                        });
                                    }
                                    Context context = getApplicationContext();
                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                    // Counts reports that were saved or queued; it starts at 0, so
                                    // the first report makes it 1 and takes the singular text.
                                    int contributions = sharedPref.getInt("Contributions", 0);
                                    contributions++;
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putInt("Contributions", contributions);
                                    editor.apply();

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ErrorReportActivity.this);
                                    alertDialogBuilder.setTitle(getResources().getString(R.string.title_for_successful_send_dialog));

                                    // For example, with 3 contributions the text is message1, " 3
                                    // ", then the plural message2.
                                    String successMessage = getResources().getString(R.string.successful_send_message1) + " " + contributions + " ";
                                    if (contributions == 1)
                                        successMessage += getResources().getString(R.string.successful_send_message2singular);
                                    else
                                        successMessage += getResources().getString(R.string.successful_send_message2);
                                    alertDialogBuilder.setMessage(successMessage);

                                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.accept),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Closing the screen only happens here; on an error
                                                    // toast the user stays and can try again.
                                                    finish();
                                                }
                                            });

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                } else {
                                    Toast.makeText(ErrorReportActivity.this, getResources().getString(R.string.send_failed_irrecuperable_toast_error_message),
                                            Toast.LENGTH_LONG).show();
                                }
                                ((Application)getApplication()).saveActivityLog("SentErrorReport", igl.getID());
                                // Re-enabled on every outcome so the user can send again after a
                                // failure.
                                enviarButton.setEnabled(true);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Error Report screen", null);
    }

    /**
     * Null is rejected explicitly; otherwise the whole input must match Android's EMAIL_ADDRESS
     * pattern, so an empty string fails.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // Define the callback for what to do when data is received :)
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The map screen returns the chosen point under the same churchLocation key it
                // received the church's location under.
                Location loc = data.getParcelableExtra(getResources().getString(R.string.bundle_clase_churchLocation));
                if (loc != null) {
                    // Recibimos una location, la colocamos en el LatLng global (para el reporte)
                    coord_correctas = new LatLng(loc.getLatitude(), loc.getLongitude());
                    TextView changedLocationTV = findViewById(R.id.newLocationRecibida);
                    // Shows the notice that a new location was picked.
                    changedLocationTV.setVisibility(View.VISIBLE);
                }
            }

            // A cancel discards any earlier pick, so the report then carries no corrected
            // coordinates; other result codes leave it as it was.
            if (resultCode == RESULT_CANCELED) {
                coord_correctas = null;
            }
        }
    }
}
