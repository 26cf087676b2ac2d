/*
 * Main screen with a navigation drawer: one row per saved proposal filter, followed by fixed rows
 * for a new filter, hidden proposals, a new proposal, the user's own proposals, charts, settings
 * and about. Choosing a row swaps that row's fragment into the frame container, reusing any
 * fragment already registered under the row's tag. onResume rebuilds the drawer, registers a
 * receiver for data-update, update-failure and hide broadcasts, and on first start shows either
 * the charts row or row 0. Every switch away from a proposal list first marks its proposals as not
 * new through the shared database helper and recomputes the filter counts.
 */
package com.renlemex.visual;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.db.Contract;
import com.renlemex.filters.ProposalsFilter;
import com.renlemex.filters.ProposalsFiltersManager;
import com.renlemex.service.update.ProposalsUpdateService;
import com.renlemex.visual.fragments.AboutFragment;
import com.renlemex.visual.fragments.ChartsFragment;
import com.renlemex.visual.fragments.NewProposalFragment;
import com.renlemex.visual.fragments.ProposalListFragment;
import com.renlemex.visual.fragments.SettingsFragment;

import info.androidhive.slidingmenu.NavDrawerFilterItem;
import info.androidhive.slidingmenu.NavDrawerItem;
import info.androidhive.slidingmenu.NavDrawerListAdapter;
import info.androidhive.slidingmenu.NavDrawerStaticItem;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{

    /*
    MENU_ITEM  - константные числовые типы пунктов бокового меню.
     */
    public static final int MENU_ITEM__ABOUT=10003;
    /**
     * These values are compared with NavDrawerStaticItem.getStaticItemType() in displayView and
     * getMenuItemPosition, so each one must differ from the others.
     */
    public static final int MENU_ITEM__SETTINGS=10001;
    public static final int MENU_ITEM__NEW_FILTER=10000;
    public static final int MENU_ITEM__HIDDEN=10002;
    public static final int MENU_ITEM__NEW_PROPOSAL=10004;
    public static final int MENU_ITEM__USER_PROPOSALS=10005;
    public static final int MENU_ITEM__CHARTS=10006;
    public static final int MENU_ITEM__FILTER=9999;

    /**
     * Replaced by a new adapter on every onResume in initUI, so it is null until the first resume;
     * displayView, updateMenu and onBackPressed all read it.
     */
    private NavDrawerListAdapter mDrawerListAdapter;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private ActionBarDrawerToggle _drawerToggle;

    /**
     * mTitle is the title of the current section and is restored when the drawer closes;
     * mDrawerTitle is the activity title captured in onCreate and is shown while the drawer is
     * open.
     */
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    /**
     * Lets onResume show row 0 only on the first resume of this instance, so later resumes keep
     * whatever fragment is on screen.
     */
    private boolean mFirstTime=true;
    /**
     * Created lazily in onResume and reused; it is registered on each resume and unregistered on
     * each pause.
     */
    private DataUpdateReceiver dataUpdateReceiver;

    private Contract _dbContract;
    /**
     * Built from _dbContract in onCreate and handed to fragments and the filter manager through
     * getDbHelper, so every caller shares one helper.
     */
    private Contract.ProposalsReaderDbHelper _dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListView = (ListView) findViewById(R.id.list_slidermenu);
        // Both titles start as the activity title until a section is displayed.
        mTitle=mDrawerTitle=getTitle();

        // The toggle only swaps the action-bar title on open and close; initUI installs it as the
        // drawer listener, and onPostCreate syncs its indicator.
        _drawerToggle = new ActionBarDrawerToggle(this, // host Activity
                mDrawerLayout, // DrawerLayout object
                R.drawable.ic_menu, // nav drawer icon to replace 'Up' caret
                R.string.app_name, // "open drawer" description
                R.string.app_name // "close drawer" description
        )
        {
            @Override
            public void onDrawerClosed(View view)
            {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        _dbContract=new Contract();
        // Inner-class construction: the helper is tied to this particular Contract instance.
        _dbHelper = _dbContract.new ProposalsReaderDbHelper(this);

    }

    /**
     * Uses the filter's index in the manager as a drawer position, which works because initUI puts
     * the filter rows first, in the manager's order. An empty currency becomes "USD", though only
     * the charts branch of displayView reads the currency.
     */
    public void displayFilterItem(ProposalsFilter filter)
    {
        int position=App.getPFManager().getFilterPosition(filter);
        displayView(position,filter.getCurrency().isEmpty()?"USD":filter.getCurrency());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes presses on the home icon and opens or closes the drawer.
        if (_drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        switch (item.getItemId())
        {
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Passes an empty currency; a charts fragment first created through this overload therefore
     * gets "" as its currency argument.
     */
    public void displayView(int position)
    {
        displayView(position,"");
    }

    /**
     * Each drawer row has at most one fragment, tagged with the row id. A new fragment receives
     * its settings as arguments, while a reused one receives them through setters. The current
     * fragment is then replaced and the title set. If no branch yields a fragment, the screen
     * stays the same and only the drawer is redrawn.
     */
    public void displayView(int position,String currency)
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment newFragment = null;

        // position must index an existing drawer row, so callers pass positions taken from the
        // drawer list or from getMenuItemPosition.
        NavDrawerItem ndi=(NavDrawerItem)mDrawerListAdapter.getItem(position);
        String newFragmentTag = String.valueOf(ndi.getId());

        newFragment=fragmentManager.findFragmentByTag(newFragmentTag);

        if(ndi instanceof NavDrawerFilterItem)
        {

            NavDrawerFilterItem ndfi=(NavDrawerFilterItem)ndi;
            // The filter index comes from the manager lookup rather than from the drawer position.
            int userFilterIndex=App.getPFManager().getFilterPosition(ndfi.getFilter());

            if(newFragment==null)
            {
                newFragment = new ProposalListFragment();
                newFragment.setArguments(new Bundle());
                newFragment.getArguments().putInt("filterType", ProposalsFilter.TYPE__USER_FILTER);
                newFragment.getArguments().putInt("userFilterIndex", userFilterIndex);
            }else{
                ((ProposalListFragment)newFragment).setFilterType(ProposalsFilter.TYPE__USER_FILTER);
                ((ProposalListFragment)newFragment).setUserFilterIndex(userFilterIndex);
            }
            mTitle=ndfi.getFilter().getTitle();
        }else if(ndi instanceof NavDrawerStaticItem)
        {
            NavDrawerStaticItem ndsi=(NavDrawerStaticItem)ndi;

            if(ndsi.getStaticItemType() == MENU_ITEM__NEW_FILTER)
            {
                // Read before newFilter() is called. With 3 existing filters the new fragment gets
                // index 3, and a drawer row for the new filter is inserted at the adapter's slot
                // for new filters. The fragment itself keeps the tag of the static "new filter"
                // row.
                int newUserFilterIndex=App.getPFManager().getFilters().size();
                ProposalsFilter newFilter=App.getPFManager().newFilter();
                mDrawerListAdapter.addItem(mDrawerListAdapter.getPositionForNewFilterItem(),new NavDrawerFilterItem(NavDrawerListAdapter.getNewItemId(), newFilter, R.drawable.ic_list ));
                if(newFragment==null)
                {
                    newFragment = new ProposalListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("filterType", ProposalsFilter.TYPE__NEW_USER_FILTER);
                    bundle.putInt("userFilterIndex",newUserFilterIndex);
                    newFragment.setArguments(bundle);
                }else{
                    ((ProposalListFragment)newFragment).setFilterType(ProposalsFilter.TYPE__NEW_USER_FILTER);
                    ((ProposalListFragment)newFragment).setUserFilterIndex(newUserFilterIndex);
                }

                mTitle=newFilter.getTitle();
            }else if(ndsi.getStaticItemType() == MENU_ITEM__SETTINGS)
            {
                if(newFragment==null)
                    newFragment = new SettingsFragment();
                mTitle=getResources().getString(R.string.settings);
            }else if(ndsi.getStaticItemType() == MENU_ITEM__HIDDEN)
            {
                if(newFragment==null)
                {
                    newFragment = new ProposalListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("filterType", ProposalsFilter.TYPE__HIDDEN_PROPOSALS_FILTER);
                    newFragment.setArguments(bundle);
                }else
                    ((ProposalListFragment)newFragment).setFilterType(ProposalsFilter.TYPE__HIDDEN_PROPOSALS_FILTER);

                mTitle=getResources().getString(R.string.hided);

            }else if(ndsi.getStaticItemType() == MENU_ITEM__NEW_PROPOSAL)
            {
                if(newFragment==null)
                    newFragment = new NewProposalFragment();
                mTitle=getResources().getString(R.string.new_proposal);
            }else if(ndsi.getStaticItemType() == MENU_ITEM__USER_PROPOSALS)
            {

                // The phone number saved in the "Settings" preferences decides whether this
                // section can open; an empty value counts as not saved.
                SharedPreferences settings = App.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                String userPhoneNumber=settings.getString("userPhoneNumber", "");

                if(userPhoneNumber.equals(""))
                {
                   // Returning here skips marking proposals, the fragment switch and closing the
                   // drawer, so the drawer stays open on the old selection while the dialog is
                   // shown.
                   alertIfPhoneNotSaved();
                    return;
                }

                if(newFragment==null)
                {
                    newFragment=new ProposalListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("filterType", ProposalsFilter.TYPE__USER_PROPOSALS_FILTER);
                    newFragment.setArguments(bundle);
                }else
                    ((ProposalListFragment)newFragment).setFilterType(ProposalsFilter.TYPE__USER_PROPOSALS_FILTER);
                mTitle=getResources().getString(R.string.user_proposals);
            }else if(ndsi.getStaticItemType() == MENU_ITEM__ABOUT)
            {
                if(newFragment==null)
                    newFragment = new AboutFragment();
                mTitle=getResources().getString(R.string.about);
            }else if(ndsi.getStaticItemType() == MENU_ITEM__CHARTS)
            {
                // The currency reaches a new charts fragment through its arguments and a reused
                // one through setCurrency, so both paths show the requested currency.
                if(newFragment==null)
                {
                    newFragment = new ChartsFragment();
                    Bundle args = new Bundle();
                    args.putString("currency", currency);
                    newFragment.setArguments(args);
                }else{
                    ((ChartsFragment)newFragment).setCurrency(currency);
                }

                mTitle=getResources().getString(R.string.charts);
            }
        }

        // предложения прежнего фильтра помечаем как не новые
        if(getCurrentFragment() instanceof ProposalListFragment)
        {
            ProposalsFilter prevFilter=((ProposalListFragment)getCurrentFragment()).getFilter();
            getDbHelper().updateProposalsByFilter_setNotNew(prevFilter);
            App.getPFManager().updateFiltersProposalsCounts(getDbHelper());
        }

        if (newFragment != null)
        {
            // показываем фрагмент выбранного пункта меню
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Tagging with the row id is what lets findFragmentByTag reuse this fragment next
            // time. The first fragment shown is not put on the back stack, so pressing back from
            // it leaves the activity.
            ft.replace(R.id.frame_container, newFragment,newFragmentTag);
            if (getCurrentFragment() != null)
                ft.addToBackStack(null);
            ft.commit();
            mDrawerListView.setItemChecked(position, true);
            mDrawerListView.setSelection(position);
            setTitle(mTitle);
            mDrawerLayout.closeDrawer(mDrawerListView);

        }
        // Runs on every call so that counts changed by the not-new update above appear in the
        // drawer.
        updateMenu();

    }

    /**
     * Keeps mTitle in step so that the drawer-closed callback restores this title.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the drawer indicator match the drawer's actual open or
        // closed state.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The receiver exists only after a resume has created it; unregistering removes all three
        // filter registrations made in onResume.
        if(dataUpdateReceiver!=null)
            unregisterReceiver(dataUpdateReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Rebuilding the drawer on every resume picks up filters added or removed while the
        // activity was paused.
        initUI();

        SharedPreferences settings=App.getContext().getSharedPreferences("Settings", 0);


        // A zero or missing interval means automatic updates are off. Otherwise counts are
        // refreshed, the visible list is reloaded and the update service is started.
        if (settings.getInt("autoUpdateInterval", 0) != 0)
        {
            App.getPFManager().updateFiltersProposalsCounts(getDbHelper());
            _updateIfProposalFragment();
            startService(new Intent(this, ProposalsUpdateService.class));
        }

        // подписываемся на сообщения об обновлении локальных данных и скрытии предложений
        if (dataUpdateReceiver == null)
            dataUpdateReceiver = new DataUpdateReceiver();

        // One receiver is registered under three separate filters; onReceive tells them apart by
        // action.
        registerReceiver(dataUpdateReceiver, new IntentFilter("my_custom_intent.LOCAL_DATA_UPDATED"));
        registerReceiver(dataUpdateReceiver, new IntentFilter("my_custom_intent.LOCAL_DATA_UPDATE_FAILED"));
        registerReceiver(dataUpdateReceiver, new IntentFilter("my_custom_intent.HIDE_PROPOSAL"));

        Intent intent= getIntent();

        // Clearing the action stops later resumes with the same intent from reopening charts, and
        // clearing mFirstTime keeps row 0 from being shown on top of them. The currency comes from
        // the "extra_currency" extra.
        if("my_custom_intent.ACTION_SHOW_INFOGRAPHICS".equals(intent.getAction()))
        {
            intent.setAction(null);
            mFirstTime=false;
            displayView(getMenuItemPosition(MainActivity.MENU_ITEM__CHARTS), intent.getStringExtra("extra_currency"));
        }else if(mFirstTime)
        {
            mFirstTime=false;
            displayView(0);
        }
    }

    @Override
    public void onBackPressed()
    {

        FragmentManager fm = getFragmentManager();
        // Only back-stack entries are popped here; with an empty stack, back falls through to the
        // default handling.
        if(fm.getBackStackEntryCount() >0)
        {
            // The immediate pop lets getCurrentFragment see the restored fragment right away. Its
            // numeric tag is mapped back to a drawer position and title, and row 0's title is the
            // fallback when no fragment or tag is present.
            fm.popBackStackImmediate();
            int position=0;
            CharSequence title=((NavDrawerItem)mDrawerListAdapter.getItem(position)).getTitle();
            Fragment f=getCurrentFragment();
            if(f!=null&&f.getTag()!=null)
            {
                position=mDrawerListAdapter.getPositionByTag(Integer.valueOf(f.getTag()));
                NavDrawerItem nda=(NavDrawerItem)mDrawerListAdapter.getItem(position);
                title=nda.getTitle();
            }
            setTitle(title);
            mDrawerListView.setItemChecked(position, true);
            mDrawerListView.setSelection(position);
        }else
        {
            super.onBackPressed();
        }
    }

    public Contract getDbContract()
    {
        return _dbContract;
    }

    public Contract.ProposalsReaderDbHelper getDbHelper()
    {
        return _dbHelper;
    }

    public ActionBarDrawerToggle getDrawerToggle()
    {
        return _drawerToggle;
    }

    public void removeFilterMenuItem(ProposalsFilter filter)
    {
        mDrawerListAdapter.removeFilterItem(filter);
    }

    /**
     * true blocks touches at once; false restores them only after 1000 ms. The Handler is bound to
     * the calling thread's Looper, so the false case must be called from a thread that has one,
     * such as the main thread.
     */
    public void blockWindow(boolean flag)
    {
        if(flag)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }, 1000);
        }
    }

    public Fragment getCurrentFragment()
    {
        // Null until displayView commits the first fragment.
        return getFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected void alertIfPhoneNotSaved()
    {

        // The dialog cannot be cancelled by back or by touching outside it; only the OK button
        // closes it, and its listener does nothing more.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.phone_not_saved_dlg_title))
                .setIcon(null)
                .setMessage(getResources().getString(R.string.phone_not_saved_dlg_text))

                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void updateMenu()
    {
        // Redraws the drawer rows so that updated filter titles and counts become visible.
        mDrawerListAdapter.notifyDataSetChanged();
    }

    protected void _updateIfProposalFragment()
    {
        // Only a proposal list is reloaded. Its refresh indicator is turned off after both
        // successful and failed updates.
        if(getCurrentFragment() instanceof ProposalListFragment)
        {
            ProposalListFragment pf = (ProposalListFragment)getCurrentFragment();
            pf.updateProposalModelsList();
            pf.setRefreshing(false);
        }
    }

    /**
     * Linear search over the static rows. With 2 filters, charts is at position 6: filter rows 0
     * and 1, then new filter 2, hidden 3, new proposal 4, user proposals 5. When nothing matches,
     * the loop ends at getCount(), one past the last row.
     */
    public int getMenuItemPosition(int menuId)
    {
        ListAdapter la=mDrawerListView.getAdapter();
        int position=0;
        for(;position<la.getCount();position++)
        {
            NavDrawerItem item=(NavDrawerItem)la.getItem(position);
            if(item instanceof NavDrawerStaticItem)
            {
                NavDrawerStaticItem staticItem=(NavDrawerStaticItem)item;
                if(staticItem.getStaticItemType()==menuId)
                    break;
            }
        }
        return position;
    }
    // вызывать при загрузке активити!
    private void initUI()
    {
        // Filter rows must come first, in the manager's order, because displayFilterItem and the
        // click listener treat a filter's manager index as its drawer position.
        List<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();

        // достаем фильтры
        ProposalsFiltersManager pfm = App.getPFManager();
        for(int i=0;i<pfm.getFilters().size();i++)
        {
            ProposalsFilter pf=pfm.getFilters().get(i);
            navDrawerItems.add(new NavDrawerFilterItem(NavDrawerListAdapter.getNewItemId(), pf, R.drawable.ic_list));
        }
        navDrawerItems.add(new NavDrawerStaticItem(NavDrawerListAdapter.getNewItemId(), MENU_ITEM__NEW_FILTER, getResources().getString(R.string.create_new_filter), R.drawable.ic_new_filter));
        navDrawerItems.add(new NavDrawerStaticItem(NavDrawerListAdapter.getNewItemId(), MENU_ITEM__HIDDEN, getResources().getString(R.string.hided), R.drawable.ic_hided));
        navDrawerItems.add(new NavDrawerStaticItem(NavDrawerListAdapter.getNewItemId(), MENU_ITEM__NEW_PROPOSAL, getResources().getString(R.string.new_proposal), R.drawable.ic_new_proposal));
        navDrawerItems.add(new NavDrawerStaticItem(NavDrawerListAdapter.getNewItemId(), MENU_ITEM__USER_PROPOSALS, getResources().getString(R.string.user_proposals), R.drawable.ic_trash_menu));
        navDrawerItems.add(new NavDrawerStaticItem(NavDrawerListAdapter.getNewItemId(), MENU_ITEM__CHARTS, getResources().getString(R.string.charts), R.drawable.ic_charts));

        navDrawerItems.add(new NavDrawerStaticItem(NavDrawerListAdapter.getNewItemId(), MENU_ITEM__SETTINGS, getResources().getString(R.string.settings), R.drawable.ic_settings));
        navDrawerItems.add(new NavDrawerStaticItem(NavDrawerListAdapter.getNewItemId(), MENU_ITEM__ABOUT, getResources().getString(R.string.about), R.drawable.ic_about));

        // The listener and the new adapter are attached on every rebuild, and the toggle becomes
        // the drawer listener here, not in onCreate.
        mDrawerListView.setOnItemClickListener(new SlideMenuClickListener());
        mDrawerListAdapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerListView.setAdapter(mDrawerListAdapter);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerLayout.setDrawerListener(_drawerToggle);

    }

    private class SlideMenuClickListener implements
            android.widget.AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // A non-null result is taken to mean a filter row; any other position goes to
            // displayView without a currency. For a filter with no currency, "USD" is used.
            ProposalsFilter filter=App.getPFManager().getFilterByPosition(position);
            if(filter==null)
                displayView(position);
            else
            {
                String s=filter.getCurrency().isEmpty()?"USD":filter.getCurrency();
                displayView(position,s);
            }
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can touch views and
     * fragments directly.
     */
    private class DataUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("my_custom_intent.LOCAL_DATA_UPDATED"))
            {
                // After a successful update: the counts are recomputed, the drawer is redrawn, the
                // visible list is reloaded, and the manager saves its state locally.
                App.getPFManager().updateFiltersProposalsCounts(getDbHelper());
                updateMenu();
                _updateIfProposalFragment();
                App.getPFManager().saveLocal();
            }else if(intent.getAction().equals("my_custom_intent.LOCAL_DATA_UPDATE_FAILED"))
            {
                // The sender's "message" extra is shown as a long toast centred vertically, and
                // the list is still refreshed so its loading indicator stops.
                String message=intent.getStringExtra("message");
                Toast toast = Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); // вертикальный центр
                toast.show();

                _updateIfProposalFragment();
            }else if(intent.getAction().equals("my_custom_intent.HIDE_PROPOSAL"))
            {
                // With no extras, the id defaults to 0 and visibility to true.
                long proposalIdApi=intent.getLongExtra("idApi",0);
                boolean visible=intent.getBooleanExtra("visible",true);

                getDbHelper().updateProposalSetVisibility(proposalIdApi,visible);

                // The counts and drawer are refreshed and the manager saved, but the visible list
                // is not reloaded here.
                App.getPFManager().updateFiltersProposalsCounts(getDbHelper());
                updateMenu();
                App.getPFManager().saveLocal();
            }
        }
    }
}
