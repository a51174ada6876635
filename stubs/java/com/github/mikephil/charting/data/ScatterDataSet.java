// Stands in for MPAndroidChart's ScatterDataSet: a series drawn as points.
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterDataSet extends DataSet {
    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}
