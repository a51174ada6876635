// Stands in for MPAndroidChart's AxisBase: range, labels, grid and limit lines of one axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class AxisBase extends ComponentBase {
    public int gridColor = Color.GRAY;
    public boolean drawGridLines = true, drawLabels = true, forceLabels;
    public int labelCount = 6;
    public Float minimum, maximum;
    public ValueFormatter valueFormatter = new ValueFormatter() {
    };
    public final List<LimitLine> limitLines = new ArrayList<>();

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /**
     * Both setLabelCount forms keep the count as given, whereas the library clamps it to 2..25.
     */
    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    /** Tick values from min to max: labelCount even steps when forced, else round steps. */
    public List<Float> ticks(float min, float max) {
        List<Float> ticks = new ArrayList<>();
        if (forceLabels) {
            for (int i = 0; i < labelCount; i++) ticks.add(min + (max - min) * i / (labelCount - 1));
            return ticks;
        }
        double raw = (max - min) / labelCount, magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        long digit = Math.round(raw / magnitude);
        double step = (digit > 5 ? 10 : Math.max(digit, 1)) * magnitude;
        for (double v = Math.ceil(min / step) * step; v <= max + step / 1000; v += step) ticks.add((float) v);
        return ticks;
    }
}
