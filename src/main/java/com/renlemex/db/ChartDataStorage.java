/*
 * Holds the most recent chart JSON in one process-wide instance: a caller stores a JSONObject with
 * setLastJsonData, and any later caller gets the same reference back from getLastJsonData, which
 * returns null until the first set.
 */
package com.renlemex.db;

import org.json.JSONObject;

public class ChartDataStorage {

    // Singleton initialization
    private static class InstanceHolder {
        /**
         * Built the first time getInstance touches the holder class, so the instance exists only
         * once it is first asked for.
         */
        final static ChartDataStorage INSTANCE = new ChartDataStorage();
    }
    public static ChartDataStorage getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // Latest chart data as JSON
    private JSONObject mLastJsonData;

    // Constructor is private to disallow explicit instantiation
    private ChartDataStorage() {
    }

    //////////////////////////////////////////////////////////////////////////
    // Object public methods
    //////////////////////////////////////////////////////////////////////////

    public JSONObject getLastJsonData() {
        return mLastJsonData;
    }

    public void setLastJsonData(JSONObject lastJsonData) {
        mLastJsonData = lastJsonData;
    }
}
