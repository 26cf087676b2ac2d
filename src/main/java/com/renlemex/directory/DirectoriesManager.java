/*
 * Owns one instance of each of the four directories and fills them from local preferences as soon
 * as it is built, so callers see saved or default data before any network result. updateAll asks
 * GetDirectoriesTask for the directory sections. Its listener passes each returned section to the
 * matching directory's update and then saveLocal. The listener reaches the directories through
 * App.getDManager() rather than this instance, so the updates land in whichever manager App holds.
 */
package com.renlemex.directory;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.common.GetDirectoriesTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectoriesManager {

    private CurrenciesDirectory currenciesDirectory = null;
    private LocationsDirectory locationsDirectory = null;
    private ProposalFormDirectory proposalFormDirectory = null;
    private SmsProposalRemoveDirectory smsProposalRemoveDirectory = null;

    public DirectoriesManager() {
        currenciesDirectory = new CurrenciesDirectory();
        locationsDirectory = new LocationsDirectory();
        proposalFormDirectory = new ProposalFormDirectory();
        smsProposalRemoveDirectory = new SmsProposalRemoveDirectory();

        //Если же пока нет данных на сервере - использую сохраненные локально.
        loadLocal();
    }

    // Geters ------------------------------------------------------------
    public CurrenciesDirectory getCurrenciesDirectory() {
        return currenciesDirectory;
    }
    public LocationsDirectory getLocationsDirectory() { return locationsDirectory; }
    public ProposalFormDirectory getProposalFormDirectory() { return proposalFormDirectory; }
    public SmsProposalRemoveDirectory getSmsProposalRemoveDirectory() {
        return smsProposalRemoveDirectory;
    }

    // Saver/Loader ------------------------------------------------------
    private void saveLocal() {
        // Each directory writes its own keys into the shared "DirectoriesData" preferences, so the
        // calls do not depend on each other's order.
        getCurrenciesDirectory().saveLocal();
        getLocationsDirectory().saveLocal();
        getProposalFormDirectory().saveLocal();
        getSmsProposalRemoveDirectory().saveLocal();
    }

    private void loadLocal() {
        getCurrenciesDirectory().loadLocal();
        getLocationsDirectory().loadLocal();
        getProposalFormDirectory().loadLocal();
        getSmsProposalRemoveDirectory().loadLocal();
    }

    // Updater -----------------------------------------------------
    public void updateAll(Activity activity) {

        final ProgressDialog preloaderDlg;
        // Without an activity no dialog is shown. The dialog cannot be cancelled, so it stays
        // until the listener dismisses it.
        preloaderDlg = (activity != null) ? new ProgressDialog(activity) : null;
        if(preloaderDlg != null) {
            preloaderDlg.setIndeterminate(true);
            preloaderDlg.setCancelable(false);
            preloaderDlg.setMessage(App.getContext().getResources().getString(R.string.preloader_uploading_boundaries));
            preloaderDlg.show();
        }

        GetDirectoriesTask task = new GetDirectoriesTask(new GetDirectoriesTask.TaskListener() {
            @Override
            public void onFinished(JSONObject result) {
                try {
                    // Only sections present in the result are applied, and a missing key leaves
                    // that directory as it was. A null result throws inside the try, so saving and
                    // dismissing still run.
                    if (result.has("currencies")) {
                        App.getDManager().getCurrenciesDirectory().update(result.getJSONObject("currencies"));
                        App.getDManager().getCurrenciesDirectory().saveLocal();
                    }
                    if (result.has("locations")) {
                        App.getDManager().getLocationsDirectory().update(result.getJSONArray("locations"));
                        App.getDManager().getLocationsDirectory().saveLocal();
                    }
                    if (result.has("newProposalSettings")) {
                        App.getDManager().getProposalFormDirectory().update(result.getJSONObject("newProposalSettings"));
                        App.getDManager().getProposalFormDirectory().saveLocal();
                    }
                    if (result.has("smsRemoveProposalSettings")) {
                        App.getDManager().getSmsProposalRemoveDirectory().update(result.getJSONObject("smsRemoveProposalSettings"));
                        App.getDManager().getSmsProposalRemoveDirectory().saveLocal();
                    }

                } catch (Exception e) {
                }
                // Writes all four directories again, including those whose section was absent or
                // failed to parse.
                App.getDManager().saveLocal();

                // Placed after the catch so the dialog closes even when a section throws.
                if(preloaderDlg != null) preloaderDlg.dismiss();
            }
        });
        // Names of the sections requested; "time" is sent along with the four keys the listener
        // reads.
        JSONArray dataParams = new JSONArray();
        dataParams.put("time");
        dataParams.put("currencies");
        dataParams.put("locations");
        dataParams.put("newProposalSettings");
        dataParams.put("smsRemoveProposalSettings");

        task.execute(dataParams);
    }

}
