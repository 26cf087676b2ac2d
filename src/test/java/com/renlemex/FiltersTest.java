/*
 * Walks one filter through its whole life. The Create filter entry opens the settings form, the
 * test fills and saves it, and then it checks the stored fields, the title built from them and the
 * saved JSON. From the list menu it opens Charts and comes back. Finally it removes the filter
 * through the settings menu and a confirmation dialog, which leaves one filter, 8 drawer rows and
 * the title All proposals.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.renlemex.common.App;
import com.renlemex.filters.ProposalsFilter;
import com.renlemex.visual.MainActivity;
import com.renlemex.visual.fragments.ChartsFragment;
import com.renlemex.visual.fragments.FilterSettingsFragment;
import com.renlemex.visual.fragments.ProposalListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A new filter, its settings and the list's menu. */
public class FiltersTest extends AppTestBase {

    @Test
    public void newFilterIsSetSavedShownChartedAndRemoved() {
        MainActivity activity = startMainActivity();
        ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
        openDrawerItem(activity, activity.getMenuItemPosition(MainActivity.MENU_ITEM__NEW_FILTER));
        assertTrue(activity.getCurrentFragment() instanceof FilterSettingsFragment);
        assertEquals("Filter settings", activity.getActionBar().getTitle());
        // The drawer already has 9 rows before saving, one more than the 8 at start.
        assertEquals(9, drawer.getAdapter().getCount());

        // Each choice below is checked after saving. The ask button gives type 1, currency index 1
        // gives USD, region index 1 gives ua,0,8, and sort index 3 gives order 1 with direction 1.
        View form = activity.getCurrentFragment().getView();
        ((RadioGroup) form.findViewById(R.id.radiogroup_filter_proposals_type)).check(R.id.radiobutton_proposal_type_ask);
        ((Spinner) form.findViewById(R.id.spinner_currencies)).setSelection(1);
        ((EditText) form.findViewById(R.id.filter_settings_rate_min)).setText("41");
        ((EditText) form.findViewById(R.id.filter_settings_amount_max)).setText("2000");
        ((Spinner) form.findViewById(R.id.spinner_regions)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinner_sort_by)).setSelection(3);
        // One click turns proved on while arrive stays off, as the later assertTrue checks.
        form.findViewById(R.id.filter_option_proved).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        runTasks();

        // The new filter is at position 1, after the All proposals filter at 0.
        ProposalsFilter filter = App.getPFManager().getFilterByPosition(1);
        assertEquals(1, filter.getType());
        assertEquals("USD", filter.getCurrency());
        assertEquals(41, filter.getRateMin(), 0);
        assertEquals(2000, filter.getAmountMax(), 0);
        assertEquals("ua,0,8", filter.getRegion());
        assertEquals(1, filter.getOrder());
        assertEquals(1, filter.getOrderDir());
        assertTrue(filter.getProved() && !filter.getArrive());
        // The title is built from the saved fields and ends with a space after proved.
        assertEquals("Sell USD at 41.0 and more to 2000 proved ", activity.getActionBar().getTitle());
        assertTrue(activity.getCurrentFragment() instanceof ProposalListFragment);
        // Filters are saved as JSON in the FiltersData preferences, with rateMin written as the
        // integer 41.
        assertTrue(App.getContext().getSharedPreferences("FiltersData", 0).getString("data", "").contains("\"rateMin\":41"));

        shadowOf(activity).clickMenuItem(R.id.action_infographics);
        runTasks();
        assertTrue(activity.getCurrentFragment() instanceof ChartsFragment);
        // Charts opened from a filter's list preselect that filter's currency.
        assertEquals("USD", ((Spinner) activity.getCurrentFragment().getView().findViewById(R.id.spinner_currencies)).getSelectedItem());
        activity.onBackPressed();
        runTasks();

        shadowOf(activity).clickMenuItem(R.id.action_filter_settings);
        runTasks();
        shadowOf(activity).clickMenuItem(R.id.action_remove);
        // Nothing is removed until the positive button of the confirmation dialog is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertEquals(1, App.getPFManager().getFilters().size());
        assertEquals(8, drawer.getAdapter().getCount());
        assertEquals("All proposals", activity.getActionBar().getTitle());
    }
}
