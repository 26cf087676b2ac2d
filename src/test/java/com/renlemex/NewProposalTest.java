/*
 * Exercises the new-proposal form against the test server. openForm starts the app, opens the New
 * proposal entry and fills in phone, contact and PIN. send sets rate and amount, taps Save and
 * runs the tasks, so each test calls openForm before send. The tests cover the activation screen
 * and its SMS, an activation screen given bad arguments, and publishing with a known PIN,
 * including a missing rate and a rate the server refuses.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renlemex.common.App;
import com.renlemex.visual.MainActivity;
import com.renlemex.visual.fragments.ProposalActivationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The new-proposal form and the activation screen, against the stand-in. */
public class NewProposalTest extends AppTestBase {

    /**
     * Set by openForm. field and send read the current fragment's view from it.
     */
    private MainActivity activity;

    private void openForm(String phone, String pinCode) {
        activity = startMainActivity();
        openDrawerItem(activity, activity.getMenuItemPosition(MainActivity.MENU_ITEM__NEW_PROPOSAL));
        field(R.id.new_proposal_phonenumber).setText(phone);
        field(R.id.new_proposal_contact).setText("Near the station");
        field(R.id.new_proposal_password).setText(pinCode);
    }

    private EditText field(int id) {
        return (EditText) activity.getCurrentFragment().getView().findViewById(id);
    }

    private void send(String rate) {
        field(R.id.new_proposal_rate).setText(rate);
        field(R.id.new_proposal_amount).setText("1000");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        runTasks();
    }

    @Test
    public void sentProposalOpensActivationAndTheChosenOneGoesOutBySms() {
        // With an empty PIN, the form leads to the activation screen instead of publishing at
        // once.
        openForm("380670000001", "");
        send("41.5");
        assertTrue(activity.getCurrentFragment() instanceof ProposalActivationFragment);
        // Expected id of the new proposal: the server's proposal count read after sending, plus
        // 100, so a count of 6 gives 106. The SMS body below is checked against it.
        long id = server.getProposals().length() + 100;

        View screen = activity.getCurrentFragment().getView();
        screen.findViewById(R.id.proposal_activation_button).performClick();
        // Tapping the button with no option chosen shows this dialog instead of sending anything.
        assertEquals("No activation chosen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        screen.findViewById(R.id.proposal_activation_marked).performClick();
        screen.findViewById(R.id.proposal_activation_button).performClick();
        // Confirming starts an ACTION_SENDTO activity whose body is MARK followed by the id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:+380501110002", sms.getDataString());
        assertEquals("MARK " + id, sms.getStringExtra("sms_body"));
    }

    @Test
    public void activationWithoutValidEntriesShowsNoRowAndKeepsItsState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ProposalActivationFragment screen = new ProposalActivationFragment();
        Bundle args = new Bundle();
        // Arguments that are not a list of activations. The screen must hide the free option and
        // survive having its state saved.
        args.putString("activations", "not a list");
        screen.setArguments(args);
        controller.get().getFragmentManager().beginTransaction().replace(R.id.frame_container, screen).commit();
        runTasks();
        assertEquals(View.GONE, screen.getView().findViewById(R.id.proposal_activation_free).getVisibility());
        // Passes as long as pausing, stopping and saving state throw nothing.
        controller.pause().stop().saveInstanceState(new Bundle());
    }

    @Test
    public void knownPinPublishesAtOnceAndRefusalsAreShown() {
        openForm("380670000002", "4321");
        // The form refuses an empty rate: the field gets an error, and the stored count read next
        // is the baseline.
        send("");
        assertNotNull(field(R.id.new_proposal_rate).getError());
        int stored = server.getProposals().length();

        // Sends, goes back to the form and sends again, so the server stores two more proposals
        // and the latest dialog is titled Published.
        send("41.5");
        activity.onBackPressed();
        send("41.5");
        assertEquals(stored + 2, server.getProposals().length());
        AlertDialog published = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Published", shadowOf(published).getTitle());

        // Directories without a reference rate for USD let the server do the rate check.
        App.getDManager().getProposalFormDirectory().getCurrenciesRates().remove("USD");
        // With USD's reference rate removed from the local directory, 99 passes the form's check
        // but the server refuses it. The toast shows the server's reason, and the stored count
        // stays the same.
        send("99");
        assertEquals("Proposal not accepted: Rate out of the allowed band", ShadowToast.getTextOfLatestToast());
        assertEquals(stored + 2, server.getProposals().length());
    }
}
