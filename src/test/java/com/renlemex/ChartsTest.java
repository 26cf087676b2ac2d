/*
 * Opens the Charts entry against the test server. It checks the line chart's data sets, the pie
 * chart's entries and the legend texts built from them. It then stops the server, pulls down to
 * refresh, and expects a toast that contains the word refused. The finally block starts a new
 * server, so the class's stopServer still has one to stop.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineData;
import com.renlemex.visual.MainActivity;
import com.renlemex.visual.fragments.ChartsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Charts of the stand-in's data for USD. */
public class ChartsTest extends AppTestBase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void chartsShowTheLoadedDataAndAFailureShowsTheMessage() throws Exception {
        MainActivity activity = startMainActivity();
        openDrawerItem(activity, activity.getMenuItemPosition(MainActivity.MENU_ITEM__CHARTS));
        assertTrue(activity.getCurrentFragment() instanceof ChartsFragment);
        View view = activity.getCurrentFragment().getView();

        LineData line = ((LineChart) view.findViewById(R.id.chart_line)).getData();
        assertEquals(3, line.getDataSets().size());
        assertEquals(2, line.getDataSets().get(0).getEntries().size());
        // Compared with a tolerance of 0.0001 because the entry stores a float.
        assertEquals(41.3f, line.getDataSets().get(0).getEntries().get(1).getVal(), 0.0001);
        assertEquals("41.3", text(view, R.id.legend_line_bid_text));
        assertEquals("41.6", text(view, R.id.legend_line_ask_text));
        assertEquals(2f, ((PieChart) view.findViewById(R.id.chart_count_pie)).getData().getDataSet().getEntries().get(1).getVal(), 0);
        // Two bid proposals and one ask proposal give 2/3 = 66,67% and 1/3 = 33,33%. The legend
        // uses a comma as the decimal separator and changes the noun between singular and plural.
        assertEquals("66,67% (2 proposals)", text(view, R.id.legend_count_bid_text));
        assertEquals("33,33% (1 proposal)", text(view, R.id.legend_count_ask_text));
        // A no-break space groups the thousands, as in 3 500. At 87,50% that bid volume implies
        // 4000 in all.
        assertEquals("87,50% (3\u00a0500)", text(view, R.id.legend_volume_bid_text));
        assertEquals("Rates of USD", text(view, R.id.infographics_parity_label));
        assertTrue(text(view, R.id.data_actuality).startsWith("Data as of "));

        server.stop();
        try {
            pullDown(view);
            runTasks();
            // With the server stopped the refresh fails, and the toast carries the connection
            // error.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        } finally {
            // Reassigns the shared static, so later tests and stopServer use the new instance.
            server = standin.ServerStandIn.start();
        }
    }
}
