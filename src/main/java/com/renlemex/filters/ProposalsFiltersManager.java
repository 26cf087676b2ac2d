/*
 * Keeps the user's list of ProposalsFilter objects plus one separate buffer filter used for
 * staging edits, and persists the list as a JSON array in private shared preferences. Filters are
 * always found by object identity, not by equal content. A caller edits the buffer and then
 * commits it into a listed filter with saveBufferFilterToFilter, or drops it with
 * clearBufferFilter. Changes to the list reach storage only when saveLocal is called.
 */
package com.renlemex.filters;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlemex.common.App;
import com.renlemex.db.Contract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProposalsFiltersManager {
    private ArrayList<ProposalsFilter> _filters = new ArrayList<ProposalsFilter>();
    private ProposalsFilter _bufferFilter = null;

    /**
     * Loads the saved list and then, if nothing was loaded, adds one default filter, so the list
     * is never empty right after construction. removeFilter can still empty it later.
     */
    public ProposalsFiltersManager() {
        _bufferFilter = new ProposalsFilter();
        loadLocal();
        if (_filters.size() == 0) {
            ProposalsFilter f = new ProposalsFilter();
            _filters.add(f);
        }
    }

    public ArrayList<ProposalsFilter> getFilters() {
        return _filters;
    }

    /**
     * Compares with ==, so an equal but distinct filter is not removed. Returns true if at least
     * one matching reference was taken out.
     */
    public boolean removeFilter(ProposalsFilter f) {
        boolean result = false;

        for (int i = 0; i < _filters.size(); i++) {
            if (_filters.get(i) == f) {
                _filters.remove(i);
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns -1 when this exact instance is not in the list.
     */
    public int getFilterPosition(ProposalsFilter flt) {
        for (int i = 0; i < _filters.size(); i++) {
            ProposalsFilter f = _filters.get(i);
            if (f == flt) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null rather than throwing for an index outside 0..size-1.
     */
    public ProposalsFilter getFilterByPosition(int position) {
        if (position >= 0 && position < _filters.size()) {
            return _filters.get(position);
        } else {
            return null;
        }
    }

    /**
     * The new filter holds all default values and is added at the end of the list. It is not saved
     * until saveLocal runs.
     */
    public ProposalsFilter newFilter() {
        ProposalsFilter f = new ProposalsFilter();
        _filters.add(f);
        return f;
    }

    public ProposalsFilter getBufferFilter() {
        return _bufferFilter;
    }

    /**
     * Copies the buffer's values into the listed instance instead of replacing it, so positions
     * and references to that filter stay valid. The buffer is then replaced with a fresh filter.
     * If safeFilter is not in the list, nothing changes and the buffer keeps its edits.
     */
    public void saveBufferFilterToFilter(ProposalsFilter safeFilter) {
        for (int i = 0; i < _filters.size(); i++) {
            if (_filters.get(i) == safeFilter) {
                _filters.get(i).copy(_bufferFilter);
                _bufferFilter = new ProposalsFilter();
                break;
            }
        }
    }

    public void clearBufferFilter() {
        _bufferFilter = new ProposalsFilter();
    }

    /**
     * Runs two database counts for each filter, one for all matching proposals and one for only
     * new ones.
     */
    public void updateFiltersProposalsCounts(Contract.ProposalsReaderDbHelper dbHelper) {
        for (int i = 0; i < getFilters().size(); i++) {
            ProposalsFilter f = getFilters().get(i);
            f.updateProposalsCounts(dbHelper);
        }
    }

    /**
     * Writes the filters as a JSON array in list order under key "data" of the "FiltersData"
     * preferences. apply() commits asynchronously, so the write may not be finished when this
     * method returns.
     */
    public void saveLocal() {
        JSONArray arr = new JSONArray();

        for (int i = 0; i < getFilters().size(); i++) {
            try {
                JSONObject o = getFilterByPosition(i).convertToJSON();
                arr.put(i, o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String str = arr.toString();

        SharedPreferences settings = App.getContext().getSharedPreferences("FiltersData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("data", str);
        editor.apply();
    }

    /**
     * Replaces the in-memory list with the stored array. The default "[]" means a first run loads
     * nothing.
     */
    private void loadLocal() {
        _filters.clear();

        SharedPreferences settings = App.getContext().getSharedPreferences("FiltersData", Context.MODE_PRIVATE);
        String str = settings.getString("data", "[]");

        try {
            JSONArray ja = new JSONArray(str);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = (JSONObject)ja.get(i);
                ProposalsFilter f = new ProposalsFilter();
                try {
                    // A filter whose fields fail to parse is still added, holding whatever values
                    // were read before the failure.
                    f.setFromJSON(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                _filters.add(f);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
