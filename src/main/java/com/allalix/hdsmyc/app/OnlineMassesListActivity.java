/*
 * Shows a searchable list of today's online Masses. On each resume it copies every OnlineMass held
 * in Application.onlineMassessInRAM, keeps those whose celebration type is exactly "Mass" and
 * whose days-of-week string contains today's letter, sorts them with OnlineMassTimeComparator and
 * hands them to a new OnlineMassesListAdapter. The search EditText outlives each resume: its text
 * is reapplied to the new adapter, and the previous TextWatcher is swapped out so only the latest
 * list reacts to typing. onStop records a background timestamp in Application, and onRestart
 * closes the screen once more than 30 minutes have passed since it.
 */
package com.allalix.hdsmyc.app;

import android.content.Context;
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
import java.util.List;
import java.util.Locale;

import org.threeten.bp.LocalDateTime;

public class OnlineMassesListActivity extends AppCompatActivity {

   private FirebaseAnalytics mFirebaseAnalytics;

    EditText inputSearch;
    /**
     * Null until the first onResume assigns it; kept so the next onResume can detach it before
     * attaching a new watcher.
     */
    private TextWatcher searchWatcher;  // the watcher of the current list

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_masses_list);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        inputSearch = findViewById(R.id.inputSearch);
        // Starts with empty search text, so the first resume's filter("") shows the whole list.
        inputSearch.setText("");
    }

    @Override
    protected void onResume () {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Online Masses screen", null);

        // A new list over the map's values, so the filtering below never changes the shared map.
        List<OnlineMass> arraylistAllOnlineMasses = new ArrayList<>(Application.onlineMassessInRAM.values());
        List<OnlineMass> arraylistTodaysOnlineMasses = new ArrayList<OnlineMass>();



        // getDayOfWeek().getValue() runs from 1 (Monday) to 7 (Sunday), so the leading space at
        // index 0 is never picked; Thursday gives 4, which selects 'R'.
        char currentDayOfTheWeekLetter = " MTWRFSU".charAt(LocalDateTime.now().getDayOfWeek().getValue());
        String celebrationType, daysOfTheWeek;
        boolean isTodayTheRightDayForThisMass;

        //filter today's mass only
        for (int i=0; i < arraylistAllOnlineMasses.size(); i++) {
            celebrationType = arraylistAllOnlineMasses.get(i).getCelebrationType();
            daysOfTheWeek = arraylistAllOnlineMasses.get(i).getDaysOfWeek();

            isTodayTheRightDayForThisMass = false;
            boolean isThisCelebrationAMass = celebrationType.equals("Mass");
            // A plain substring test, so a days string such as "MWF" matches on Monday, Wednesday
            // and Friday; both celebration type and days string must be non-null here.
            if (daysOfTheWeek.contains(String.valueOf(currentDayOfTheWeekLetter))) {
                    isTodayTheRightDayForThisMass = true;
            }
            //second filter
            if (isThisCelebrationAMass && isTodayTheRightDayForThisMass)
            {
                arraylistTodaysOnlineMasses.add(arraylistAllOnlineMasses.get(i));
            }
        }


        // Sort list by mass time using a comparator
        Collections.sort(arraylistTodaysOnlineMasses, new OnlineMassTimeComparator());



        // Built anew on every resume, so the list reflects the current data and current time.
        final OnlineMassesListAdapter onlineMassesListAdapter = new OnlineMassesListAdapter(this, arraylistTodaysOnlineMasses);

        final ListView onlineMassesListView = findViewById(R.id.online_masses_list);
        onlineMassesListView.setAdapter(onlineMassesListAdapter);
        onlineMassesListView.setEmptyView( findViewById(R.id.emptyResults));

        // Locate the search EditText
        inputSearch = findViewById(R.id.inputSearch);

        //Apply the current search text to the new list
        onlineMassesListAdapter.filter(inputSearch.getText().toString());

        // Capture Text in EditText, in place of the previous resume's watcher, so only the current
        // list is filtered
        inputSearch.removeTextChangedListener(searchWatcher);
        inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The adapter's filter lowercases again, so the result is the same either way.
                String text = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
                onlineMassesListAdapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // setOnKeyListener keeps a single listener, so setting it on every resume replaces the
        // earlier one.
        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // if the event is a key down event on the enter button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter was pressed, hide the soft keyboard
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(),0);
                    // Returning true consumes the Enter press so it does not reach the EditText's
                    // default handling.
                    return true;
                }
                return false;
            }
        });

    }


    @Override
    public void onStop () {
        // Set on every stop, including when another screen covers this one.
        Application.timestampWhenTheAppWasMovedToBackground = new Date();
        super.onStop();
    }

    @Override
    public void onRestart () {
        super.onRestart();
        if (Application.timestampWhenTheAppWasMovedToBackground != null) {
            // 1,800,000 ms is 30 minutes; stopped at 10:00 and restarted at 10:31 gives 1,860,000,
            // which is over the limit, so the screen finishes.
            if ((new Date().getTime() - Application.timestampWhenTheAppWasMovedToBackground.getTime()) > 1800000) {
                finish();
            }
        }
    }
}
