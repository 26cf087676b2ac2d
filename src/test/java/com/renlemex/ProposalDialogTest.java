/*
 * Tests the dialog that opens when a proposal row is tapped. loadList starts the app and refreshes
 * with a pull-down. tapRow builds the row's view, clicks it and returns the view of the fragment
 * tagged Dialog Fragment. The first test calls, hides and unhides another user's proposal while
 * following the All proposals count and the Hidden list. The second test makes a proposal the
 * user's own through the saved phone number and deletes it by SMS.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import com.renlemex.common.App;
import com.renlemex.visual.MainActivity;
import com.renlemex.visual.ProposalsListModel;
import com.renlemex.visual.fragments.ProposalListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The proposal dialog and the Hidden list. */
public class ProposalDialogTest extends AppTestBase {

    private MainActivity activity;

    private ListAdapter rows() {
        return ((ProposalListFragment) activity.getCurrentFragment()).getListAdapter();
    }

    /** Taps the row at this position and returns the dialog's view. */
    private View tapRow(int position) {
        ProposalListFragment list = (ProposalListFragment) activity.getCurrentFragment();
        // The row view is built fresh from the adapter with no recycled view, and clicking it
        // opens the dialog.
        rows().getView(position, null, list.getListView()).performClick();
        runTasks();
        // The dialog is looked up by this tag; any other tag gives null, and getView then throws.
        return ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("Dialog Fragment")).getView();
    }

    private void loadList() {
        activity = startMainActivity();
        pullDown(activity.getCurrentFragment().getView());
        runTasks();
    }

    @Test
    public void anothersProposalCanBeCalledHiddenAndUnhidden() {
        loadList();
        // Proposal 102 is first in the list, so row 0 refers to it throughout this test.
        assertEquals(102, ((ProposalsListModel) rows().getItem(0)).getIdApi());
        View dialog = tapRow(0);
        Button call = (Button) dialog.findViewById(R.id.dlg_button_positive);
        assertEquals("Call", call.getText().toString());
        // For a proposal that is not the user's own, the positive button starts ACTION_DIAL with
        // the proposal's number.
        call.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+380671234502", dial.getDataString());

        Button hide = (Button) tapRow(0).findViewById(R.id.dlg_button_neutral);
        assertEquals("Hide", hide.getText().toString());
        // Hiding removes the row and lowers the All proposals count from 5 to 4.
        hide.performClick();
        runTasks();
        assertEquals(4, rows().getCount());
        assertEquals(4, App.getPFManager().getFilterByPosition(0).getCountProposals());

        openDrawerItem(activity, activity.getMenuItemPosition(MainActivity.MENU_ITEM__HIDDEN));
        assertEquals("Hidden", activity.getActionBar().getTitle());
        // The Hidden list holds only the proposal just hidden. Unhiding empties it and brings the
        // count back to 5.
        assertEquals(1, rows().getCount());
        Button unhide = (Button) tapRow(0).findViewById(R.id.dlg_button_neutral);
        assertEquals("Unhide", unhide.getText().toString());
        unhide.performClick();
        runTasks();
        assertEquals(0, rows().getCount());
        assertEquals(5, App.getPFManager().getFilterByPosition(0).getCountProposals());
    }

    @Test
    public void ownProposalIsDeletedBySmsAfterConfirmation() {
        // Saved before loading, so proposal 101 is treated as the user's own, as the Delete button
        // below shows.
        App.getContext().getSharedPreferences("Settings", 0).edit().putString("userPhoneNumber", "380671234501").commit();
        loadList();
        assertEquals(101, ((ProposalsListModel) rows().getItem(1)).getIdApi());
        View dialog = tapRow(1);
        // For the user's own proposal, Hide is invisible and the positive button reads Delete.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dlg_button_neutral).getVisibility());
        Button delete = (Button) dialog.findViewById(R.id.dlg_button_positive);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        // The SMS starts only after the confirmation dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("+380501112233", sms.getStringExtra("address"));
        assertEquals("DEL 101", sms.getStringExtra("sms_body"));
    }
}
