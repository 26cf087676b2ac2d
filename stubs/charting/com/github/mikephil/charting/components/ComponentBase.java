// Stand-in for the MPAndroidChart renderer, which no registry here serves: it keeps what it is given and draws nothing.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean mEnabled = true;
    private int mAxisLineColor;
    private int mGridColor;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
    /**
     * MPAndroidChart has these only on axes (AxisBase).
     */
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public void setGridColor(int color) { mGridColor = color; }
}
