// Stand-in for the MPAndroidChart renderer, which no registry here serves: it keeps what it is given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private final List<Entry> mEntries = new ArrayList<Entry>();
    private final String mLabel;
    /**
     * Empty here; MPAndroidChart starts with one default color.
     */
    private int[] mColors = new int[0];
    private boolean mDrawValues = true;

    public DataSet(List<Entry> entries, String label) {
        // Copies; MPAndroidChart keeps the given list itself.
        if (entries != null) mEntries.addAll(entries);
        mLabel = label;
    }

    public void addEntry(Entry entry) {
        if (entry != null) mEntries.add(entry);
    }

    public List<Entry> getEntries() { return mEntries; }
    public String getLabel() { return mLabel; }
    public void clear() { mEntries.clear(); }
    public void setColor(int color) { mColors = new int[] { color }; }
    public void setColors(int[] colors) { mColors = colors; }
    public int[] getColors() { return mColors; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
}
