package com.allalix.hdsmyc.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Lists every church in churchesInRAM, nearest first, narrowed by the search box.
 */
public class ChurchesListActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;  //instancia del objeto logger
    EditText inputSearch;
    private TextWatcher searchWatcher;  // the watcher of the current list

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_churches_list);

        // Obtener la instancia de FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        inputSearch = findViewById(R.id.inputSearch);
        // The box is cleared only on creation. onResume reapplies any remaining text, so a filter
        // typed before leaving is still there on return.
        inputSearch.setText("");  //limpia filtro entrante
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Church Search screen", null);

            // The list is rebuilt on every resume from the current map contents, so changed
            // distances or confirmation dates show up.
            ArrayList<Church> arrayOfIglesias = new ArrayList<Church>(Application.churchesInRAM.values());
            Collections.sort(arrayOfIglesias, new ChurchDistanceComparator());

            final ChurchesListAdapter iglesiasListaAdapter = new ChurchesListAdapter(this, arrayOfIglesias);
            ListView listView = findViewById(R.id.iglesias_list);
            listView.setAdapter(iglesiasListaAdapter);
            listView.setEmptyView(findViewById(R.id.emptyResults));

            inputSearch = findViewById(R.id.inputSearch);

            iglesiasListaAdapter.filter(inputSearch.getText().toString());  // (previous filter restored)

            // Listen for any changes in inputSearch EditText, in place of the previous resume's
            // watcher, so only the current list is filtered
            inputSearch.removeTextChangedListener(searchWatcher);
            inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // let's do nothing
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // let's do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher lower-cases the typed text with the device locale before
                    // filtering.
                    String text = inputSearch.getText().toString().toLowerCase(Locale.getDefault());  // (lowercase)
                    iglesiasListaAdapter.filter(text);   // search for the entered text
                }
            });

            // Implement a call to hideSoftInputFromWindow() when the user presses the ENTER key
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputSearch.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyevent) {
                    // Only the key-down of Enter is handled. Returning true consumes it, so the
                    // key hides the keyboard instead of reaching the field.
                    if ((keyevent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)) {
                        imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                        return true;
                    } else
                        return false;
                }
            });
    }

    @Override
    public void onStop() {
        // we want to save the date of the moment when the activity was closed
        Application.timestampWhenTheAppWasMovedToBackground = new Date();
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The same 30-minute rule as the details screen, using the same shared static timestamp.
        if (Application.timestampWhenTheAppWasMovedToBackground != null && (new Date()).getTime() - Application.timestampWhenTheAppWasMovedToBackground.getTime() > 30 * 60 * 1000) {
            // more than 30 minutes in the background: close the activity
            finish();
        }
    }
}
