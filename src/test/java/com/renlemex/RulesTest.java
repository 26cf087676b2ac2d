/*
 * Checks the proposals database helper, the proposal filters, the filters manager and the
 * formatting helpers under Robolectric. Before each test, fillDatabase opens the helper and merges
 * rows 1 to 4 of ROWS. merge() turns ROWS entries into the column arrays that
 * insertOnlyNewAndRemoveOldProposals expects. ids() runs a filter and returns the id_api values in
 * cursor order, so every assertion checks both which rows a filter selects and their order. list()
 * builds the expected lists.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;

import com.renlemex.common.App;
import com.renlemex.common.Utils;
import com.renlemex.db.Contract;
import com.renlemex.filters.ProposalsFilter;
import com.renlemex.filters.ProposalsFiltersManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the screens: filter conditions and order, the list's merge, filter titles and storage, formats. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Contract.ProposalsReaderDbHelper db;

    // id, type, currency, rate, amount, region, phone, arrive, by parts, trust
    private static final Object[][] ROWS = {
            { 1, 0, "USD", 41.2, 1000, "r1", "p1", 1, 0, 1 },
            { 2, 1, "USD", 41.6, 500, "r1", "p2", 0, 1, 0 },
            { 3, 0, "EUR", 44.9, 2500, "r2", "p3", 0, 0, 0 },
            { 4, 1, "EUR", 45.4, 300, "r2", "p1", 1, 0, 0 },
            { 5, 0, "USD", 41.0, 700, "r1", "p4", 0, 0, 0 } };

    /** Merges the server's list as it would come with these rows only. */
    private void merge(int... ids) throws Exception {
        // Fourteen parallel arrays, one per column: the n-th element of every array belongs to the
        // same proposal.
        JSONArray[] columns = new JSONArray[14];
        for (int c = 0; c < columns.length; c++) {
            columns[c] = new JSONArray();
        }
        for (int id : ids) {
            // Ids are 1-based, so id 3 reads ROWS[2].
            Object[] row = ROWS[id - 1];
            // Reorders a ROWS entry into the helper's column order: type and currency swap places,
            // city and contact are fixed, and column 10 is always 0. The second value is 1000 ×
            // id, so it grows with the id; the date-order check below expects 4, 3, 1, which
            // follows that order.
            Object[] values = { row[0], 1000L * id, row[2], row[1], row[3], row[4], "City", row[6], "Contact", row[5], 0, row[7], row[8], row[9] };
            for (int c = 0; c < columns.length; c++) {
                columns[c].put(values[c]);
            }
        }
        // The whole server list is passed in one call, so rows missing from ids are removed. After
        // merge(2, 3, 5), rows 1 and 4 are gone.
        db.insertOnlyNewAndRemoveOldProposals(columns[0], columns[1], columns[2], columns[3], columns[4], columns[5], columns[6],
                columns[7], columns[8], columns[9], columns[10], columns[11], columns[12], columns[13]);
    }

    private List<Long> ids(ProposalsFilter filter) {
        List<Long> ids = new ArrayList<Long>();
        // The cursor is read to the end and closed here, so callers only see the ids.
        Cursor cursor = db.selectProposalsByFilter(filter);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("id_api")));
        }
        cursor.close();
        return ids;
    }

    private static List<Long> list(long... ids) {
        List<Long> list = new ArrayList<Long>();
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }

    @Before
    public void fillDatabase() throws Exception {
        // ProposalsReaderDbHelper is an inner class of Contract, so it needs an outer Contract
        // instance.
        db = new Contract().new ProposalsReaderDbHelper(App.getContext());
        // Row 5 is held back so the merge test can add it as a new row.
        merge(1, 2, 3, 4);
    }

    @Test
    public void eachFilterConditionSelectsItsRows() {
        ProposalsFilter f = new ProposalsFilter();
        // An empty filter selects every visible row, in id order.
        assertEquals(list(1, 2, 3, 4), ids(f));
        // The same filter is reused here. Types are 0, 1, 0, 1 for ids 1 to 4, so type 0 keeps 1
        // and 3.
        f.setType(0);
        assertEquals(list(1, 3), ids(f));
        f = new ProposalsFilter();
        f.setCurrency("EUR");
        assertEquals(list(3, 4), ids(f));
        f = new ProposalsFilter();
        // Amounts are 1000, 500, 2500 and 300, so a minimum of 600 keeps 1 and 3, and the maximum
        // below keeps 2 and 4.
        f.setAmountMin(600);
        assertEquals(list(1, 3), ids(f));
        f = new ProposalsFilter();
        f.setAmountMax(600);
        assertEquals(list(2, 4), ids(f));
        f = new ProposalsFilter();
        // Rates are 41.2, 41.6, 44.9 and 45.4, so 44 and above keeps 3 and 4, and 42 and below
        // keeps 1 and 2.
        f.setRateMin(44);
        assertEquals(list(3, 4), ids(f));
        f = new ProposalsFilter();
        f.setRateMax(42);
        assertEquals(list(1, 2), ids(f));
        f = new ProposalsFilter();
        f.setRegion("r2");
        assertEquals(list(3, 4), ids(f));
        f = new ProposalsFilter();
        f.setPhone("p1");
        assertEquals(list(1, 4), ids(f));
        f = new ProposalsFilter();
        f.setArrive(true);
        assertEquals(list(1, 4), ids(f));
        f = new ProposalsFilter();
        // "Proved" matches the trust column (1, 0, 0, 0), so only row 1 qualifies.
        f.setProved(true);
        assertEquals(list(1), ids(f));
    }

    @Test
    public void visibilityNewFlagAndOrderApply() {
        // In this data the argument 2 names the row with id_api 2.
        db.updateProposalSetVisibility(2, false);
        ProposalsFilter hidden = new ProposalsFilter();
        hidden.setVisible(false);
        assertEquals(list(2), ids(hidden));
        // The default filter skips hidden rows: 4 − 1 = 3.
        assertEquals(3, db.selectCountProposalsByFilter(new ProposalsFilter()));

        ProposalsFilter euro = new ProposalsFilter();
        euro.setCurrency("EUR");
        db.updateProposalsByFilter_setNotNew(euro);
        ProposalsFilter all = new ProposalsFilter();
        // Counts ignore hidden rows. Visible rows are 1, 3 and 4, and EUR rows 3 and 4 are no
        // longer new, so one new row is left. Row 2 is still new but hidden.
        all.updateProposalsCounts(db);
        assertEquals(3, all.getCountProposals());
        assertEquals(1, all.getCountNewProposals());

        all.setOrder(ProposalsFilter.ORDER_BY_RATE);
        all.setOrderDir(ProposalsFilter.ORDER_DIRECTION_DESC);
        // The filter keeps its order settings between calls. By rate descending: 45.4 (4), 44.9
        // (3), 41.2 (1).
        assertEquals(list(4, 3, 1), ids(all));
        all.setOrder(ProposalsFilter.ORDER_BY_AMOUNT);
        all.setOrderDir(ProposalsFilter.ORDER_DIRECTION_ASC);
        // Amounts ascending: 300 (4), 1000 (1), 2500 (3).
        assertEquals(list(4, 1, 3), ids(all));
        all.setOrder(ProposalsFilter.ORDER_BY_DATE);
        all.setOrderDir(ProposalsFilter.ORDER_DIRECTION_DESC);
        assertEquals(list(4, 3, 1), ids(all));
    }

    @Test
    public void mergeAddsNewRowsRemovesGoneOnesAndKeepsFlags() throws Exception {
        db.updateProposalSetVisibility(2, false);
        db.updateProposalsByFilter_setNotNew(new ProposalsFilter());
        // Rows 2 and 3 survive the merge with their flags: 2 stays hidden and 3 stays not new. Row
        // 5 arrives new.
        merge(2, 3, 5);
        ProposalsFilter hidden = new ProposalsFilter();
        hidden.setVisible(false);
        assertEquals(list(2), ids(hidden));
        assertEquals(list(3, 5), ids(new ProposalsFilter()));
        ProposalsFilter onlyNew = new ProposalsFilter();
        onlyNew.setOnlyNew(true);
        assertEquals(list(5), ids(onlyNew));

        try {
            // A proposal object with only an id makes the insert throw JSONException. fail()
            // throws an AssertionError, which this catch does not take, so the test fails if
            // nothing is thrown.
            db.insertProposals(new JSONArray("[{\"id\":6}]"));
            fail();
        } catch (JSONException e) {
            // A failed insert must not leave a transaction open on the writable database.
            assertFalse(db.getWritableDatabase().inTransaction());
        }
    }

    @Test
    public void filterTitlesAndStorageRoundTrip() throws Exception {
        ProposalsFiltersManager manager = App.getPFManager();
        // Position 0 is the built-in filter; the filter from newFilter() below joins it as
        // position 1.
        assertEquals("All proposals", manager.getFilterByPosition(0).getTitle());
        ProposalsFilter f = manager.newFilter();
        f.setType(0);
        f.setCurrency("USD");
        f.setRateMin(41);
        f.setRateMax(42);
        f.setAmountMin(100.4);
        f.setArrive(true);
        f.setRegion("r1");
        f.setOrder(ProposalsFilter.ORDER_BY_AMOUNT);
        // Type 0 gives "Buy", and rates print with one decimal. An amount of 100.4 prints as 100.
        // Region and order add nothing to the title, and the title ends with a space.
        assertEquals("Buy USD at 41.0-42.0 from 100 with arrival ", f.getTitle());
        ProposalsFilter g = new ProposalsFilter();
        g.setRateMax(42);
        g.setAmountMax(5000);
        g.setProved(true);
        // With only a maximum rate the title reads "and less"; amountMax reads "to", and proved
        // adds "proved".
        assertEquals("at 42.0 and less to 5000 proved ", g.getTitle());
        g.setRateMin(40);
        // NONE_RATE clears the maximum, so only the minimum is shown, as "and more".
        g.setRateMax(ProposalsFilter.NONE_RATE);
        assertEquals("at 40.0 and more to 5000 proved ", g.getTitle());

        // The filters are stored as a JSON array under "data" in the "FiltersData" preferences,
        // which the lines below edit directly.
        manager.saveLocal();
        ProposalsFiltersManager loaded = new ProposalsFiltersManager();
        assertEquals(2, loaded.getFilters().size());
        assertEquals(f.convertToJSON().toString(), loaded.getFilterByPosition(1).convertToJSON().toString());

        // Filters saved before a key existed still load, and so do the ones after them.
        SharedPreferences prefs = App.getContext().getSharedPreferences("FiltersData", 0);
        JSONArray saved = new JSONArray(prefs.getString("data", ""));
        // Only the first entry loses its key; f's entry follows it.
        saved.getJSONObject(0).remove("proved");
        // commit() writes synchronously, so the manager built next reads the edited text.
        prefs.edit().putString("data", saved.toString()).commit();
        loaded = new ProposalsFiltersManager();
        assertEquals(2, loaded.getFilters().size());
        assertEquals(f.convertToJSON().toString(), loaded.getFilterByPosition(1).convertToJSON().toString());
    }

    @Test
    public void formatsOfPhonesNumbersAndIntervals() {
        // Twelve digits are grouped as country 380, operator 67, then 123-4501.
        assertEquals("+380 (67) 123-4501", Utils.formatPhone("380671234501"));
        // Input too short to group comes back unchanged.
        assertEquals("38067", Utils.formatPhone("38067"));
        assertEquals("1 234 567", Utils.formatAmount(1234567));
        assertEquals("$", Utils.getCurrencySymbol("USD"));
        // A code with no symbol comes back as the code itself.
        assertEquals("CHF", Utils.getCurrencySymbol("CHF"));
        Resources res = App.getContext().getResources();
        assertEquals("Disabled", Utils.getUpdateIntervalString(res, 0));
        // One minute takes the singular; 180 minutes is shown as 3 hours.
        assertEquals("Every 1 minute", Utils.getUpdateIntervalString(res, 1));
        assertEquals("Every 15 minutes", Utils.getUpdateIntervalString(res, 15));
        assertEquals("Every 3 hours", Utils.getUpdateIntervalString(res, 180));
        // Only the array's length is compared, six entries; the values themselves are not checked.
        assertEquals(Arrays.asList(0, 5, 15, 30, 60, 180).size(), res.getIntArray(R.array.settings_autoupdate_interval_minutes).length);
    }
}
