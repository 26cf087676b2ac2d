/*
 * Fetches proposal data from a remote JSON service on a background thread, writes it into the
 * local proposals database, then broadcasts whether the refresh worked. doInBackground builds the
 * client, parses the reply as one JSON object and hands fourteen parallel arrays to the database
 * helper, turning any exception into false. onPostExecute receives that flag on the main thread
 * and sends one of two broadcast actions, so listeners can reload or report failure.
 */
package com.renlemex.common;

import android.content.Intent;
import android.os.AsyncTask;

import com.renlemex.db.Contract;
import com.renlemex.jsonrpc.ClientGet;

import org.json.JSONObject;

public class LoadProposalsTask extends AsyncTask<Void, Void, Boolean> {

    public LoadProposalsTask() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ClientGet jsonRpc;
        JSONObject jsonResult;
        Contract contract;
        Contract.ProposalsReaderDbHelper dbHelper;

        boolean success;

        try {
            jsonRpc = new ClientGet();

            jsonRpc.setBaseUrl("https://service.example/ua/app/orders");
            // Parsing throws if the response is not a JSON object, which also ends as failure.
            jsonResult = new JSONObject(jsonRpc.connect());

            if (jsonResult != null) {
                contract = new Contract();
                dbHelper = contract.new ProposalsReaderDbHelper(App.getContext());
                dbHelper.getWritableDatabase();
                // Every key must map to a JSON array or getJSONArray throws and the task reports
                // failure; the arrays go in this fixed order to match the helper's parameters.
                dbHelper.insertOnlyNewAndRemoveOldProposals(
                        jsonResult.getJSONArray("id"),
                        jsonResult.getJSONArray("time"),
                        jsonResult.getJSONArray("currency"),
                        jsonResult.getJSONArray("type"),
                        jsonResult.getJSONArray("rate"),
                        jsonResult.getJSONArray("amount"),
                        jsonResult.getJSONArray("city"),
                        jsonResult.getJSONArray("phone"),
                        jsonResult.getJSONArray("contact"),
                        jsonResult.getJSONArray("region"),
                        jsonResult.getJSONArray("priority"),
                        jsonResult.getJSONArray("a_arrive"),
                        jsonResult.getJSONArray("a_bypart"),
                        jsonResult.getJSONArray("a_trust")
                );
                success = true;
            } else {
                success = false;
            }
        } catch (Exception e) {
            // Network, parsing and database errors all end here, so receivers learn only that the
            // update failed, not why.
            success = false;
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        Intent intent;

        // The action strings are the contract with receivers registered elsewhere; renaming either
        // breaks them.
        if (success) {
            intent = new Intent();
            intent.setAction("my_custom_intent.LOCAL_DATA_UPDATED");
            App.getContext().sendBroadcast(intent);
        } else {
            intent = new Intent();
            intent.setAction("my_custom_intent.LOCAL_DATA_UPDATE_FAILED");
            App.getContext().sendBroadcast(intent);
        }
    }
}
