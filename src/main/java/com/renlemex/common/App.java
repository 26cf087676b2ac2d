/*
 * Keeps process-wide singletons: onCreate stores the application as a static Context, builds the
 * filters and directories managers, then starts a full directories refresh. The static getters
 * return null until onCreate has run.
 */
package com.renlemex.common;

import android.app.Application;
import android.content.Context;

import com.renlemex.directory.DirectoriesManager;
import com.renlemex.filters.ProposalsFiltersManager;

public class App extends Application {

    private static Context mContext;
    private static ProposalsFiltersManager _pFManager = null;
    private static DirectoriesManager _dManager = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        _pFManager = new ProposalsFiltersManager();
        _dManager  = new DirectoriesManager();
        // Runs last, so mContext and both managers are already set for anything updateAll reaches.
        getDManager().updateAll(null);
    }

    public static Context getContext() {
        return mContext;
    }
    
	public static ProposalsFiltersManager getPFManager() {
		return _pFManager;
	}
	
	public static DirectoriesManager getDManager() {
		return _dManager;
	}
}
