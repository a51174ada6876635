// Stands in for MPAndroidChart's LineDataSet: how a series is drawn as a line.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet implements ILineDataSet {
    public enum Mode {LINEAR, CUBIC_BEZIER}

    public Mode mode = Mode.LINEAR;
    public int fillColor = Color.rgb(140, 234, 255), fillAlpha = 85;
    public boolean drawFilled, drawCircles = true;
    /**
     * The line width starts at 1 dp here, not the library's 2.5.
     */
    public float lineWidth = 1f, cubicIntensity = 0.2f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /**
     * The value is stored unclamped, whereas the library limits intensity to 0.05..1.
     */
    public void setCubicIntensity(float intensity) {
        cubicIntensity = intensity;
    }
}
