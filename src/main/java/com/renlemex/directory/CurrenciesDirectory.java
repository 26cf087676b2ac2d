/*
 * Keeps a map of currency codes to display names, plus a list of the codes in the order a spinner
 * shows them. The constructor fills three defaults from string resources, and update replaces the
 * map from a JSON object of code-to-name pairs. Each change to the map is followed by
 * fillSpinnerList, so the list matches the keys. saveLocal and loadLocal move the map as one JSON
 * string under "currencies" in the "DirectoriesData" preferences.
 */
package com.renlemex.directory;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlemex.R;
import com.renlemex.common.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CurrenciesDirectory {

    // Map<code, name>
    private Map<String, String> mCurrencies = null;

    // Currency codes in spinner order.
    private List<String> mCurrenciesForSpinner = null;

    /**
     * The default names are resource strings, so App.getContext() must already be available.
     */
    CurrenciesDirectory() {
        // Default codes and names of currencies.
        mCurrencies = new HashMap<>();

        mCurrencies.put("USD", App.getContext().getString(R.string.currency_usd));
        mCurrencies.put("EUR", App.getContext().getString(R.string.currency_eur));
        mCurrencies.put("RUB", App.getContext().getString(R.string.currency_rub));

        // Created once and refilled in place, so a reference returned by getCurrenciesForSpinner
        // stays current after update.
        mCurrenciesForSpinner = new ArrayList<>();

        fillSpinnerList();
    }

    private Map<String, String> getCurrencies() { return mCurrencies;   }

    public List<String> getCurrenciesForSpinner() { return mCurrenciesForSpinner;     }

    void saveLocal() {
        try {
            JSONObject json = new JSONObject();
            Set<String> keys = mCurrencies.keySet();
            for (String key : keys) {
                json.put(key, mCurrencies.get(key));
            }

            String jsonString = json.toString();
            SharedPreferences prefs = App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("currencies", jsonString);
            ed.apply();
        } catch (Exception e) {
        }
    }
    void loadLocal() {
        try {

            String jsonString = App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE).getString("currencies", "");
            // An empty string means nothing was saved yet, so the constructor defaults stay.
            if (!jsonString.isEmpty()) {
                JSONObject json = new JSONObject(jsonString);
                update(json);
            }
        } catch (Exception e) {
        }
    }

    public void update(JSONObject json){
        try {
            // The map is cleared before reading. If a value is not a string, the cast throws, the
            // map keeps only the pairs read so far, and fillSpinnerList is skipped.
            mCurrencies.clear();
            Iterator<String> iter = json.keys();

            while (iter.hasNext()) {
                String key = iter.next();
                String value = (String) json.get(key);

                mCurrencies.put(key, value);
            }
            fillSpinnerList();
        } catch (Exception e) {
        }
    }

    /**
     * Sorts codes ascending, then moves USD, EUR and RUB to the front. Example: RUB, GBP, USD, AUD
     * sort to [AUD, GBP, RUB, USD], removal leaves [AUD, GBP], and the inserts give [USD, RUB,
     * AUD, GBP].
     */
    private void fillSpinnerList(){
        //Сейчас для спинера id == key(name)
        mCurrenciesForSpinner.clear();
        mCurrenciesForSpinner.addAll(mCurrencies.keySet());
        Collections.sort(mCurrenciesForSpinner); //In asc order.

        boolean USD = false;
        boolean EUR = false;
        boolean RUB = false;

        for (int i = 0; i < mCurrenciesForSpinner.size(); i++) {
            if(mCurrenciesForSpinner.get(i).equals("USD")) {
                USD = true;
                mCurrenciesForSpinner.remove(i);
                // Stepping back keeps the element that shifted into index i from being skipped.
                i--;
            }else {
                if (mCurrenciesForSpinner.get(i).equals("EUR")) {
                    EUR = true;
                    mCurrenciesForSpinner.remove(i);
                    i--;
                } else {
                    if (mCurrenciesForSpinner.get(i).equals("RUB")) {
                        RUB = true;
                        mCurrenciesForSpinner.remove(i);
                        i--;
                    }
                }
            }
        }

        // Each insert goes to index 0, so adding RUB, then EUR, then USD leaves USD first.
        if(RUB) {
            mCurrenciesForSpinner.add(0, "RUB"); //add as first
        }
        if(EUR) {
            mCurrenciesForSpinner.add(0, "EUR");
        }
        if(USD) {
            mCurrenciesForSpinner.add(0, "USD");
        }
    }
}
