// Stands in for MPAndroidChart's ScatterChart: draws ScatterData as points (an entry's icon, else a square).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends BarLineChartBase<ScatterData> {
    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
