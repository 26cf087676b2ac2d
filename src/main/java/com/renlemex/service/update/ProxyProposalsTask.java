/*
 * Fetches the current proposals from the server in the background, merges them into the local
 * proposals database and broadcasts the outcome. Callers use the single shared instance and call
 * execute, which starts one LoadProposalsTask. The busy flag stays set until that task's
 * onPostExecute clears it, so calls made during a load are dropped rather than queued.
 */
package com.renlemex.service.update;

import android.content.Intent;
import android.os.AsyncTask;

import com.renlemex.common.App;
import com.renlemex.db.Contract;
import com.renlemex.jsonrpc.ClientGet;

import org.json.JSONObject;

/**
 * Получает данные об актуальных объявлениях от сервера.
 */
public class ProxyProposalsTask
{
    private static ProxyProposalsTask instance = new ProxyProposalsTask();
    /**
     * True from the moment execute starts a load until its result has been handled, whether the
     * load succeeded or failed.
     */
    private boolean busy = false;

    private ProxyProposalsTask()
    {
    }

    public static ProxyProposalsTask getInstance()
    {
        return instance;
    }

    private void setBusy(boolean b)
    {
        busy = b;
    }

    public void execute()
    {
        // The flag is set before the task starts so that a second call sees it and at most one
        // request runs at a time.
        if(!busy) {
            busy = true;
            new LoadProposalsTask(this).execute();
        }
    }


    /**
     * Загружает в БД данные о текущих предложениях.
     */
    private class LoadProposalsTask extends AsyncTask<Void, Void, JSONObject>
    {
        private ProxyProposalsTask proxy;

        LoadProposalsTask(ProxyProposalsTask proxy)
        {
            this.proxy = proxy;
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            JSONObject jsonResult = null;
            try {
                ClientGet jsonRpc = new ClientGet();
                jsonRpc.setBaseUrl("http://proposals.example/mobile-api/v2/list");
                // Any network or parse failure leaves the result null, which onPostExecute treats
                // as a failure.
                jsonResult = new JSONObject(jsonRpc.connect());
            }
            catch (Exception e) {}
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult)
        {
            // The server reports problems through an "error" key, so only a non-null response
            // without that key is written to the database.
            if(jsonResult != null && !jsonResult.has("error")) {
                try {
                    Contract contract = new Contract();
                    Contract.ProposalsReaderDbHelper dbHelper = contract.new ProposalsReaderDbHelper(
                    		App.getContext());

                    // The fourteen arrays are read in parallel and should each hold one entry per
                    // proposal, in the same order. A missing key throws and leads to the failure
                    // broadcast.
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

                    Intent intent = new Intent();
                    intent.setAction("my_custom_intent.LOCAL_DATA_UPDATED");
                    App.getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    App.getContext().sendBroadcast(new Intent("my_custom_intent.LOCAL_DATA_UPDATE_FAILED").putExtra("message", e.getMessage()));
                }
            }
            else
            {
                String message = "";
                try {
                    // If the response is null or has no error message, this lookup throws and the
                    // message stays empty.
                    message = jsonResult.getJSONObject("error").getString("message");
                } catch (Exception e) {
                }

                Intent intent = new Intent();
                intent.setAction("my_custom_intent.LOCAL_DATA_UPDATE_FAILED");
                intent.putExtra("message", message);
                App.getContext().sendBroadcast(intent);
            }
            // Cleared on every path so that the next execute can start a new load.
            proxy.setBusy(false);
        }
    }
}
