// Stand-in for the MPAndroidChart renderer, which no registry here serves: it keeps what it is given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet {
    private float mSliceSpace;

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float space) { mSliceSpace = space; }
}
