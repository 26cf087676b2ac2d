/*
 * Lists proposals from the main activity's database helper, selected by a ProposalsFilter that
 * refreshFragment_filterChanged builds from the filter type and user filter index (arguments or
 * setters). updateProposalModelsList turns cursor rows into list models, places fixed-priority
 * proposals ahead of the rest, and installs a new adapter. A swipe marks the filter's proposals as
 * not new and runs the shared ProxyProposalsTask. While the fragment is resumed, a broadcast
 * receiver removes a row by position on "my_custom_intent.HIDE_PROPOSAL"; onPause unregisters it
 * and saves the list's scroll position for the next filter refresh.
 */
package com.renlemex.visual.fragments;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.db.Contract;
import com.renlemex.filters.ProposalsFilter;
import com.renlemex.service.update.ProxyProposalsTask;
import com.renlemex.visual.MainActivity;
import com.renlemex.visual.ProposalsListAdapter;
import com.renlemex.visual.ProposalsListModel;

import java.util.ArrayList;
import java.util.Date;

public class ProposalListFragment extends SwipeRefreshListFragment {

	private SwipeRefreshLayout mSwipeView;
	/**
	 * Read in onCreate from the "filterType" argument, defaulting to TYPE__NEW_USER_FILTER;
	 * setFilterType only takes effect if called before onViewCreated.
	 */
	private int mFilterType;
	private int mUserFilterIndex;
	private ProposalsFilter mFilter = null;
	/**
	 * True for the built-in hidden and own-proposals filters: onResume then keeps the activity
	 * title, and no options menu is offered.
	 */
	private boolean mFragmentForPermanentFilter = false;
	/**
	 * Saved in onPause and restored only at the end of refreshFragment_filterChanged, not in
	 * onResume.
	 */
	private Parcelable mListViewScrollState = null;
	private HideProposalReceiver hideProposalReceiver = null;



