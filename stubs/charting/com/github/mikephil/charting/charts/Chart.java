// Stand-in for the MPAndroidChart renderer, which no registry here serves: it keeps what it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;

public class Chart<T> extends View {
    private final Legend mLegend = new Legend();
    private T mData;
    private String mDescription = "";
    private String mNoDataText = "";
    private boolean mTouchEnabled = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() { return mLegend; }
    public void setData(T data) { mData = data; }
    public T getData() { return mData; }
    /**
     * Only drops the data here; the library's clear() also invalidates the view so that it
     * redraws.
     */
    public void clear() { mData = null; }
    public void setDescription(String description) { mDescription = description; }
    public String getDescription() { return mDescription; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public String getNoDataText() { return mNoDataText; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public boolean isTouchEnabled() { return mTouchEnabled; }
}
