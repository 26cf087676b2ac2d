/*
 * Holds the new-proposal form settings: the amount range, the contact length range, percent bands
 * below and above a rate, and a map of currency code to rate. Fields start with built-in defaults,
 * and update overwrites them from the server section. saveLocal and loadLocal keep them as one
 * nested JSON string under "NewProposalSettings". Each field changes only when its key is present,
 * so a partial section keeps the other values.
 */
package com.renlemex.directory;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlemex.common.App;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ProposalFormDirectory  {

    protected long amountMin = 30L;
    protected long amountMax = 30000000L;
    protected int  contactLengthMin = 5;
    protected int  contactLengthMax = 250;
    protected float ratePercentMinus = 10;
    protected float ratePercentPlus = 10;

    //Map<'USD', 22.3>
    protected HashMap<String, Double> currenciesRates = new HashMap<>();

    public ProposalFormDirectory() {
        // Default rate map with one entry; it is replaced as a whole once a values object arrives.
        currenciesRates.put("USD", 22.0);
    }

    public long getAmountMin() {
        return amountMin;
    }
    public long getAmountMax() {
        return amountMax;
    }
    public int getContactLengthMin() {
        return contactLengthMin;
    }
    public int getContactLengthMax() {
        return contactLengthMax;
    }
    public float getRatePercentMinus() {
        return ratePercentMinus;
    }
    public float getRatePercentPlus() {
        return ratePercentPlus;
    }

    public HashMap<String, Double> getCurrenciesRates() { return currenciesRates; }

    /**
     * The local layout nests the percents as ratePercentMinus and ratePercentPlus under "rate",
     * with the rates under "values", plus min and max under "contact" and "amount". update reads
     * the server's minusPercent and plusPercent instead.
     */
    public void saveLocal() {
        JSONObject json = new JSONObject();
        try {
            JSONObject jsonRate = new JSONObject();
            jsonRate.put("ratePercentMinus", getRatePercentMinus());
            jsonRate.put("ratePercentPlus",  getRatePercentPlus());

            JSONObject jsonRateValues = new JSONObject();

            for (Map.Entry<String, Double> me : currenciesRates.entrySet()) {
                String key   = me.getKey();
                Double value = me.getValue();
                jsonRateValues.put(key, value);
            }
            jsonRate.put("values", jsonRateValues);
            json.put("rate", jsonRate);

            JSONObject jsonContact = new JSONObject();
            jsonContact.put("min", getContactLengthMin());
            jsonContact.put("max", getContactLengthMax());
            json.put("contact", jsonContact);

            JSONObject jsonAmount = new JSONObject();
            jsonAmount.put("min", getAmountMin());
            jsonAmount.put("max", getAmountMax());
            json.put("amount", jsonAmount);

        } catch (Exception e) {
        }
        // If building fails partway, the sections put so far are still saved.
        String jsonString = json.toString();


        //2) Сохраняем сформированный.
        SharedPreferences prefs =
                App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        //save value
        editor.putString("NewProposalSettings", jsonString);

        //3) SAVE.
        editor.commit();
    }

    public void loadLocal() {
        try {
            String jsonString = App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE).getString("NewProposalSettings", "");

            // An empty string means nothing was saved, so every default stays.
            if (jsonString.compareTo("") != 0) {

                JSONObject json = new JSONObject(jsonString);

                if (json.has("rate")) {
                    JSONObject jsonRate = json.getJSONObject("rate");

                    if (jsonRate.has("ratePercentMinus"))
                        ratePercentMinus = (float) jsonRate.getDouble("ratePercentMinus");

                    if (jsonRate.has("ratePercentPlus"))
                        ratePercentPlus = (float) jsonRate.getDouble("ratePercentPlus");

                    if (jsonRate.has("values")) {
                        JSONObject jsonRateValues = jsonRate.getJSONObject("values");
                        // Cleared only when a values object exists, so a saved section without
                        // values keeps the current rates.
                        currenciesRates.clear();
                        Iterator<String> iter = jsonRateValues.keys();

                        while (iter.hasNext()) {
                            String key = iter.next();
                            Double value = jsonRateValues.getDouble(key);
                            currenciesRates.put(key, value);
                        }
                    }
                }

                if (json.has("contact")) {
                    JSONObject jsonContact = json.getJSONObject("contact");
                    if (jsonContact.has("min"))
                        contactLengthMin = jsonContact.getInt("min");

                    if (jsonContact.has("max"))
                        contactLengthMax = jsonContact.getInt("max");
                }

                if (json.has("amount")) {
                    JSONObject jsonAmount = json.getJSONObject("amount");
                    if (jsonAmount.has("min"))
                        amountMin = jsonAmount.getLong("min");

                    if (jsonAmount.has("max"))
                        amountMax = jsonAmount.getLong("max");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Example:
     * {"rate":{"minusPercent":5,"plusPercent":7,"values":{"USD":27.5}},"amount":{"min":100}} sets
     * the bands to 5 and 7, leaves USD 27.5 as the only rate, and sets amountMin to 100 while
     * amountMax keeps its value.
     */
    public void update(JSONObject json){
        try {
            if (json.has("rate")) {
                JSONObject jsonRate = json.getJSONObject("rate");
                if (jsonRate.has("minusPercent"))
                    ratePercentMinus = (float) jsonRate.getDouble("minusPercent");

                if (jsonRate.has("plusPercent"))
                    ratePercentPlus = (float) jsonRate.getDouble("plusPercent");


                if (jsonRate.has("values")){
                    // Cleared before the values object is fetched, so if "values" is not an
                    // object, the throw leaves the rate map empty.
                    currenciesRates.clear();
                    JSONObject jsonRateValues = jsonRate.getJSONObject("values");
                    Iterator<String> iter = jsonRateValues.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        Double value = jsonRateValues.getDouble(key);
                        currenciesRates.put(key, value);
                    }
                }
            }

            // A value that getInt or getLong cannot convert throws, and the catch skips every
            // later field. The order of these blocks therefore decides which fields still update.
            if (json.has("contact")) {
                JSONObject jsonContact = json.getJSONObject("contact");
                if (jsonContact.has("min"))
                    contactLengthMin = jsonContact.getInt("min");

                if (jsonContact.has("max"))
                    contactLengthMax = jsonContact.getInt("max");
            }

            if (json.has("amount")) {
                JSONObject jsonAmount = json.getJSONObject("amount");
                if (jsonAmount.has("min"))
                    amountMin = jsonAmount.getLong("min");

                if (jsonAmount.has("max"))
                    amountMax = jsonAmount.getLong("max");
            }

        } catch (Exception e) {
        }
    }
}