	public ProposalListFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args!=null) {
			mFilterType = args.getInt("filterType", ProposalsFilter.TYPE__NEW_USER_FILTER);
			mUserFilterIndex = args.getInt("userFilterIndex", 0);
		}
	}
	public void setFilterType(int filterType) {
		mFilterType = filterType;
	}
	public void setUserFilterIndex(int userFilterIndex) {
		mUserFilterIndex = userFilterIndex;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after the view exists because refreshFragment_filterChanged uses getView() and
		// getListView().
		refreshFragment_filterChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.filter, menu);
	}

	/**
	 * Renew data in adapter for ListProposals
	 */
	public void updateProposalModelsList() {
		ProposalsListAdapter listAdapter = new ProposalsListAdapter(getActivity());

		ArrayList<ProposalsListModel> fixedProposals = new ArrayList<>();
		ArrayList<ProposalsListModel> freeProposals = new ArrayList<>();

		MainActivity ma = (MainActivity) getActivity();
		// Rows are read by column name, so the query must return id_api, ptime, ptype, priority,
		// amount, currency, rate, city, phone, comment, new, visible and the three attr columns.
		Cursor cursor = ma.getDbHelper().selectProposalsByFilter(mFilter);

		if (cursor.moveToFirst()) {

			while (!cursor.isAfterLast()) {
				ProposalsListModel sched = new ProposalsListModel();
				sched.setIdApi(cursor.getLong(cursor.getColumnIndex("id_api")));
				sched.setDate(new Date( cursor.getLong(cursor.getColumnIndex("ptime"))));
				sched.setType(cursor.getInt(cursor.getColumnIndex("ptype")));
				sched.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
				sched.setAmount(cursor.getFloat(cursor.getColumnIndex("amount")));
				sched.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
				sched.setRate(cursor.getFloat(cursor.getColumnIndex("rate")));
				sched.setCity(cursor.getString(cursor.getColumnIndex("city")));
				sched.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				sched.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				sched.setNew(cursor.getInt(cursor.getColumnIndex("new")) == 1);
				sched.setVisible(cursor.getInt(cursor.getColumnIndex("visible")) == 1);
				sched.setArrive(cursor.getInt(cursor.getColumnIndex("attrArrive")));
				sched.setParts(cursor.getInt(cursor.getColumnIndex("attrByPart")));
				sched.setTrust(cursor.getInt(cursor.getColumnIndex("attrTrust")));


				// fixed proposals (priority 2) go first
				if(sched.getPriority() == Contract.ProposalEntry.PROPOSAL_PRIORITY_FIXED)
					fixedProposals.add( sched );
				else
					freeProposals.add( sched );

				cursor.moveToNext();
			}

			// Each group keeps cursor order. Example: rows [free A, fixed B, free C] are shown as
			// B, A, C.
			listAdapter.addAll(fixedProposals);
			listAdapter.addAll(freeProposals);

			// With rows present, the "no one for filter" text is set when the filter's count is
			// zero; an empty cursor gets the new-database text instead.
			if( mFilter.getCountProposals() == 0 )
				this.setEmptyText(getResources().getString(R.string.empty_list__no_one_for_filter));

		}
		else {
			this.setEmptyText(getResources().getString(R.string.empty_list__new_database));

		}
		// A new adapter replaces the old one on every call, so rows removed earlier by the
		// receiver are rebuilt from the database.
		cursor.close();
		setListAdapter(listAdapter);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_infographics:
				_goToInfographics();
				return true;
			case R.id.action_filter_settings:
				_goToFilterSettings();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	private void _goToFilterSettings() {
		// Blocked while a refresh is running. The current filter's position is passed so the
		// settings screen edits that filter.
		if (!isRefreshing()) {
			FragmentManager fragmentManager = getFragmentManager();
			FilterSettingsFragment fragment = new FilterSettingsFragment();

			Bundle args = new Bundle();
			args.putInt("filterPosition", App.getPFManager().getFilterPosition(mFilter));

			fragment.setArguments(args);

			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
			// After the settings screen replaces the container content and joins the back stack,
			// this fragment is also removed in a separate transaction.
			fragmentManager.beginTransaction().remove(this).commit();
		}
	}
	private void _goToInfographics() {
		// An empty filter currency falls back to "USD" for the charts screen.
		String currency = mFilter.getCurrency().isEmpty() ? "USD" : mFilter.getCurrency();
		MainActivity ma = (MainActivity) getActivity();
		ma.displayView(ma.getMenuItemPosition( MainActivity.MENU_ITEM__CHARTS ), currency);
	}
	private void initiateRefresh() {
		// Turns the spinner on and, when the filter has no proposals, shows the refreshing variant
		// of the empty text.
		setRefreshing(true);
		if( mFilter.getCountProposals() == 0 )
			this.setEmptyText(getResources().getString(R.string.empty_list__no_one_for_filter_refreshing));

		MainActivity ma = (MainActivity) getActivity();
		// The filter's proposals are marked not new in the database before the shared update task
		// is started.
		ma.getDbHelper().updateProposalsByFilter_setNotNew( mFilter );

		ProxyProposalsTask.getInstance().execute();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (hideProposalReceiver != null) {

			// Pairs with the registerReceiver call in each onResume; the receiver object is kept
			// and reused.
			getActivity().unregisterReceiver(hideProposalReceiver);
		}


		// mSwipeRefreshLayout comes from the superclass; the spinner is stopped so it is not left
		// running after a refresh cut short by the pause.
		if( mSwipeRefreshLayout != null )
		{
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.destroyDrawingCache();
			mSwipeRefreshLayout.clearAnimation();
		}

		mListViewScrollState = this.getListView().onSaveInstanceState();
	}

	@Override
	 public void onResume() {
		super.onResume();

		MainActivity mainActivity = (MainActivity) getActivity();
		if( !mFragmentForPermanentFilter )
			mainActivity.setTitle(mFilter.getTitle());
		mainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);


		if (hideProposalReceiver == null) {
			// Created once and reused across later resumes.
			hideProposalReceiver = new ProposalListFragment.HideProposalReceiver();
		}

		//регистрируем получателя, указывая IntentFilter
		IntentFilter intentFilter = new IntentFilter("my_custom_intent.HIDE_PROPOSAL");
		getActivity().registerReceiver(hideProposalReceiver, intentFilter);
	}

	public ProposalsFilter getFilter() {
		return mFilter;
	}

	public void refreshFragment_filterChanged() {
		getView().setBackgroundColor(Color.WHITE);
		getListView().setFastScrollEnabled(true);

		// Chooses the filter by type; any type not handled here leaves mFilter unchanged.
		if (mFilterType == ProposalsFilter.TYPE__USER_FILTER) {
			mFilter = App.getPFManager().getFilterByPosition(mUserFilterIndex);
			mFragmentForPermanentFilter = false;

			updateProposalModelsList();
		}
		else if (mFilterType == ProposalsFilter.TYPE__NEW_USER_FILTER) {
			mFilter = App.getPFManager().getFilterByPosition(mUserFilterIndex);
			mFragmentForPermanentFilter = false;

			// A new user filter loads no list and goes straight to the filter settings screen.
			_goToFilterSettings();
		}
		else if (mFilterType == ProposalsFilter.TYPE__HIDDEN_PROPOSALS_FILTER) {
			mFilter = new ProposalsFilter();
			// The hidden-proposals filter is a fresh filter restricted to invisible proposals.
			mFilter.setVisible( false );//hidden proposals only
			mFragmentForPermanentFilter = true;

			updateProposalModelsList();
		}
		else if (mFilterType == ProposalsFilter.TYPE__USER_PROPOSALS_FILTER) {
			mFilter = new ProposalsFilter();
			SharedPreferences settings = App.getContext().getSharedPreferences("Settings", 0);
			// Own proposals are matched by the phone stored under "userPhoneNumber" in the
			// "Settings" preferences, or an empty string if none is stored.
			mFilter.setPhone(settings.getString("userPhoneNumber", ""));
			mFragmentForPermanentFilter = true;

			updateProposalModelsList();
		}

		// Only user filters get the infographics and filter-settings menu.
		setHasOptionsMenu(!mFragmentForPermanentFilter);


		if( mFilter.getCountProposals() == 0 )
			this.setEmptyText(getResources().getString(R.string.empty_list__no_one_for_filter));


		// Set again on every filter change; each swipe calls initiateRefresh for the current
		// mFilter.
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initiateRefresh();
			}
		});

		if (mListViewScrollState != null)
			this.getListView().onRestoreInstanceState(mListViewScrollState);
	}

private class HideProposalReceiver extends BroadcastReceiver {



	@Override
	public void onReceive(Context context, Intent intent) {

		//проверяем соответствие интента
		if (intent.getAction().equals("my_custom_intent.HIDE_PROPOSAL")) {

				ProposalsListAdapter tmpListAdapter = (ProposalsListAdapter)getListAdapter();

				int position = intent.getIntExtra("position", -1);
				// The position is an adapter position, that is after fixed proposals were moved
				// first; a missing extra (-1), an out-of-range value or a null adapter is ignored.
				if (tmpListAdapter == null || position < 0 || position >= tmpListAdapter.getCount())
					return;

				ProposalsListModel mpl = tmpListAdapter.getItem(position);
				// Only the adapter changes here; the next updateProposalModelsList rebuilds the
				// list from the database.
				tmpListAdapter.remove(mpl);
		}
	}
}
}
