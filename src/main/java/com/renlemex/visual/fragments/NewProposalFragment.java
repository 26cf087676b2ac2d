/*
 * Shows a form for creating a currency proposal, fills its spinners from the app's directories,
 * and on the save action validates the entries and sends them as a JSON object through
 * AddNewProposalTask. onCreateView binds the widgets, builds the currency, region and expiry
 * lists, and restores earlier entries from the FormValues and Settings preference files. A region
 * selection rebuilds the city list and reapplies the stored city position. Failed checks are
 * marked on their widgets, and only a form with no failures is sent; its entries are then written
 * back to preferences, and the task's result decides the next screen.
 */
package com.renlemex.visual.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.renlemex.R;
import com.renlemex.common.AddNewProposalTask;
import com.renlemex.common.App;
import com.renlemex.visual.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewProposalFragment extends Fragment {

    /**
     * Widgets bound in onCreateView; they stay null until it runs, so the preference helpers and
     * the save handler depend on it having run first.
     */
    protected RadioGroup type;
    protected Spinner currency;
    protected EditText rate;
    protected EditText amount;
    protected Spinner region;
    protected Spinner city;
    protected EditText phonenumber;
    protected EditText contact;
    protected Spinner expire;
    protected EditText password;
    protected CheckBox arrive;
    protected CheckBox parts;

    //Saved city position, applied once the region's cities are loaded
    protected int bufferLocalSavedCitySelection = -1;

    /**
     * Fragment needs a public no-argument constructor so the framework can recreate it.
     */
    public NewProposalFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_new_proposal, container, false);

        type = (RadioGroup) rootView.findViewById(R.id.new_proposal_type);


        //---Currency
        currency = (Spinner) rootView.findViewById(R.id.new_proposal_currency);

        // The selected text is sent as "currency" and is also the key used to look up that
        // currency's reference rate on save.
        List<String> currenciesSpinnerData = App.getDManager().getCurrenciesDirectory().getCurrenciesForSpinner();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, currenciesSpinnerData);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currency.setAdapter(spinnerArrayAdapter);


        rate = (EditText) rootView.findViewById(R.id.new_proposal_rate);
        amount = (EditText) rootView.findViewById(R.id.new_proposal_amount);

        //----City/Region

        city = (Spinner) rootView.findViewById(R.id.new_proposal_city);
        region = (Spinner) rootView.findViewById(R.id.new_proposal_region);
        ArrayList<String> regionsSpinnerData = App.getDManager().getLocationsDirectory().getRegionsForSpinner();

        ArrayAdapter<String> regionsSpinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, regionsSpinnerData);
        regionsSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        region.setAdapter(regionsSpinnerArrayAdapter);

        // Runs on every region selection, including the spinner's initial selection and the one
        // made by loadSavedFormFieldsLocaly. The city adapter is replaced each time, so the city
        // list matches the shown region.
        region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // first holds the display names for the spinner, and second holds the values
                // looked up by the same index when the proposal is built.
                Pair<ArrayList<String>, ArrayList<String>> citiesData = App.getDManager().getLocationsDirectory().getCitiesForSpinner(position);

                ArrayAdapter<String> citiesSpinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, citiesData.first);
                citiesSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                city.setAdapter(citiesSpinnerArrayAdapter);

                // The buffered index is reapplied on each region change, not just the first. The
                // check keeps it inside the new list, so a shorter list leaves the spinner at its
                // default entry.
                if (bufferLocalSavedCitySelection < city.getCount())
                    city.setSelection(bufferLocalSavedCitySelection);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });


        phonenumber = (EditText) rootView.findViewById(R.id.new_proposal_phonenumber);
        contact = (EditText) rootView.findViewById(R.id.new_proposal_contact);
        //Time
        expire = (Spinner) rootView.findViewById(R.id.new_proposal_expire);

        ArrayList<String> data = new ArrayList<>();
        // Example: at 14:xx the list is 15:00 through 23:00 plus 00:00, ten items. At 23:xx the
        // loop adds nothing and only 00:00 remains.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        for (int i=hour+1; i<24; i++)
            data.add(i+":00");

        data.add("00:00");

        ArrayAdapter<String> timeSpinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, data);
        timeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        expire.setAdapter(timeSpinnerArrayAdapter);

        // Must be bound before the restore call below, which writes into contact, region, password
        // and phonenumber.
        password = (EditText) rootView.findViewById(R.id.new_proposal_password);

        // Defaults to the last entry, 00:00.
        expire.setSelection(expire.getCount() - 1);

        //Previously saved form values
        loadSavedFormFieldsLocaly();

        arrive = (CheckBox) rootView.findViewById(R.id.ready_to_visit);
        parts = (CheckBox) rootView.findViewById(R.id.sum_by_parts);
        // The checkboxes are bound after the restore call, so their saved states are read here
        // rather than in loadSavedFormFieldsLocaly.
        SharedPreferences formValues = App.getContext().getSharedPreferences("FormValues", Context.MODE_PRIVATE);
        arrive.setChecked(formValues.getBoolean("attrArrive", false));
        parts.setChecked(formValues.getBoolean("attrByPart", false));

        //EnableOptionsMenu
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Stores the form fields in FormValues and the phone number in Settings. Region and city are
     * stored as positions, not text, so they restore the same choice only while the directory
     * lists keep their order.
     */
    protected void saveFormFieldsLocaly()
    {
        SharedPreferences formValuesSettings = App.getContext().getSharedPreferences("FormValues", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = formValuesSettings.edit();

        editor.putString("contact", contact.getText().toString());
        editor.putInt("region", region.getSelectedItemPosition());
        editor.putInt("city", city.getSelectedItemPosition());
        editor.putString("password", password.getText().toString());
        editor.putBoolean("attrArrive", arrive.isChecked());
        editor.putBoolean("attrByPart", parts.isChecked());

        // commit writes synchronously before the Settings file is opened.
        editor.commit();


        //Local settings
        SharedPreferences settings = App.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        editor = settings.edit();
        editor.putString("userPhoneNumber", phonenumber.getText().toString());

        editor.commit();
    }

    /**
     * Restores contact, password, phone number and the region position, defaulting to empty text
     * and position 0. The city position is only buffered, because the city list is built later by
     * the region listener. The region index is checked against the current list size before it is
     * applied.
     */
    protected void loadSavedFormFieldsLocaly()
    {
        SharedPreferences formValuesSettings = App.getContext().getSharedPreferences("FormValues", Context.MODE_PRIVATE);

        contact.setText(formValuesSettings.getString("contact", ""));
        bufferLocalSavedCitySelection = formValuesSettings.getInt("city", 0);

        int regionItemIndex = formValuesSettings.getInt("region", 0);
        if (regionItemIndex < region.getCount())
            region.setSelection(regionItemIndex);

        password.setText(formValuesSettings.getString("password", ""));

        //Local settings
        SharedPreferences settings = App.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        phonenumber.setText(settings.getString("userPhoneNumber", ""));
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // onViewCreated runs after onCreateView, so the spinners were filled from the directory
        // contents as they stood before this update call.
        App.getDManager().updateAll(getActivity());
    }
    /**
     * Nothing extra is stored here. Form values are kept through the preference files written on a
     * successful submit.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        // Add the actions to the action bar
        inflater.inflate(R.menu.new_proposal, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast requires the host activity to be MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        // Failures are collected rather than returned early, so every bad field gets its mark in
        // one pass.
        boolean error = false;

        JSONObject proposal = new JSONObject();

        try {
            switch (item.getItemId()) {
                case R.id.action_save:
                    //Prepare proposal
                    proposal.put("type", type.getCheckedRadioButtonId() == R.id.new_proposal_type_bid ? "BID" : "ASK");

                    proposal.put("currency", currency.getSelectedItem().toString());

                    proposal.put("locals", "ua,0,8");


                    if (rate.getText().length() == 0) {
                        rate.setError(getString(R.string.new_proposal_error_empty));
                        error = true;
                    }
                    double rateVal = Double.parseDouble(rate.getText().toString());
                    // Rate bounds apply only when the directory has a reference rate for the
                    // selected currency; otherwise any parsed rate is accepted.
                    if (App.getDManager().getProposalFormDirectory().getCurrenciesRates().get(currency.getSelectedItem().toString()) != null)
                    {
                        // Bounds are percentages of the reference rate. Example: r = 27 with minus
                        // 2 and plus 3 gives rMin 26.46 and rMax 27.81, and values on either bound
                        // pass.
                        double r = App.getDManager().getProposalFormDirectory().getCurrenciesRates().get(currency.getSelectedItem().toString()),
                                rMin = r - r / 100.0 * App.getDManager().getProposalFormDirectory().getRatePercentMinus(),
                                rMax = r + r / 100.0 * App.getDManager().getProposalFormDirectory().getRatePercentPlus();

                        if (rateVal < rMin || rateVal > rMax) {
                            rate.setError(getString(R.string.new_proposal_error_rate, rMin, rMax));
                            error = true;
                        }
                    }
                    // The rate is put in the proposal even when out of range. The error flag is
                    // what blocks sending.
                    proposal.put("rate", Double.parseDouble(rate.getText().toString()));




                    if (amount.getText().length() == 0) {
                        amount.setError(getString(R.string.new_proposal_error_empty));
                        error = true;
                    }

                    double amountVal = Double.parseDouble(amount.getText().toString());

                    // Inclusive range from the proposal-form directory; the limits are also
                    // formatted into the error text.
                    if (amountVal < App.getDManager().getProposalFormDirectory().getAmountMin() || amountVal > App.getDManager().getProposalFormDirectory().getAmountMax()) {
                        amount.setError(getString(R.string.new_proposal_error_amount, App.getDManager().getProposalFormDirectory().getAmountMin(), App.getDManager().getProposalFormDirectory().getAmountMax()));
                        error = true;
                    }
                    proposal.put("amount", Double.parseDouble(amount.getText().toString()));




                    // ArrayAdapter item ids equal positions, so these are indices into the region
                    // list and into the city value list.
                    int regionItemId = (int) region.getSelectedItemId();
                    int cityItemId = (int) city.getSelectedItemId();
                    // The proposal carries the city's value from the second list, not its
                    // displayed name.
                    proposal.put("location", App.getDManager().getLocationsDirectory().getCitiesForSpinner(regionItemId).second.get(cityItemId));



                    // The length must be exactly 12 characters. When it isn't, the phone key is
                    // left out and the error flag stops the send.
                    if (phonenumber.getText().length() != 12)
                    {
                        phonenumber.setError(getString(R.string.new_proposal_phonenumber_error_length));
                        error = true;
                    }
                    else
                        proposal.put("phone", phonenumber.getText().toString());

                    // Contact length must lie within the directory's inclusive minimum and
                    // maximum.
                    if (contact.getText().length() < App.getDManager().getProposalFormDirectory().getContactLengthMin() || contact.getText().length() > App.getDManager().getProposalFormDirectory().getContactLengthMax())
                    {
                        contact.setError(getString(R.string.new_proposal_error_contact, App.getDManager().getProposalFormDirectory().getContactLengthMin(), App.getDManager().getProposalFormDirectory().getContactLengthMax()));
                        error = true;
                    }
                    proposal.put("contact", contact.getText().toString());
                    // Checkbox states are sent as 1 or 0.
                    proposal.put("attrArrive", arrive.isChecked() ? 1 : 0);
                    proposal.put("attrByPart", parts.isChecked() ? 1 : 0);

                    // Converts the position back to the hour shown. Example: with ten items,
                    // position 0 (15:00) gives 24 - 10 + 0 + 1 = 15, and the last position (00:00)
                    // gives 24.
                    proposal.put("expire", 24 - expire.getCount() + expire.getSelectedItemPosition() + 1);
                    proposal.put("pinCode", password.getText().toString());


                    // Sends only when every check passed. Otherwise the method still returns true,
                    // with the error marks left on the widgets.
                    if (!error) {
                        final ProgressDialog preloaderDlg = new ProgressDialog(getActivity());
                        preloaderDlg.setIndeterminate(true);
                        // The dialog can't be dismissed by the user; it closes only when the task
                        // reports back.
                        preloaderDlg.setCancelable(false);
                        preloaderDlg.setMessage(getResources().getString(R.string.preloader_sending_proposal));
                        preloaderDlg.show();

                        //Send proposal
                        AddNewProposalTask task = new AddNewProposalTask(new AddNewProposalTask.TaskListener() {
                            @Override
                            public void onFinished(Object result) {
                                // A JSONArray leads to the activation screen and a String to the
                                // confirmation dialog. Null or any other type only closes the
                                // progress dialog.
                                if (result != null) {
                                    if (result instanceof JSONArray) {
                                        FragmentManager fragmentManager = getFragmentManager();

                                        Bundle bundle = new Bundle();
                                        // The array is handed to the next fragment as its JSON
                                        // text.
                                        bundle.putString("activations", result.toString());

                                        ProposalActivationFragment f = new ProposalActivationFragment();
                                        f.setArguments(bundle);

                                        fragmentManager.beginTransaction()
                                                .replace(R.id.frame_container, f)
                                                .addToBackStack(null)
                                                .commit();
                                    } else if (result instanceof String) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(getResources().getString(R.string.new_proposal_successed_activation_dlg_title))
                                                .setIcon(null)
                                                .setMessage(getResources().getString(R.string.new_proposal_successed_activation_dlg_text))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.new_proposal_successed_activation_dlg_button), new DialogInterface.OnClickListener() {
                                                    // The button is hidden first, then MainActivity
                                                    // switches to view 0.
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        ((AlertDialog) dialog).getButton(id).setVisibility(View.INVISIBLE);
                                                        ((MainActivity) getActivity()).displayView(0);
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                }
                                // Reached for every result, including null, so the progress dialog
                                // never stays open after the task finishes.
                                preloaderDlg.dismiss();
                            }
                        });
                        //Toggle soft keyboard
                        try {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard's current state, and any failure
                            // here is ignored so the send still happens.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        } catch (Exception e) {}
                        //Send proposal data
                        task.execute(proposal);

                        // Saved once the send has started, so the entries are kept whatever the
                        // server answers.
                        saveFormFieldsLocaly();
                    }

                    // Returning true marks the save action as handled.
                    return true;
            }
        } catch (Exception e) {
        }
        // Other menu items arrive here, as do exceptions raised while the form is read or
        // validated, which end in the empty catch without a message.
        return super.onOptionsItemSelected(item);

    }

}
