// Stand-in for the MPAndroidChart renderer, which no registry here serves: it keeps what it is given and draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private boolean mStartAtZero = true;

    public void setStartAtZero(boolean startAtZero) { mStartAtZero = startAtZero; }
    public boolean isStartAtZero() { return mStartAtZero; }
}
