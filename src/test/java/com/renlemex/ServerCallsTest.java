/*
 * Checks what the app gets from the test server that AppTestBase runs in the server field. At app
 * start, the four directories are loaded and saved to the "DirectoriesData" preferences. A
 * pull-down loads the proposals list, which updates the list rows, the new-row colour and the
 * drawer counters of filter 0. Stopping the server shows how a failed load is reported while the
 * earlier list is kept.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlemex.common.App;
import com.renlemex.filters.ProposalsFilter;
import com.renlemex.visual.MainActivity;
import com.renlemex.visual.ProposalsListModel;
import com.renlemex.visual.fragments.ProposalListFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

/** The app start and the list refresh, which talk to the servers, run against the stand-in. */
public class ServerCallsTest extends AppTestBase {

    @Test
    public void appStartStoresTheServersDirectories() {
        // Currencies keep the order the directory gives them, not alphabetical order.
        assertEquals(Arrays.asList("USD", "EUR", "RUB", "GBP"), App.getDManager().getCurrenciesDirectory().getCurrenciesForSpinner());
        assertEquals(Arrays.asList("Kyiv region", "Lviv region"), App.getDManager().getLocationsDirectory().getRegionsForSpinner());
        assertEquals(41.5, App.getDManager().getProposalFormDirectory().getCurrenciesRates().get("USD"), 0);
        assertEquals("380501112233", App.getDManager().getSmsProposalRemoveDirectory().getServiceNumber());
        // The saved text is the server's section, so a currency name can be searched for in it.
        assertTrue(App.getContext().getSharedPreferences("DirectoriesData", 0).getString("currencies", "").contains("GBP"));
    }

    @Test
    public void pullDownLoadsTheListAndAFailureShowsTheMessage() throws Exception {
        MainActivity activity = startMainActivity();
        ProposalListFragment list = (ProposalListFragment) activity.getCurrentFragment();
        pullDown(list.getView());
        runTasks();
        ListAdapter rows = list.getListAdapter();
        assertEquals(5, rows.getCount());
        // The default order puts proposal 102 first.
        assertEquals(102, ((ProposalsListModel) rows.getItem(0)).getIdApi());
        assertTrue(((ProposalsListModel) rows.getItem(1)).getNew());
        TextView city = (TextView) rows.getView(1, null, list.getListView()).findViewById(R.id.proposal_list_item_city);
        // A new proposal's city is drawn in green, #47bd3b.
        assertEquals(Color.parseColor("#47bd3b"), city.getCurrentTextColor());
        ProposalsFilter filter = App.getPFManager().getFilterByPosition(0);
        assertEquals(5, filter.getCountProposals());
        View drawerRow = ((ListView) activity.findViewById(R.id.list_slidermenu)).getChildAt(0);
        // The drawer's first row shows filter 0's totals, so it must be refreshed after the load.
        assertEquals(String.valueOf(filter.getCountProposals()), ((TextView) drawerRow.findViewById(R.id.counter)).getText().toString());
        assertEquals(String.valueOf(filter.getCountNewProposals()), ((TextView) drawerRow.findViewById(R.id.counter_new)).getText().toString());
        assertFalse(list.isRefreshing());
        // Each rebuild of the list closes its cursor, so no cursor window is left open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Log.getStackTraceString(open).contains("CursorWindow"));
        }

        // Stopping the server makes the next load fail with a refused connection.
        server.stop();
        try {
            pullDown(list.getView());
            runTasks();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
            // The failed load keeps the five rows already shown.
            assertEquals(5, list.getListAdapter().getCount());
        } finally {
            // Runs in finally, so the server field holds a running server again even when an
            // assertion above fails.
            server = standin.ServerStandIn.start();
        }
    }
}
