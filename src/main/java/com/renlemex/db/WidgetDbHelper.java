/*
 * Keeps one row of quote data per widget id in its own SQLite database, reached through a single
 * lazily created instance bound to the application context. Records move in and out as
 * WidgetDbRecord objects. getItem fills a record from a row or leaves its defaults, putItem
 * replaces a row by deleting and reinserting it, and hasItem and deleteItem work on the id alone.
 * Every column, including values and volumes, is stored as text.
 */
package com.renlemex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlemex.common.App;
import com.renlemex.db.WidgetDbContract.WidgetTable;

/**
 * Database helper to connect to DB
 */
public class WidgetDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this version makes onUpgrade drop the widgets table, so every stored widget row is
     * lost.
     */
    private static final int DB_VERSION = 1;
    private final static String DB_NAME = "MenyalaWidgetDB.db";

    // Singleton instance
    private static class InstanceHolder {
        /**
         * Created on the first getInstance call, which requires App.getContext() to be ready by
         * then.
         */
        final static WidgetDbHelper INSTANCE = new WidgetDbHelper(App.getContext());
    }

    // Get already initialized instance
    public static WidgetDbHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    //////////////////////////////////////////////////////////////////////////
    // Construction and initialization
    //////////////////////////////////////////////////////////////////////////

    // Constructor is private to disallow explicit instantiation
    private WidgetDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text, matching WidgetDbRecord's String fields so values pass through
        // unchanged. _ID is an integer primary key that putItem always sets to the widget id.
        String create_table = "create table "+ WidgetTable.TABLE +" ("
                + WidgetTable._ID + " integer primary key, "
                + WidgetTable.CURRENCY + " text, "
                + WidgetTable.DATE + " text, "
                + WidgetTable.TIME + " text, "
                + WidgetTable.BID_VALUE + " text, "
                + WidgetTable.ASK_VALUE + " text, "
                + WidgetTable.PAR_VALUE + " text, "
                + WidgetTable.BID_CHANGE + " text, "
                + WidgetTable.ASK_CHANGE + " text, "
                + WidgetTable.PAR_CHANGE + " text, "
                + WidgetTable.BID_VOLUME + " text, "
                + WidgetTable.ASK_VOLUME + " text"
                + ")";
        db.execSQL(create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + WidgetTable.TABLE);
        onCreate(db);
    }

    //////////////////////////////////////////////////////////////////////////
    // Object public methods
    //////////////////////////////////////////////////////////////////////////

    public WidgetDbRecord getItem(int id) {
        // The record starts with WidgetDbRecord's defaults, so a missing row returns a complete
        // default record rather than null; hasItem tells the two cases apart.
        WidgetDbRecord item = new WidgetDbRecord(id);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(WidgetTable.TABLE, new String[]
                {
                        WidgetTable.CURRENCY,
                        WidgetTable.DATE,
                        WidgetTable.TIME,
                        WidgetTable.BID_VALUE,
                        WidgetTable.ASK_VALUE,
                        WidgetTable.PAR_VALUE,
                        WidgetTable.BID_CHANGE,
                        WidgetTable.ASK_CHANGE,
                        WidgetTable.PAR_CHANGE,
                        WidgetTable.BID_VOLUME,
                        WidgetTable.ASK_VOLUME,
                }, WidgetTable._ID + "=?",
                new String[] { String.valueOf(id) },
                null, null, null, null);

        // Cursor indices 0 to 10 follow the order of the projection above; reordering either one
        // breaks this mapping.
        if (cursor.moveToFirst()) {
            item.setCurrency(cursor.getString(0));
            item.setDate(cursor.getString(1));
            item.setTime(cursor.getString(2));
            item.setBidValue(cursor.getString(3));
            item.setAskValue(cursor.getString(4));
            item.setParValue(cursor.getString(5));
            item.setBidChange(cursor.getString(6));
            item.setAskChange(cursor.getString(7));
            item.setParChange(cursor.getString(8));
            item.setBidVolume(cursor.getString(9));
            item.setAskVolume(cursor.getString(10));
        }
        cursor.close();

        return item;
    }

    /**
     * Replaces the widget's row: the delete and the insert share one transaction, and the
     * transaction commits only when insert does not return -1. A failed insert therefore rolls
     * back the delete and keeps the old row.
     */
    public void putItem(WidgetDbRecord item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        // getId already returns a String, so it serves directly as the where argument and as the
        // _ID value.
        db.delete(WidgetTable.TABLE, WidgetTable._ID + "=?", new String[]{item.getId()});

        ContentValues values = new ContentValues();
        values.put(WidgetTable._ID, item.getId());
        values.put(WidgetTable.CURRENCY, item.getCurrency());
        values.put(WidgetTable.DATE, item.getDate());
        values.put(WidgetTable.TIME, item.getTime());
        values.put(WidgetTable.BID_VALUE, item.getBidValue());
        values.put(WidgetTable.ASK_VALUE, item.getAskValue());
        values.put(WidgetTable.PAR_VALUE, item.getParValue());
        values.put(WidgetTable.BID_CHANGE, item.getBidChange());
        values.put(WidgetTable.ASK_CHANGE, item.getAskChange());
        values.put(WidgetTable.PAR_CHANGE, item.getParChange());
        values.put(WidgetTable.BID_VOLUME, item.getBidVolume());
        values.put(WidgetTable.ASK_VOLUME, item.getAskVolume());

        if (db.insert(WidgetTable.TABLE, null, values) != -1) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }

    /**
     * Queries only the _ID column; a row exists exactly when moveToFirst succeeds.
     */
    public boolean hasItem(int id) {
        boolean result = false;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(WidgetTable.TABLE, new String[]
                        { WidgetTable._ID }, WidgetTable._ID + "=?",
                new String[] { String.valueOf(id) },
                null, null, null, null);

        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();

        return result;
    }

    public void deleteItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the widget's row; an id with no row changes nothing.
        db.delete(WidgetTable.TABLE, WidgetTable._ID + "=?", new String[]{String.valueOf(id)});
    }
}
