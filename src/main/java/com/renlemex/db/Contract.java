/*
 * Stores proposals received as JSON in a local SQLite table and reads them back through filter
 * objects. ProposalEntry's column names feed both the CREATE statement and
 * ProposalsReaderDbHelper, which opens the database, rebuilds the table whenever the stored
 * version differs, and does all reads and writes. Syncing goes through
 * insertOnlyNewAndRemoveOldProposals, which compares incoming ids with stored ones and then calls
 * deleteProposalsById and insertProposals. Selecting, counting and the "not new" update all share
 * one WHERE builder driven by a ProposalsFilter, so one filter selects, counts and updates the
 * same rows.
 */
package com.renlemex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.renlemex.filters.ProposalsFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Contract {
    /**
     * _ID is the table's own row key and is assigned by SQLite, because the inserts never supply
     * it. id_api carries the API's id and has no UNIQUE constraint, so only
     * insertOnlyNewAndRemoveOldProposals keeps it from repeating. New rows start as new and
     * visible (1), with the three attribute flags at 0.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ProposalEntry.TNAME + " (" +
                    ProposalEntry._ID + " INTEGER PRIMARY KEY," +
                    ProposalEntry.CNAME_ID_API + " INT," +
                    ProposalEntry.CNAME_DATE + " INT," +
                    ProposalEntry.CNAME_CURRENCY + " TEXT," +
                    ProposalEntry.CNAME_TYPE + " INT," +
                    ProposalEntry.CNAME_RATE + " DOUBLE," +
                    ProposalEntry.CNAME_AMOUNT + " DOUBLE," +
                    ProposalEntry.CNAME_CITY + " TEXT," +
                    ProposalEntry.CNAME_PHONE + " TEXT," +
                    ProposalEntry.CNAME_COMMENT + " TEXT," +
                    ProposalEntry.CNAME_PRIORITY + " INT," +
                    ProposalEntry.CNAME_ID_REGION + " TEXT," +
                    ProposalEntry.CNAME_NEW + " INT DEFAULT 1," +
                    ProposalEntry.CNAME_VISIBLE + " INT DEFAULT 1," +
                    ProposalEntry.CNAME_ARRIVE + " INT DEFAULT 0," +
                    ProposalEntry.CNAME_PARTS + " INT DEFAULT 0," +
                    ProposalEntry.CNAME_TRUST + " INT DEFAULT 0" +
                    " )";

    /**
     * Used only by onUpgrade, which drops the table together with all of its rows.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ProposalEntry.TNAME;

    /**
     * The column and table names used by every statement in ProposalsReaderDbHelper; _ID comes
     * from BaseColumns.
     */
    public static abstract class ProposalEntry implements BaseColumns {
        // Named constants
        public static final int PROPOSAL_TYPE_ALL = -1;
        /**
         * 0 and 1 are the values stored in ptype. PROPOSAL_TYPE_ALL (-1) is a filter value that
         * makes _get_WHERE_dataForFilter skip the type condition.
         */
        public static final int PROPOSAL_TYPE_BID = 0;
        public static final int PROPOSAL_TYPE_ASK = 1;

        // Const values
        public static final int PROPOSAL_PRIORITY_FREE   = 0;
        /**
         * Values held in the priority column, which insertProposals copies unchanged from each
         * JSON object's "priority".
         */
        public static final int PROPOSAL_PRIORITY_MARKED = 1;
        public static final int PROPOSAL_PRIORITY_FIXED  = 2;

        // Table name
        public static final String TNAME = "proposals";

        // Columns names
        public static final String CNAME_ID_API     = "id_api";
        public static final String CNAME_DATE       = "ptime";
        public static final String CNAME_CURRENCY   = "currency";
        public static final String CNAME_TYPE       = "ptype";
        public static final String CNAME_RATE       = "rate";
        public static final String CNAME_AMOUNT     = "amount";
        public static final String CNAME_CITY       = "city";
        public static final String CNAME_PHONE      = "phone";
        public static final String CNAME_COMMENT    = "comment";
        public static final String CNAME_PRIORITY   = "priority";
        public static final String CNAME_ID_REGION  = "id_region";
        public static final String CNAME_NEW        = "new";
        public static final String CNAME_VISIBLE    = "visible";
        /**
         * The three attribute column names match the JSON keys that insertProposals reads for
         * them.
         */
        public static final String CNAME_ARRIVE     = "attrArrive";
        public static final String CNAME_PARTS      = "attrByPart";
        public static final String CNAME_TRUST      = "attrTrust";
    }

    /**
     * This is a non-static inner class, so creating one needs a Contract instance.
     * SQLiteOpenHelper calls onCreate when the database file has no table yet, and calls onUpgrade
     * or onDowngrade when the stored version differs from DATABASE_VERSION.
     */
    public class ProposalsReaderDbHelper extends SQLiteOpenHelper {
        // If you change the database schema, you must increment the database version.
        public static final int DATABASE_VERSION = 3;
        public static final String DATABASE_NAME = "ProposalsDB.db";

        public ProposalsReaderDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        //////////////////////////////////////////////////////////////////////////
        // Overridden methods
        //////////////////////////////////////////////////////////////////////////

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        /**
         * Any version change drops every stored proposal, including its new and visible flags, and
         * leaves an empty table to be filled again by inserts.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Discard the stored data and recreate the table
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }

        /**
         * Delegating here makes a lower DATABASE_VERSION rebuild the table the same way instead of
         * falling back to SQLiteOpenHelper's default, which throws on downgrade.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        //////////////////////////////////////////////////////////////////////////
        // Object public methods
        //////////////////////////////////////////////////////////////////////////

        public void insertProposals(JSONArray jarray) throws JSONException {
            // Each element of jarray must be a JSONObject with the keys id, time, currency, type,
            // rate, amount, city, phone, contact, priority, region, attrArrive, attrByPart and
            // attrTrust. A missing key throws JSONException, and a non-object element throws
            // ClassCastException.
            SQLiteDatabase db = this.getWritableDatabase();

            // new and visible are left out of the column list, so every inserted row takes their
            // default of 1. The fourteen placeholders bind to the fourteen listed columns in
            // order.
            String sql = "INSERT INTO " + ProposalEntry.TNAME
                    + " ("
                    + ProposalEntry.CNAME_ID_API + ","
                    + ProposalEntry.CNAME_DATE + ","
                    + ProposalEntry.CNAME_CURRENCY + ","
                    + ProposalEntry.CNAME_TYPE + ","
                    + ProposalEntry.CNAME_RATE + ","
                    + ProposalEntry.CNAME_AMOUNT + ","
                    + ProposalEntry.CNAME_CITY + ","
                    + ProposalEntry.CNAME_PHONE + ","
                    + ProposalEntry.CNAME_COMMENT + ","
                    + ProposalEntry.CNAME_PRIORITY + ","
                    + ProposalEntry.CNAME_ID_REGION + ","

                    + ProposalEntry.CNAME_ARRIVE + ","
                    + ProposalEntry.CNAME_PARTS + ","
                    + ProposalEntry.CNAME_TRUST

                    + ") VALUES"
                    + " (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

            // One compiled statement is reused for every row, which avoids parsing the SQL again
            // for each proposal.
            SQLiteStatement statement = db.compileStatement(sql);

            // All rows of one call commit together. If any row throws, setTransactionSuccessful is
            // never reached, and endTransaction in the finally block rolls back every row already
            // written in this call.
            db.beginTransaction();

            try {
                for (int i = 0; i < jarray.length(); ++i) {
                    JSONObject jobj = (JSONObject)jarray.get(i);

                    // Clears the previous row's values before the next row's values are bound.
                    statement.clearBindings();
                    statement.bindLong(1, jobj.getInt("id"));
                    // The API time is in seconds and is stored in milliseconds. For example,
                    // 1500000000 is stored as 1500000000000, because wrapping the product in a
                    // Date and calling getTime returns the same number.
                    statement.bindLong(2, ((new Date(jobj.getLong("time") * 1000)).getTime()));
                    statement.bindString(3, jobj.getString("currency"));
                    statement.bindLong(4, jobj.getInt("type"));
                    statement.bindDouble(5, jobj.getDouble("rate"));
                    statement.bindDouble(6, jobj.getDouble("amount"));
                    statement.bindString(7, jobj.getString("city"));
                    statement.bindString(8, jobj.getString("phone"));
                    // The JSON "contact" value is stored in the comment column.
                    statement.bindString(9, jobj.getString("contact"));
                    statement.bindLong(10, jobj.getInt("priority"));
                    statement.bindString(11, jobj.getString("region"));

                    statement.bindLong(12, jobj.getInt("attrArrive"));
                    statement.bindLong(13, jobj.getInt("attrByPart"));
                    statement.bindLong(14, jobj.getInt("attrTrust"));

                    statement.execute();
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // The statement is closed after the transaction ends, whether or not the
                // transaction succeeded.
                statement.close();
            }
        }

        /**
         * Joins the ids into a SQL IN list. For example, {5, 9} gives "DELETE FROM proposals WHERE
         * id_api IN (5, 9);", with the ids in set iteration order.
         * insertOnlyNewAndRemoveOldProposals calls this only with a non-empty set.
         */
        public void deleteProposalsById(Set<Long> ids_api) {
            SQLiteDatabase db = this.getWritableDatabase();

            String in_str = TextUtils.join(", ", ids_api);
            String sql = String.format("DELETE FROM %s WHERE %s IN (%s);",
                    ProposalEntry.TNAME, ProposalEntry.CNAME_ID_API, in_str);

            db.execSQL(sql);
        }

        // Inserts the proposals that are not stored yet and deletes stored ones
        // that are missing from the given arrays.
        public void insertOnlyNewAndRemoveOldProposals(
                JSONArray a_id, JSONArray a_time, JSONArray a_currency,
                JSONArray a_type, JSONArray a_rate, JSONArray a_amount,
                JSONArray a_city, JSONArray a_phone, JSONArray a_contact,
                JSONArray a_region, JSONArray a_priority,
                JSONArray a_arrive, JSONArray a_byparts, JSONArray a_trust
            ) throws JSONException {

            // The fourteen arrays are parallel: index i in each one belongs to the same proposal.
            // Every array needs at least a_id.length() entries, or its getter throws JSONException
            // before anything is written.
            SQLiteDatabase db = this.getWritableDatabase();

            JSONArray jarray = new JSONArray();

            // Used as a set of stored id_api values; only the keys matter and every value is true.
            Map<Long, Boolean> dbIdApp = new HashMap<>();
            String[] projection = { ProposalEntry.CNAME_ID_API };

            Cursor cursor = db.query(
                    /* String */        ProposalEntry.TNAME, /* table name */
                    /* String[] */      projection, /* columns to return */
                    /* String */        null, /* columns for the WHERE clause */
                    /* String[] */      null, /* values for the WHERE clause */
                    /* String */        null, /* Don't group the rows */
                    /* String */        null, /* Don't filter by row groups */
                    /* String */        null  /* The sort order */
            );

            // On an empty table, moveToFirst fails and isAfterLast is already true, so no ids are
            // collected.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                dbIdApp.put(cursor.getLong(cursor.getColumnIndex(ProposalEntry.CNAME_ID_API)), true);
                cursor.moveToNext();
            }
            cursor.close();

            // Example: stored ids {1, 2, 3} and incoming ids [2, 3, 4]. Ids 2 and 3 are struck
            // from the map, 4 is queued for insert, and 1 is left in the map, so it is deleted.
            for (int i = 0; i < a_id.length(); i++) {
                long appId = a_id.getLong(i);
                if (dbIdApp.containsKey(appId)) {
                    // Removing a matched id means that only stored ids absent from the incoming
                    // list are left for deletion. The map is not updated when an id is queued, so
                    // an unstored id that appears twice in a_id is queued twice.
                    dbIdApp.remove(appId);
                } else {
                    JSONObject p = new JSONObject();

                    // These keys are the ones insertProposals reads. The longs put here for id,
                    // type and priority are read back there with getInt.
                    p.put("id",         a_id.getLong(i));
                    p.put("time",       a_time.getLong(i));
                    p.put("currency",   a_currency.getString(i));
                    p.put("type",       a_type.getLong(i));
                    p.put("rate",       a_rate.getDouble(i));
                    p.put("amount",     a_amount.getDouble(i));
                    p.put("city",       a_city.getString(i));
                    p.put("phone",      a_phone.getString(i));
                    p.put("contact",    a_contact.getString(i));
                    p.put("region",     a_region.getString(i));
                    p.put("priority",   a_priority.getLong(i));

                    p.put("attrArrive", a_arrive.getLong(i));
                    p.put("attrByPart", a_byparts.getLong(i));
                    p.put("attrTrust",  a_trust.getLong(i));

                    jarray.put(p);
                }
            }

            // Stale rows are deleted first, outside any transaction. The new rows are then
            // inserted in insertProposals' own transaction, so an insert failure does not restore
            // the deleted rows.
            if (dbIdApp.size() > 0) {
                deleteProposalsById(dbIdApp.keySet());
            }

            if (jarray.length() > 0) {
                insertProposals(jarray);
            }

        }

        /**
         * Builds AND-joined conditions with ? placeholders and a list of arguments in the same
         * order, so the nth ? takes the nth argument. A null filter gives an empty clause and an
         * empty array. Any non-null filter always adds the visible condition, so its clause is
         * never empty.
         */
        private Pair<String, String[]> _get_WHERE_dataForFilter(ProposalsFilter filter) {
            String whereClause = "";
            ArrayList<String> whereArgs = new ArrayList<>();

            if (filter != null) {
                // Example: a filter with type BID, currency "USD", visible true and no other
                // limits gives "ptype = ? AND currency = ? AND visible = ?" with arguments ["0",
                // "USD", "1"].
                if (filter.getType() != ProposalEntry.PROPOSAL_TYPE_ALL) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_TYPE + " = ?";
                    whereArgs.add(String.valueOf(filter.getType()));
                }

                // An empty currency, region or phone means "any" and adds no condition.
                if (!filter.getCurrency().equals("")) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_CURRENCY + " = ?";
                    whereArgs.add(filter.getCurrency());
                }

                // NONE_AMOUNT and NONE_RATE mark an absent bound. Setting both min and max of one
                // field gives an inclusive range, such as amount >= 100 AND amount <= 500.
                if (filter.getAmountMin() != ProposalsFilter.NONE_AMOUNT) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_AMOUNT + " >= ?";
                    whereArgs.add(String.valueOf(filter.getAmountMin()));
                }

                if (filter.getAmountMax() != ProposalsFilter.NONE_AMOUNT) {
                    if (!whereClause.equals("")) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_AMOUNT + " <= ?";
                    whereArgs.add(String.valueOf(filter.getAmountMax()));
                }

                if (filter.getRateMin() != ProposalsFilter.NONE_RATE) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_RATE + " >= ?";
                    whereArgs.add(String.valueOf(filter.getRateMin()));
                }

                if (filter.getRateMax() != ProposalsFilter.NONE_RATE) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_RATE + " <= ?";
                    whereArgs.add(String.valueOf(filter.getRateMax()));
                }

                if (!filter.getRegion().equals("")) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_ID_REGION + " = ?";
                    whereArgs.add(filter.getRegion());
                }

                // onlyNew restricts rows to new = 1 when set. When unset it adds nothing, so new
                // and seen rows both match.
                if (filter.getOnlyNew()) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_NEW + " = ?";
                    whereArgs.add("1");
                }

                if (!filter.getPhone().equals("")) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_PHONE + " = ?";
                    whereArgs.add(String.valueOf(filter.getPhone()));
                }

                // Added for every non-null filter: getVisible() false selects only hidden rows
                // (visible = 0), not all rows.
                if (!whereClause.isEmpty()) whereClause += " AND ";
                whereClause += ProposalEntry.CNAME_VISIBLE + " = ?";
                whereArgs.add(String.valueOf(filter.getVisible() ? 1 : 0));

                // The arrive and proved flags only ever narrow the result to rows with the
                // attribute set to 1; false adds no condition.
                if (filter.getArrive()) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_ARRIVE + " = ?";
                    whereArgs.add("1");
                }

                if (filter.getProved()) {
                    if (!whereClause.isEmpty()) whereClause += " AND ";
                    whereClause += ProposalEntry.CNAME_TRUST + " = ?";
                    whereArgs.add("1");
                }
            }

            // The array is sized to the list, so toArray fills it and returns it rather than
            // allocating another.
            String arr[] = new String[whereArgs.size()];
            String[] whereArgsArray = whereArgs.toArray(arr);

            return Pair.create(whereClause, whereArgsArray);
        }

        /**
         * Maps the filter's order constant to a column and appends the direction. For example,
         * ORDER_BY_RATE with ORDER_DIRECTION_ASC gives "rate ASC", and any direction other than
         * ASC gives DESC. NONE_ORDER returns an empty string, which callers treat as "no sort".
         */
        private String _get_ORDER_dataForFilter(ProposalsFilter filter) {
            String res = "";

            if (filter.getOrder() != ProposalsFilter.NONE_ORDER) {
                switch (filter.getOrder()) {
                    case ProposalsFilter.ORDER_BY_DATE:
                        res = ProposalEntry.CNAME_DATE;
                        break;
                    case ProposalsFilter.ORDER_BY_RATE:
                        res = ProposalEntry.CNAME_RATE;
                        break;
                    case ProposalsFilter.ORDER_BY_AMOUNT:
                        res = ProposalEntry.CNAME_AMOUNT;
                        break;
                }

                res += " " + ((filter.getOrderDir() == ProposalsFilter.ORDER_DIRECTION_ASC) ? "ASC" : "DESC");
            }
            return res;
        }

        /**
         * Returns an open cursor that the caller must close. Its columns follow the projection
         * order below (id_api first, attrTrust last), and _ID is not included.
         */
        public Cursor selectProposalsByFilter(ProposalsFilter filter) {
            SQLiteDatabase db = this.getReadableDatabase();

            String[] projection = {
                ProposalEntry.CNAME_ID_API,
                ProposalEntry.CNAME_DATE,
                ProposalEntry.CNAME_TYPE,
                ProposalEntry.CNAME_PRIORITY,
                ProposalEntry.CNAME_AMOUNT,
                ProposalEntry.CNAME_CURRENCY,
                ProposalEntry.CNAME_RATE,
                ProposalEntry.CNAME_CITY,
                ProposalEntry.CNAME_PHONE,
                ProposalEntry.CNAME_COMMENT,
                ProposalEntry.CNAME_NEW,
                ProposalEntry.CNAME_VISIBLE,
                ProposalEntry.CNAME_ARRIVE,
                ProposalEntry.CNAME_PARTS,
                ProposalEntry.CNAME_TRUST
            };

            Pair<String, String[]> whereData = _get_WHERE_dataForFilter(filter);

            String orderData = _get_ORDER_dataForFilter(filter);

            // Empty WHERE and ORDER strings become null so the query leaves those clauses out. A
            // null filter therefore returns every row in storage order.
            Cursor cursor = db.query(
                ProposalEntry.TNAME, /* String: table name */
                projection, /* String[]: columns to return */
                whereData.first.equals("") ? null :  whereData.first, /* String: columns for the WHERE clause */
                whereData.second.length == 0 ? null : whereData.second, /* String[]: values for the WHERE clause */
                null, /* String: don't group the rows */
                null, /* String: don't filter by row groups */
                orderData.equals("") ? null : orderData /* String: sort order */
            );

            return cursor;
        }

        /**
         * Uses the same WHERE data as selectProposalsByFilter, so the count equals that cursor's
         * row count for the same filter, without reading the rows.
         */
        public long selectCountProposalsByFilter(ProposalsFilter filter) {
            Pair<String, String[]> whereData = _get_WHERE_dataForFilter(filter);
            SQLiteDatabase db = this.getReadableDatabase();
            return DatabaseUtils.queryNumEntries(
                db, /* SQLiteDatabase */
                ProposalEntry.TNAME, /* String: table name */
                whereData.first.equals("") ? null : whereData.first, /* String: columns for the WHERE clause */
                whereData.second.length == 0 ? null : whereData.second /* String[]: values for the WHERE clause */
            );
        }

        /**
         * Sets new = 0 on every row the filter matches, which are the same rows
         * selectProposalsByFilter would return for it.
         */
        public void updateProposalsByFilter_setNotNew(ProposalsFilter filter) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cvalues = new ContentValues();
            cvalues.put(ProposalEntry.CNAME_NEW, "0");

            Pair<String, String[]> whereData = _get_WHERE_dataForFilter(filter);

            db.update(
                    ProposalEntry.TNAME, /* String: table name */
                    cvalues, /* ContentValues: new column values */
                    whereData.first, /* String: columns for the WHERE clause */
                    whereData.second /* String[]: values for the WHERE clause */
            );
        }

        /**
         * Writes 1 or 0 to visible on every row with this id_api. Nothing changes when no row has
         * that id.
         */
        public void updateProposalSetVisibility(long id_api, boolean visible) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cvalues = new ContentValues();
            cvalues.put(ProposalEntry.CNAME_VISIBLE, visible ? "1" : "0");

            String whereClause = ProposalEntry.CNAME_ID_API+" = ?";
            String[] whereValues = { String.valueOf(id_api) };
            db.update(ProposalEntry.TNAME, cvalues, whereClause, whereValues);
        }

    }
}
