/*
 * Carries one widget's quote data as strings between WidgetDbHelper and its callers. The
 * constructor fills every field with a default (USD, the current date and time, and zero values,
 * changes and volumes), so a record read for an id with no stored row is still complete.
 */
package com.renlemex.db;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetDbRecord {

    /**
     * Kept as a String so WidgetDbHelper can pass it straight into where arguments and
     * ContentValues.
     */
    private String mId;
    private String mCurrency;
    private String mDate;
    private String mTime;
    private String mBidValue;
    private String mAskValue;
    private String mParValue;
    private String mBidChange;
    private String mAskChange;
    private String mParChange;
    private String mBidVolume;
    private String mAskVolume;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////

    public WidgetDbRecord(int id) {
        initEntity(id);
    }

    //////////////////////////////////////////////////////////////////////////
    // Object private methods
    //////////////////////////////////////////////////////////////////////////

    private void initEntity(int id) {
        // Defaults used until WidgetDbHelper.getItem overwrites them with a stored row.
        setId(id);
        setCurrency("USD");

        // The date and time come from the same Date, so they describe one moment. For example, 5
        // March at 14:07 gives "05.03" and "14:07" in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM", Locale.getDefault());

        Date currentDate = new Date();
        String dateStr = sdf.format(currentDate);
        setDate(dateStr);

        // applyPattern reuses the formatter for the time, while currentDate stays fixed from the
        // date step.
        sdf.applyPattern("HH:mm");
        String timeStr = sdf.format(currentDate);
        setTime(timeStr);

        // Values default to four decimal places, while changes and volumes default to the plain
        // "0".
        setBidValue("0.0000");
        setAskValue("0.0000");
        setParValue("0.0000");

        setBidChange("0");
        setAskChange("0");
        setParChange("0");

        setBidVolume("0");
        setAskVolume("0");
    }

    //////////////////////////////////////////////////////////////////////////
    // Object public methods
    //////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        return "";
    }

    //////////////////////////////////////////////////////////////////////////
    // Getters/setters
    //////////////////////////////////////////////////////////////////////////

    public String getId() {
        return mId;
    }

    /**
     * Converts the int widget id to the String form stored in mId; for example, 42 becomes "42".
     */
    public void setId(int id) {
        this.mId = String.valueOf(id);
    }

    /**
     * Stores the id text as given, without checking that it is numeric.
     */
    public void setId(String id) { this.mId = id; }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getBidValue() {
        return mBidValue;
    }

    public void setBidValue(String mBidValue) {
        this.mBidValue = mBidValue;
    }

    public String getAskValue() {
        return mAskValue;
    }

    public void setAskValue(String mAskValue) {
        this.mAskValue = mAskValue;
    }

    public String getParValue() {
        return mParValue;
    }

    public void setParValue(String mParValue) {
        this.mParValue = mParValue;
    }

    public String getBidChange() {
        return mBidChange;
    }

    public void setBidChange(String mBidChange) {
        this.mBidChange = mBidChange;
    }

    public String getAskChange() {
        return mAskChange;
    }

    public void setAskChange(String mAskChange) {
        this.mAskChange = mAskChange;
    }

    public String getParChange() {
        return mParChange;
    }

    public void setParChange(String mParChange) {
        this.mParChange = mParChange;
    }

    public String getBidVolume() {
        return mBidVolume;
    }

    public void setBidVolume(String mBidVolume) {
        this.mBidVolume = mBidVolume;
    }

    public String getAskVolume() {
        return mAskVolume;
    }

    public void setAskVolume(String mAskVolume) {
        this.mAskVolume = mAskVolume;
    }
}
