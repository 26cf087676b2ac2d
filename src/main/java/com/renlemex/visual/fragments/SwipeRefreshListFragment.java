/*
 * Wraps the view that ListFragment builds in a SwipeRefreshLayout created in onCreateView, and
 * returns the wrapper as the fragment's view. Callers reach the refresh listener and the spinner
 * state through three delegating methods. Those methods need onCreateView to have run first.
 */
package com.renlemex.visual.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ListFragment whose list sits in a SwipeRefreshLayout.
 */
public class SwipeRefreshListFragment extends ListFragment {

	/**
	 * Null until onCreateView runs, so calling setOnRefreshListener, isRefreshing or setRefreshing
	 * before then throws NullPointerException.
	 */
	protected SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);
		mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
		// The list view is the layout's only child and fills it; SwipeRefreshLayout uses its child
		// as the target of the pull gesture.
		mSwipeRefreshLayout.addView(listFragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mSwipeRefreshLayout;
	}

	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		mSwipeRefreshLayout.setOnRefreshListener(listener);
	}

	public boolean isRefreshing() {
		return mSwipeRefreshLayout.isRefreshing();
	}

	public void setRefreshing(boolean refreshing) {
		mSwipeRefreshLayout.setRefreshing(refreshing);
	}
}
