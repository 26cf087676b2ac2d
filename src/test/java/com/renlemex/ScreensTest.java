/*
 * Drives MainActivity through its navigation drawer to Settings, My proposals and About, using the
 * AppTestBase helpers. The Settings test saves through the action bar and checks the stored values
 * and the update service starts and stops. The My proposals test first loads the list by
 * pull-down, then checks that the screen refuses to open without a saved phone and opens once one
 * is stored.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlemex.common.App;
import com.renlemex.service.update.ProposalsUpdateService;
import com.renlemex.visual.MainActivity;
import com.renlemex.visual.ProposalsListModel;
import com.renlemex.visual.fragments.AboutFragment;
import com.renlemex.visual.fragments.ProposalListFragment;
import com.renlemex.visual.fragments.SettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** My proposals, Settings and About. */
public class ScreensTest extends AppTestBase {

    /**
     * This is the preferences file the settings screen writes. The tests read userPhoneNumber and
     * autoUpdateInterval from it and write the phone into it directly.
     */
    private final SharedPreferences settings = App.getContext().getSharedPreferences("Settings", 0);

    @Test
    public void settingsCheckThePhoneAndDriveTheUpdateService() {
        MainActivity activity = startMainActivity();
        openDrawerItem(activity, activity.getMenuItemPosition(MainActivity.MENU_ITEM__SETTINGS));
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
        View view = activity.getCurrentFragment().getView();
        EditText phone = (EditText) view.findViewById(R.id.settings_phonenumber);
        Spinner interval = (Spinner) view.findViewById(R.id.updateInterval);
        assertEquals("Disabled", interval.getSelectedItem());

        phone.setText("38067");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // A five-digit phone is rejected: the field shows an error and nothing is stored.
        assertNotNull(phone.getError());
        assertNull(settings.getString("userPhoneNumber", null));

        phone.setText("380671234501");
        // Index 2 of the interval list is 15 minutes (0, 5, 15, 30, 60, 180).
        interval.setSelection(2);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving finishes in queued tasks, so they run before the stored values are read.
        runTasks();
        assertEquals("380671234501", settings.getString("userPhoneNumber", null));
        // The interval is stored in milliseconds: 15 × 60000 = 900000.
        assertEquals(15 * 60000, settings.getInt("autoUpdateInterval", 0));
        assertEquals(ProposalsUpdateService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        interval.setSelection(0);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        runTasks();
        // Choosing "Disabled" stores 0 and stops the update service instead of starting it.
        assertEquals(0, settings.getInt("autoUpdateInterval", -1));
        assertEquals(ProposalsUpdateService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void myProposalsNeedASavedPhone() {
        MainActivity activity = startMainActivity();
        // Loads the server's proposals first, so there are rows that the saved phone can match.
        pullDown(activity.getCurrentFragment().getView());
        runTasks();
        int myProposals = activity.getMenuItemPosition(MainActivity.MENU_ITEM__USER_PROPOSALS);
        openDrawerItem(activity, myProposals);
        assertEquals("No phone number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // With no phone saved, a dialog appears and the title stays on the first screen.
        assertEquals("All proposals", activity.getActionBar().getTitle());

        settings.edit().putString("userPhoneNumber", "380671234503").commit();
        openDrawerItem(activity, myProposals);
        assertEquals("My proposals", activity.getActionBar().getTitle());
        ProposalListFragment list = (ProposalListFragment) activity.getCurrentFragment();
        assertEquals(1, list.getListAdapter().getCount());
        // Only one loaded proposal carries this phone; its server id is 103.
        assertEquals(103, ((ProposalsListModel) list.getListAdapter().getItem(0)).getIdApi());
    }

    @Test
    public void aboutShowsTheAboutText() {
        MainActivity activity = startMainActivity();
        openDrawerItem(activity, activity.getMenuItemPosition(MainActivity.MENU_ITEM__ABOUT));
        assertTrue(activity.getCurrentFragment() instanceof AboutFragment);
        assertEquals("About", activity.getActionBar().getTitle());
        assertTrue(((TextView) activity.findViewById(R.id.about_text)).getText().length() > 0);
    }
}
