/*
 * Feeds each of the four directories a section shaped like the server's, saves each with
 * saveLocal(), and then builds a new DirectoriesManager that loads them back from storage. The
 * checks cover the order the loaded lists are sorted into, the nested values read from each
 * section, and what lookups return for missing entries.
 */
package com.renlemex.directory;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.renlemex.common.App;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The directories' update from the server's sections, their saving and their loading. */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest {

    @Test
    public void updatedDirectoriesKeepTheirOrderAndComeBackFromStorage() throws Exception {
        DirectoriesManager manager = App.getDManager();
        // The keys arrive in a scrambled order. The loaded list below comes out in a fixed order
        // regardless of the input order.
        manager.getCurrenciesDirectory().update(new JSONObject("{\"GBP\":\"Pound\",\"RUB\":\"Rouble\",\"CHF\":\"Franc\",\"USD\":\"Dollar\",\"EUR\":\"Euro\"}"));
        manager.getLocationsDirectory().update(new JSONArray("[{\"id\":\"r2\",\"title\":\"Odesa region\",\"cities\":[]},"
                + "{\"id\":\"r1\",\"title\":\"Kyiv region\",\"cities\":[{\"id\":\"c2\",\"title\":\"Kyiv\"},{\"id\":\"c1\",\"title\":\"Brovary\"}]}]"));
        manager.getProposalFormDirectory().update(new JSONObject("{\"rate\":{\"minusPercent\":5,\"plusPercent\":7,\"values\":{\"EUR\":45.5}},"
                + "\"contact\":{\"min\":3,\"max\":40},\"amount\":{\"min\":10,\"max\":900}}"));
        manager.getSmsProposalRemoveDirectory().update(new JSONObject("{\"serviceNumber\":\"380501112233\",\"prefix\":\"DEL \"}"));
        manager.getCurrenciesDirectory().saveLocal();
        manager.getLocationsDirectory().saveLocal();
        manager.getProposalFormDirectory().saveLocal();
        manager.getSmsProposalRemoveDirectory().saveLocal();

        DirectoriesManager loaded = new DirectoriesManager();
        assertEquals(Arrays.asList("USD", "EUR", "RUB", "CHF", "GBP"), loaded.getCurrenciesDirectory().getCurrenciesForSpinner());
        LocationsDirectory locations = loaded.getLocationsDirectory();
        // Regions are sorted by title, so Kyiv comes before Odesa, although Odesa was given first.
        assertEquals(Arrays.asList("Kyiv region", "Odesa region"), locations.getRegionsForSpinner());
        Pair<ArrayList<String>, ArrayList<String>> kyiv = locations.getCitiesForSpinner(0);
        // Cities are sorted by title, and their ids follow the same order: Brovary is c1, Kyiv is
        // c2.
        assertEquals(Arrays.asList("Brovary", "Kyiv"), kyiv.first);
        assertEquals(Arrays.asList("c1", "c2"), kyiv.second);
        assertEquals(0, locations.getCitiesForSpinner(1).first.size());
        // Index 2 is past the last region and gives empty lists rather than an exception.
        assertEquals(0, locations.getCitiesForSpinner(2).second.size());
        ProposalFormDirectory form = loaded.getProposalFormDirectory();
        assertEquals(5f, form.getRatePercentMinus(), 0);
        assertEquals(7f, form.getRatePercentPlus(), 0);
        assertEquals(Double.valueOf(45.5), form.getCurrenciesRates().get("EUR"));
        // A currency missing from the rate values gives null rather than a default rate.
        assertEquals(null, form.getCurrenciesRates().get("USD"));
        assertEquals(40, form.getContactLengthMax());
        // The minimum amount is read from the nested amount section, which has min 10.
        assertEquals(10, form.getAmountMin());
        assertEquals("DEL ", loaded.getSmsProposalRemoveDirectory().getPrefix());
    }
}
