/*
 * Holds the service number and prefix of the SMS that removes a proposal, kept as two plain
 * strings in the "DirectoriesData" preferences. Both start empty.
 */
package com.renlemex.directory;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlemex.common.App;

import org.json.JSONObject;

public class SmsProposalRemoveDirectory {

    protected String serviceNumber = "";
    // Prefix of the SMS that removes a proposal.
    protected String prefix = "";

    public String getServiceNumber() { return serviceNumber; }
    public String getPrefix() { return prefix; }

    public void saveLocal() {

        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("serviceNumber", serviceNumber);
        editor.putString("prefix", prefix);
        editor.commit();
    }

    public void loadLocal() {

        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE);
        // A missing key reads as an empty string, so loading before any save leaves both fields
        // empty.
        serviceNumber = sharedPreferences.getString("serviceNumber", "");
        prefix = sharedPreferences.getString("prefix", "");
    }

    public void update(JSONObject json) {

        try {
            // getString throws on a missing key. If only prefix is absent, serviceNumber is
            // already updated while prefix keeps its old value.
            serviceNumber = json.getString("serviceNumber");
            prefix = json.getString("prefix");
        }catch (Exception e) {
        }
    }
}
