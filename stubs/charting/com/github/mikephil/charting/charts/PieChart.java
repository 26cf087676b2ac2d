// Stand-in for the MPAndroidChart renderer, which no registry here serves: it keeps what it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private boolean mDrawCenterText = true;
    private boolean mDrawSliceText = true;
    private boolean mRotationEnabled = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }
    public void setDrawSliceText(boolean enabled) { mDrawSliceText = enabled; }
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }
}
