// Stands in for MPAndroidChart's DataSet: a labelled series of entries, its colour and axis.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * This DataSet is concrete and non-generic; the library's DataSet is abstract over its entry type.
 */
public class DataSet {
    public final List<Entry> entries;
    public final String label;
    public int color = Color.rgb(140, 234, 255), valueTextColor = Color.BLACK;
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }
}
