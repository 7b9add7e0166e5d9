/*
 * Collects the details of a church the user proposes to add, checks them, and uploads them through
 * Parse as a new NuevaIglesia record. onCreate prepares the form, filling the schedule fields with
 * placeholder text and the email remembered from an earlier submission, and wires two buttons. One
 * button opens IndicateLocationInMapActivity with request code 1, and onActivityResult copies the
 * picked point into the latitude and longitude fields. The other runs the validations in order,
 * stops at the first failure with a toast, and otherwise saves in the background. The save
 * callback counts contributions, shows a closing dialog and logs the action.
 */
package com.allalix.hdsmyc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;

/**
 * Screen for proposing a new church; its state lives in the form views, the two fields below and
 * the default SharedPreferences keys UserEmail and Contributions.
 */
public class NewChurchActivity extends AppCompatActivity {

    /**
     * Obtained in onCreate; used for the screen name in onResume and for the new_church event
     * logged on each submission that passes validation.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Indeterminate spinner in the toolbar, visible only while the background save is running.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_church);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);

        // Hidden at start; the send handler shows it just before saveInBackground and the save
        // callback hides it again.
        progressBar = findViewById(R.id.toolbar_progress_bar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
                
        // Modificar texto de campo Horario regular de misas.
        EditText horaRegularMisas = findViewById((R.id.new_igl_hda));
        // The placeholder is written as real text, not as a hint, so the send handler compares
        // each of these fields with the same string resource and stores an unchanged placeholder
        // as an empty value.
        horaRegularMisas.setText(getResources().getString(R.string.new_church_regular_mass_times_hint));
        // Turning off horizontal scrolling lets long text wrap inside the fixed line count set
        // next instead of running off to the side.
        horaRegularMisas.setHorizontallyScrolling(false);
        horaRegularMisas.setLines(4);

        // Modificar texto de campo Horario verano de misas.
        EditText horaVeranoMisas = findViewById((R.id.new_igl_hdv));
        horaVeranoMisas.setText(getResources().getString(R.string.new_church_summer_mass_times_hint));
        horaVeranoMisas.setHorizontallyScrolling(false);
        horaVeranoMisas.setLines(4);

        // Modificar texto de campo Horario confesiones.
        EditText horaConfesiones = findViewById((R.id.new_igl_hdc));
        horaConfesiones.setText(getResources().getString(R.string.new_church_confession_times_hint));
        horaConfesiones.setHorizontallyScrolling(false);
        // Confession times get two lines, the other free-text fields four.
        horaConfesiones.setLines(2);

        // Modificar texto de campo Información adicional.
        EditText infoAdicional = findViewById((R.id.new_igl_infoAdic));
        infoAdicional.setText(getResources().getString(R.string.new_church_additional_information_hint));
        infoAdicional.setHorizontallyScrolling(false);
        infoAdicional.setLines(4);

        // Completar correo de usuario si ya lo proporcionó antes.
        Context context = getApplicationContext();
        if (context != null) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The empty default leaves the email field untouched for a first-time user; each
            // validated submission writes the value back under the same key.
            String savedEmail = sharedPrefs.getString("UserEmail", "");
            if (savedEmail.length() > 0) {
                EditText editTextEmail = findViewById(R.id.user_email);
                editTextEmail.setText(savedEmail);
            }
        }

        Button indicar = findViewById(R.id.indicar_button);
        indicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map picker receives a church location at 0,0 and the map centre held in
                // Application.currentCenterOfMap, under two keys taken from string resources.
                Intent intent = new Intent(NewChurchActivity.this, IndicateLocationInMapActivity.class);
                Location location = new Location("Ubicación actual de la iglesia");
                location.setLatitude(0);
                location.setLongitude(0);
                intent.putExtra(getResources().getString(R.string.bundle_clase_churchLocation), location);

                intent.putExtra(getResources().getString(R.string.bundle_clase_receivedLocation), Application.currentCenterOfMap);

                // Request code 1 must match the check in onActivityResult, or the picked
                // coordinates are never copied into the form.
                startActivityForResult(intent, 1);
            }
        });

        // Declared final so the save callback further down can disable and re-enable it.
        final Button enviar = findViewById(R.id.enviar_button);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validar si se entró o no una descripción.
                EditText editTextDesc = findViewById(R.id.new_igl_desc);
                String descStr = editTextDesc.getText().toString();
                // Checks run in this order: description and address need at least 6 characters,
                // city and province at least 3, then the user email, then the coordinates; the
                // first failure shows its toast and returns before anything is stored or sent. For
                // example a 5-character description such as "abcde" is rejected here.
                if (descStr.length() < 6) {
                    // Mensaje de error.
                    Toast.makeText(NewChurchActivity.this, getResources().getString(R.string.new_church_desc_validation_error_message), Toast.LENGTH_LONG).show();
                    return;
                }

                // Validar si se entró o no una dirección.
                EditText editTextAddress = findViewById(R.id.new_igl_address);
                String addressStr = editTextAddress.getText().toString();
                if (addressStr.length() < 6) {
                    // Mensaje de error.
                    Toast.makeText(NewChurchActivity.this, getResources().getString(R.string.new_church_address_validation_error_message), Toast.LENGTH_LONG).show();
                    return;
                }

                // Validar si se entró o no una Localidad.
                EditText editTextLoc;
                String editTextLocStr;
                editTextLoc = findViewById(R.id.new_igl_loc);
                editTextLocStr = editTextLoc.getText().toString();
                if (editTextLocStr.length() < 3) {
                    // Mensaje de error.
                    Toast.makeText(NewChurchActivity.this, getResources().getString(R.string.new_church_city_validation_error_message), Toast.LENGTH_LONG).show();
                    return;
                }

                // Validar si se entró o no una provincia.
                EditText editTextProv;
                String editTextProvStr;
                editTextProv = findViewById(R.id.new_igl_prov);
                editTextProvStr = editTextProv.getText().toString();
                if (editTextProvStr.length() < 3) {
                    // Mensaje de error.
                    Toast.makeText(NewChurchActivity.this, getResources().getString(R.string.new_church_country_validation_error_message), Toast.LENGTH_LONG).show();
                    return;
                }

                // The phone number has no check and is sent exactly as typed, empty included.
                EditText editTextTel1;
                String editTextTel1Str;
                editTextTel1 = findViewById(R.id.new_igl_tel1);
                editTextTel1Str = editTextTel1.getText().toString();

                EditText editTextHoraRegularMisas;
                String editTextHoraRegularMisasStr;
                editTextHoraRegularMisas = findViewById(R.id.new_igl_hda);
                editTextHoraRegularMisasStr = editTextHoraRegularMisas.getText().toString();
                // Text still equal to the placeholder written in onCreate means the user never
                // edited the field, so it is sent as an empty string; the same rule applies to the
                // next three fields.
                if (editTextHoraRegularMisasStr.equals(getResources().getString(R.string.new_church_regular_mass_times_hint))) {
                    // Guardo esto como vacío.
                    editTextHoraRegularMisasStr = "";
                }

                EditText editTextHoraRegularMisasVerano;
                String editTextHoraRegularMisasVeranoStr;
                editTextHoraRegularMisasVerano = findViewById(R.id.new_igl_hdv);
                editTextHoraRegularMisasVeranoStr = editTextHoraRegularMisasVerano.getText().toString();
                if (editTextHoraRegularMisasVeranoStr.equals(getResources().getString(R.string.new_church_summer_mass_times_hint))) {
                    // Guardo esto como vacío.
                    editTextHoraRegularMisasVeranoStr = "";
                }

                EditText editTextHorariosConfesion;
                String editTextHorariosConfesionStr;
                editTextHorariosConfesion = findViewById(R.id.new_igl_hdc);
                editTextHorariosConfesionStr = editTextHorariosConfesion.getText().toString();
                if (editTextHorariosConfesionStr.equals(getResources().getString(R.string.new_church_confession_times_hint))) {
                    // Guardo esto como vacío.
                    editTextHorariosConfesionStr = "";
                }

                EditText editTextInfoAdic;
                String editTextInfoAdicStr;
                editTextInfoAdic = findViewById(R.id.new_igl_infoAdic);
                editTextInfoAdicStr = editTextInfoAdic.getText().toString();
                if (editTextInfoAdicStr.equals(getResources().getString(R.string.new_church_additional_information_hint))) {
                    // Guardo esto como vacío.
                    editTextInfoAdicStr = "";
                }

                //Obtener el correo electrónico ingresado por el usuario.
                EditText textbox;
                textbox = findViewById(R.id.user_email);
                String emailStr = textbox.getText().toString();
                // The user's email is required: a blank or malformed value stops the submission,
                // while a valid one is passed through Application.emprolijarEmailAddress before
                // being saved and sent.
                if (isValidEmail(emailStr)) {
                    // Normalize the UserEmail string.
                    emailStr = Application.emprolijarEmailAddress(emailStr);
                } else {
                    Toast.makeText(NewChurchActivity.this, getResources().getString(R.string.user_email_validation_error_message), Toast.LENGTH_LONG).show();
                    return;
                }

                // Obtener el correo electrónico de igleisa ingresado por el usuario.
                textbox = findViewById(R.id.new_igl_email);
                String newIgl_emailStr = textbox.getText().toString();
                // The church email is optional: an empty field stays empty, and an invalid one is
                // silently turned into an empty string rather than blocking the submission.
                if (newIgl_emailStr.length() > 0) {
                    if (isValidEmail(newIgl_emailStr)) {
                        // Normalize the church email string.
                        newIgl_emailStr = Application.emprolijarEmailAddress(newIgl_emailStr);
                    } else {
                        // Dejo el valor como vacío.
                        newIgl_emailStr = "";
                    }
                }

                // Obtener el website de igleisa ingresado por el usuario.
                textbox = findViewById(R.id.new_igl_website);
                String newIgl_websiteStr = textbox.getText().toString();
                if (newIgl_websiteStr.length() > 0) {
                    // The website follows the same rule as the church email, but a matching value
                    // is kept exactly as typed.
                    if (isValidURL(newIgl_websiteStr)) {
                        // Valid URL: keep it as entered.
                    } else {
                        // Dejo el valor como vacío.
                        newIgl_websiteStr = "";
                    }
                }

                EditText textoLatitud;
                String latitudStr;
                textoLatitud = findViewById(R.id.new_igl_lat);
                latitudStr = textoLatitud.getText().toString();

                EditText textoLongitud;
                String longitudStr;
                textoLongitud = findViewById(R.id.new_igl_long);
                longitudStr = textoLongitud.getText().toString();

                // Commas become dots so a value typed or formatted with a comma decimal separator,
                // such as "-34,6037", still fits the patterns below and Location.convert.
                latitudStr = latitudStr.replace(',','.');
                longitudStr = longitudStr.replace(',','.');

                // Check if the coords have the correct format or not.
                boolean matchLat = latitudStr.matches("[-+]?([0-9]{1,2})\\.?[0-9]+");
                boolean matchLong = longitudStr.matches("[-+]?([0-9]{1,3})\\.?[0-9]+");

                if (!matchLat || !matchLong) {
                    Toast.makeText(NewChurchActivity.this, getResources().getString(R.string.new_church_coordinates_validation_error_message), Toast.LENGTH_LONG).show();
                    return;
                }

                if (latitudStr.isEmpty() || longitudStr.isEmpty()) {
                    Toast.makeText(NewChurchActivity.this, getResources().getString(R.string.new_church_coordinates_validation_error_message), Toast.LENGTH_LONG).show();
                    return;
                }

                Double latitudNumeric;
                Double longitudNumeric;

                try {
                    // Location.convert parses the decimal string into degrees; a
                    // NumberFormatException from it is reported with the same coordinates message
                    // as the pattern check.
                    latitudNumeric = Location.convert(latitudStr);
                    longitudNumeric = Location.convert(longitudStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(NewChurchActivity.this, getResources().getString(R.string.new_church_coordinates_validation_error_message), Toast.LENGTH_LONG).show();
                    return;
                }

                // Validar que la Ubicación está dentro de los valores válidos.
                if (!isValidCoords(latitudNumeric, longitudNumeric)) {
                    Toast.makeText(NewChurchActivity.this, getResources().getString(R.string.new_church_coordinates_validation_error_message), Toast.LENGTH_LONG).show();
                    return;
                }


                // Deshabilitar el botón de Enviar mientras se envían los datos.
                enviar.setEnabled(false);

                // The send button has just been disabled and is re-enabled at the end of the save
                // callback, so a second tap cannot start another save meanwhile.
                ParseGeoPoint geoPoint = new ParseGeoPoint(latitudNumeric, longitudNumeric);

                // Guardar el correo electrónico en preferencias del teléfono.
                Context context = getApplicationContext();
                // The user's email is remembered before the upload, so it prefills the form next
                // time whatever the save outcome.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("UserEmail", emailStr);
                editor.apply();

                // Send Data to ParseDb.
                ParseObject iglesia = new ParseObject("NuevaIglesia");

                // Column names of the NuevaIglesia class; the coordinates are stored only as the
                // geo point, not as the typed strings.
                iglesia.put("IGLESIA_DESC", descStr);
                iglesia.put("IGLESIA_ADDRESS", addressStr);
                iglesia.put("IGLESIA_COORDINATE", geoPoint);
                iglesia.put("IGLESIA_LOCALIDAD", editTextLocStr);
                iglesia.put("IGLESIA_PROVINCIA", editTextProvStr);
                iglesia.put("IGLESIA_TEL1", editTextTel1Str);
                iglesia.put("IGLESIA_EMAIL", newIgl_emailStr);
                iglesia.put("IGLESIA_WEBSITE", newIgl_websiteStr);
                iglesia.put("IGLESIA_HORARIOS_DA", editTextHoraRegularMisasStr);
                iglesia.put("IGLESIA_HORARIOS_V", editTextHoraRegularMisasVeranoStr);
                iglesia.put("IGLESIA_HORARIOS_CONF", editTextHorariosConfesionStr);
                iglesia.put("IGLESIA_INFO_ADICIONAL", editTextInfoAdicStr);
                iglesia.put("USER_EMAIL", emailStr);
                // Application.installationID is stored as the creator of the record.
                iglesia.put("createdBy", Application.installationID);
                // Device position at submission time, or 0.0 for both when
                // Application.currentLocation is not set.
                if(Application.currentLocation != null) {
                    iglesia.put("created_from_Lat", Application.currentLocation.getLatitude());
                    iglesia.put("created_from_Long", Application.currentLocation.getLongitude());
                } else {
                    iglesia.put("created_from_Lat", 0.0);
                    iglesia.put("created_from_Long", 0.0);
                }

                // The analytics event carries the coordinate strings after the comma replacement,
                // the description as item name and the province as item category.
                Bundle bundleForFirebaseAnalytics = new Bundle();
                bundleForFirebaseAnalytics.putString("lat", latitudStr);
                bundleForFirebaseAnalytics.putString("long", longitudStr);
                bundleForFirebaseAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, descStr);
                bundleForFirebaseAnalytics.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, editTextProvStr);
                mFirebaseAnalytics.logEvent("new_church", bundleForFirebaseAnalytics);


                progressBar.setVisibility(View.VISIBLE);
                // Runs when the background save completes, with e null on success.
                iglesia.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        progressBar.setVisibility(View.GONE);

                        // Three outcomes: an error other than CONNECTION_FAILED only shows the
                        // irrecoverable toast; a CONNECTION_FAILED error shows a no-connection
                        // toast, queues the same object with saveEventually and then continues as
                        // a success; no error goes straight to the success path.
                        if (e != null && e.getCode() != ParseException.CONNECTION_FAILED) {
                            // Something bad has occurred and the data is irrecuperable
                            String timeoutError = getResources().getString(R.string.send_failed_irrecuperable_toast_error_message);
                            Toast.makeText(NewChurchActivity.this, timeoutError, Toast.LENGTH_LONG).show();
                        } else {
                            if (e != null && e.getCode() == ParseException.CONNECTION_FAILED) {
                                // Something bad has occurred but we can try saving it again when we have internet
                                String connectionFailedError = getResources().getString(R.string.send_failed_no_data_connection_toast_error_message);
                                Toast.makeText(NewChurchActivity.this, connectionFailedError, Toast.LENGTH_LONG).show();
                                // saveEventually retries the save once a connection is available;
                                // its empty callback means the later result is not reported to the
                                // user.
                                iglesia.saveEventually(new SaveCallback() {
                                    public void done(ParseException e) {
                                    }
                                });
                            }
                            // Increase amount of contributions made by this user.
                            Context context = getApplicationContext();
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            // The counter grows both for a real success and for a queued save, and
                            // starts from 0 when the key is absent.
                            int amountOfContributions = prefs.getInt("Contributions", 0);
                            amountOfContributions = amountOfContributions + 1;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("Contributions", amountOfContributions);
                            editor.apply();

                            // Show Message
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewChurchActivity.this);
                            String titulo = getResources().getString(R.string.title_for_successful_send_dialog);
                            builder.setTitle(titulo);
                            // The message is message1, a space, the count, a space and then a
                            // singular or plural ending; a first contribution gives message1 + " 1
                            // " + the singular ending.
                            String msg = getResources().getString(R.string.successful_send_message1) + " " + amountOfContributions + " ";

                            if (amountOfContributions == 1) {
                                msg = msg + getResources().getString(R.string.successful_send_message2singular);
                            } else {
                                msg = msg + getResources().getString(R.string.successful_send_message2);
                            }

                            builder.setMessage(msg);
                            builder.setPositiveButton(getResources().getString(R.string.accept),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Accepting the dialog closes this activity.
                                            NewChurchActivity.this.finish();
                                        }
                                    });

                            builder.show();
                        }

                        // Save action on activity log.
                        Application myAplication = (Application)getApplication();
                        // Reached on every outcome, including the irrecoverable error, so the
                        // activity log entry and the button re-enabling below happen whether or
                        // not the record was saved.
                        myAplication.saveActivityLog("SentNewChurch","");

                        // Volver a habilitar el botón de enviar inscripción.
                        enviar.setEnabled(true);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Reports this screen to Firebase Analytics each time the activity comes to the
        // foreground.
        mFirebaseAnalytics.setCurrentScreen(this, "New Church screen", /*class override*/ null);
    }

    // Return true if the argument is a non-null string matching
    // the platform's email address pattern, false otherwise.
    public static final boolean isValidEmail(CharSequence email) {
        if (email == null) {
            return false;
        } else {
            // matches() requires the whole input to fit the pattern, so an address with a leading
            // or trailing space is rejected.
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    // Return true if the argument is a non-null string matching
    // the platform's web URL pattern, false otherwise.
    public static final boolean isValidURL(CharSequence url) {
        if (url == null) {
            return false;
        } else {
            // As with email, the entire text must match, so text containing spaces fails.
            return Patterns.WEB_URL.matcher(url).matches();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker started with request code 1 is handled; a cancelled picker leaves the
        // coordinate fields as they were.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // get Location information from the returned intent
                Location churchLocation = data.getParcelableExtra(getResources().getString(R.string.bundle_clase_churchLocation));

                if (churchLocation != null) {
                    EditText textoLatitud;
                    textoLatitud = findViewById(R.id.new_igl_lat);
                    // FORMAT_DEGREES writes decimal degrees such as "-34.60372", which the send
                    // handler's pattern accepts after any comma becomes a dot.
                    textoLatitud.setText(Location.convert(churchLocation.getLatitude(), Location.FORMAT_DEGREES));

                    EditText textoLongitud;
                    textoLongitud = findViewById(R.id.new_igl_long);
                    textoLongitud.setText(Location.convert(churchLocation.getLongitude(), Location.FORMAT_DEGREES));
                }

            }
        }
    }

    /**
     * Accepts latitude within -80..80 and longitude within -180..180, bounds included, and rejects
     * an exact 0 for either; for example (-34.6, -58.4) passes, (85, 10) fails on latitude and (0,
     * 10) fails on the zero rule.
     */
    public static final boolean isValidCoords(double latitude, double longitude) {
        return  latitude != 0 && longitude != 0 && !(latitude < -80) && !(latitude > 80) && !(longitude < -180) && !(longitude > 180);
    }
}
