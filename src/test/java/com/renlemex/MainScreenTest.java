/*
 * Checks that the drawer starts with eight entries in a fixed order and that the All proposals
 * list is shown first. It then checks that the Settings entry swaps in the settings screen.
 * Finally it checks that Back returns to the list first and then finishes the activity.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.renlemex.visual.MainActivity;
import com.renlemex.visual.fragments.ProposalListFragment;
import com.renlemex.visual.fragments.SettingsFragment;

import info.androidhive.slidingmenu.NavDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

    @Test
    public void drawerOpensSettingsAndBackReturnsToTheList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
        // Titles are compared by position, so any reordering of the drawer fails this test.
        String[] titles = { "All proposals", "Create filter", "Hidden", "New proposal", "My proposals", "Charts", "Settings", "About" };
        assertEquals(titles.length, drawer.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle());
        }
        assertTrue(activity.getCurrentFragment() instanceof ProposalListFragment);
        assertEquals("All proposals", activity.getActionBar().getTitle());

        // Looks the position up instead of using index 6 from titles, so the click follows the
        // drawer's order.
        drawer.performItemClick(null, activity.getMenuItemPosition(MainActivity.MENU_ITEM__SETTINGS), 0);
        runTasks();
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
        assertEquals("Settings", activity.getActionBar().getTitle());

        activity.onBackPressed();
        runTasks();
        assertTrue(activity.getCurrentFragment() instanceof ProposalListFragment);
        assertEquals("All proposals", activity.getActionBar().getTitle());

        // With only the list left, Back finishes the activity instead of popping a screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
