// Stand-in for the MPAndroidChart renderer, which no registry here serves: it keeps what it is given and draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet implements ILineDataSet {
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private float mCircleRadius;
    private int mCircleColor;
    private float mLineWidth;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public void setCircleColor(int color) { mCircleColor = color; }
    /**
     * Kept as given; MPAndroidChart clamps it to 0.2–10 dp and converts to pixels.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
}
