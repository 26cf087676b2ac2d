/*
 * Robolectric test that starts MainActivity and runs its queued tasks. It then prints the action
 * bar title, each drawer entry with its filter counters, and the list rows or the empty-view text.
 * Next it triggers a pull-down refresh and prints the same screen again. It asserts nothing, so
 * what it shows is in the printed output.
 */
package com.renlemex;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlemex.visual.MainActivity;
import com.renlemex.visual.ProposalsListModel;
import com.renlemex.visual.fragments.ProposalListFragment;

import info.androidhive.slidingmenu.NavDrawerFilterItem;
import info.androidhive.slidingmenu.NavDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: launches the app against the server stand-in and prints its main screen. */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the startup loading finish, so the first printout shows the state after the initial
        // load.
        runTasks();
        print(activity);
        System.out.println("-- after pulling the list down --");
        // Passes the current fragment's root view, which pullDown reads as the SwipeRefreshLayout.
        pullDown(activity.getCurrentFragment().getView());
        runTasks();
        print(activity);
    }

    private static void print(MainActivity activity) {
        System.out.println("Title: " + activity.getActionBar().getTitle());
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.list_slidermenu)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            NavDrawerItem item = (NavDrawerItem) drawer.getItem(i);
            String counters = item instanceof NavDrawerFilterItem ? "  (" + ((NavDrawerFilterItem) item).getFilter().getCountProposals()
                    + ", new " + ((NavDrawerFilterItem) item).getFilter().getCountNewProposals() + ")" : "";
            System.out.println("Drawer: " + item.getTitle() + counters);
        }
        ProposalListFragment list = (ProposalListFragment) activity.getCurrentFragment();
        // The empty view is printed only when the adapter has no rows; the cast expects a
        // TextView.
        if (list.getListAdapter().isEmpty()) {
            System.out.println("List: " + ((TextView) list.getListView().getEmptyView()).getText());
        }
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            ProposalsListModel row = (ProposalsListModel) list.getListAdapter().getItem(i);
            // Type 1 prints as Sell and any other type as Buy. Amounts are rounded to whole units,
            // so 999.6 prints as 1000.
            System.out.println("Row: " + (row.getType() == 1 ? "Sell " : "Buy ") + Math.round(row.getAmount()) + " "
                    + row.getCurrency() + " at " + row.getRate() + ", " + row.getCity() + (row.getNew() ? " (new)" : ""));
        }
    }
}
