/*
 * Names the widgets table and its columns for WidgetDbHelper's CREATE statement, queries and
 * inserts; _ID, inherited from BaseColumns, holds the widget id. The type notes beside the columns
 * describe the values, while WidgetDbHelper declares every column as text.
 */
package com.renlemex.db;

import android.provider.BaseColumns;

public final class WidgetDbContract {

    public static abstract class WidgetTable implements BaseColumns {
        // Table name
        public static final String TABLE = "widgets";

        // Columns names
        public static final String CURRENCY  = "currency";   // string
        public static final String DATE      = "date";       // string
        public static final String TIME      = "time";       // string
        public static final String BID_VALUE = "bid_value";  // float
        public static final String ASK_VALUE = "ask_value";  // float
        public static final String PAR_VALUE = "par_value";  // float
        public static final String BID_CHANGE = "bid_change";
        public static final String ASK_CHANGE = "ask_change";
        public static final String PAR_CHANGE = "par_change";
        public static final String BID_VOLUME = "bid_volume";   // int
        public static final String ASK_VOLUME = "ask_volume";   // int
    }

}
