/*
 * Lets the user edit a phone number and an auto-update interval, both kept in the "Settings"
 * shared preferences. onCreateView loads the stored values before it builds the spinner, so the
 * spinner opens on the stored position. The spinner listener then keeps the chosen interval, in
 * milliseconds, and its position in fields. The save menu action checks the number, writes all
 * three values, and stops the update service, starting it again when the interval is nonzero.
 */
package com.renlemex.visual.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.common.Utils;
import com.renlemex.service.update.ProposalsUpdateService;
import com.renlemex.visual.MainActivity;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {

    /**
     * Context taken from the inflater; the save action later uses it to stop and start
     * ProposalsUpdateService.
     */
    protected Context mainActivity;
    protected EditText phonenumber;
    /**
     * Interval in milliseconds, where 0 means auto update is off; the index is the spinner
     * position, stored so the same entry can be selected again next time.
     */
    protected int autoUpdateInterval = 0;
    protected int autoUpdateIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainActivity = inflater.getContext();
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        phonenumber = (EditText) rootView.findViewById(R.id.settings_phonenumber);

        // Must run before initAutoUpdateSpinner, because setSelection there reads the
        // autoUpdateIndex loaded here.
        loadSettingsLocaly();
        initAutoUpdateSpinner(rootView);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, and the save action never appears.
        setHasOptionsMenu(true);
        return rootView;
    }

    protected void initAutoUpdateSpinner(View rootView) {
        final Spinner spinner = (Spinner)rootView.findViewById(R.id.updateInterval);

        // The array holds minutes; each entry becomes a label through Utils, so labels and values
        // share positions.
        final int[] updateInterval = getResources().getIntArray(R.array.settings_autoupdate_interval_minutes);
        ArrayList<String> updateIntervalStrings = new ArrayList<>();

        for(int i=0; i<updateInterval.length; i++) {
            updateIntervalStrings.add(Utils.getUpdateIntervalString(getResources(), updateInterval[i]));
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts minutes to milliseconds, for example 15 becomes 900000; this listener
                // overwrites the value loaded from preferences once the spinner reports its
                // selection.
                autoUpdateInterval = 60000 * updateInterval[i];
                autoUpdateIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item,
                updateIntervalStrings.toArray(new String[updateIntervalStrings.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setSelection(autoUpdateIndex);
    }

    protected void saveSettingsLocaly() {

        SharedPreferences settings =
                App.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("userPhoneNumber", phonenumber.getText().toString());
        editor.putInt("autoUpdateInterval", autoUpdateInterval);
        editor.putInt("autoUpdateIndex", autoUpdateIndex);
        // apply writes the values in the background and does not report failure.
        editor.apply();
    }

    protected void loadSettingsLocaly() {

        SharedPreferences settings =
                App.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        phonenumber.setText(settings.getString("userPhoneNumber", ""));
        autoUpdateIndex = settings.getInt("autoUpdateIndex", 0);
        autoUpdateInterval = settings.getInt("autoUpdateInterval", 0);

        // Intervals below one minute disable auto update
        if (autoUpdateInterval < 60000) {
            autoUpdateInterval = 0;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        MainActivity activity = (MainActivity) getActivity();
        switch (item.getItemId()) {
            case R.id.action_save:
                boolean error = false;   // Check for validate phonenumber before save

                // An empty number passes, which lets the user clear it; any other length but 12,
                // such as 11 characters, sets the error and skips the save.
                int length = phonenumber.getText().toString().length();
                if (length > 0 && phonenumber.getText().length() != 12) {
                    phonenumber.setError(getString(R.string.settings_phonenumber_error_length));
                    error = true;
                }

                if (!error) {
                    saveSettingsLocaly();

                    // Update the service settings
                    if (autoUpdateInterval != 0) {
                        mainActivity.stopService(new Intent(mainActivity, ProposalsUpdateService.class));
                        mainActivity.startService(new Intent(mainActivity, ProposalsUpdateService.class));
                    }
                    else {
                        mainActivity.stopService(new Intent(mainActivity, ProposalsUpdateService.class));
                    }

                    Toast toast = Toast.makeText(App.getContext(), App.getContext().getString(R.string.saved), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the save item as handled, whether or not the check passed.
        return true ;
    }


}
