// Stand-in for the MPAndroidChart renderer, which no registry here serves: it keeps what it is given and draws nothing.
package com.github.mikephil.charting.data;

public class PieData {
    private final String[] mXVals;
    private PieDataSet mDataSet;

    public PieData(String[] xVals) {
        mXVals = xVals;
    }

    public String[] getXVals() { return mXVals; }
    public void setDataSet(PieDataSet dataSet) { mDataSet = dataSet; }
    public PieDataSet getDataSet() { return mDataSet; }
}
