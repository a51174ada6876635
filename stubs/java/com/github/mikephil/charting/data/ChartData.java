// Stands in for MPAndroidChart's ChartData: the data sets one chart draws.
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData<T> {
    public final List<T> dataSets;
    public boolean drawValues = true;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * This is only stored: no values are drawn, unlike MPAndroidChart.
     */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
