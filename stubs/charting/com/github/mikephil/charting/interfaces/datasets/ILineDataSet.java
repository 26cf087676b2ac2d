// Stand-in for the MPAndroidChart renderer, which no registry here serves: it keeps what it is given and draws nothing.
package com.github.mikephil.charting.interfaces.datasets;


public interface ILineDataSet {
    // Entries of the set; LineDataSet gets them from DataSet.
    java.util.List<com.github.mikephil.charting.data.Entry> getEntries();
}
