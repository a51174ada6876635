// Stands in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting, not served here):
// a chart with a left, right and x axis that draws its data sets scaled into the view, with grid,
// limit lines, border and the axis labels its ValueFormatters give.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
    /**
     * onDraw never reads the settings from getDescription or getLegend, whereas the library draws
     * both.
     */
    private final ComponentBase description = new ComponentBase(), legend = new ComponentBase();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final float[] extraOffsets = new float[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Nothing reads touchEnabled or scaleEnabled: this stub handles no touch, while the library's
     * chart drags and zooms by default.
     */
    public boolean touchEnabled = true, scaleEnabled = true, drawBorders;
    public int borderColor = Color.BLACK;
    public T data;
    private float left, top, right, bottom, density;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** The axis's set range, else its data sets' range with 10 % room (x: none); a right axis without data follows the left. */
    private float[] range(AxisBase axis, YAxis.AxisDependency dependency) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Object o : data.dataSets) {
            DataSet set = (DataSet) o;
            if (dependency != null && set.axisDependency != dependency) continue;
            for (Entry e : set.entries) {
                float v = dependency == null ? e.x : e.y;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (min > max && dependency == YAxis.AxisDependency.RIGHT) return range(axisLeft, YAxis.AxisDependency.LEFT);
        float space = dependency == null ? 0 : (max - min) / 10;
        min = axis.minimum != null ? axis.minimum : min - space;
        max = axis.maximum != null ? axis.maximum : max + space;
        return new float[]{min, max > min ? max : min + 1};
    }

    private float px(float x, float[] r) {
        return left + (x - r[0]) / (r[1] - r[0]) * (right - left);
    }

    private float py(float y, float[] r) {
        return bottom - (y - r[0]) / (r[1] - r[0]) * (bottom - top);
    }

    private float labelWidth(YAxis axis, float[] r) {
        if (!axis.enabled || !axis.drawLabels) return 0;
        paint.setTextSize(axis.textSize * density);
        float width = 0;
        for (float v : axis.ticks(r[0], r[1])) width = Math.max(width, paint.measureText(axis.valueFormatter.getFormattedValue(v)));
        return width + axis.xOffset * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data this stub draws nothing, where the library shows its no-data text.
        if (data == null) return;
        density = getResources().getDisplayMetrics().density;
        float[] rx = range(xAxis, null), rl = range(axisLeft, YAxis.AxisDependency.LEFT), rr = range(axisRight, YAxis.AxisDependency.RIGHT);
        float xLabels = xAxis.enabled && xAxis.drawLabels ? (xAxis.textSize + xAxis.yOffset) * density : 0;
        boolean xBottom = xAxis.position == XAxis.XAxisPosition.BOTTOM;
        // Each side keeps at least 15 dp, as the library's minimum offset.
        float minOffset = 15 * density;
        left = Math.max(minOffset, extraOffsets[0] * density + labelWidth(axisLeft, rl));
        right = getWidth() - Math.max(minOffset, extraOffsets[2] * density + labelWidth(axisRight, rr));
        top = Math.max(minOffset, extraOffsets[1] * density + (xBottom ? 0 : xLabels));
        bottom = getHeight() - Math.max(minOffset, extraOffsets[3] * density + (xBottom ? xLabels : 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            float[] r = axis == axisLeft ? rl : rr;
            paint.setColor(axis.gridColor);
            if (axis.enabled && axis.drawGridLines) for (float v : axis.ticks(r[0], r[1])) canvas.drawLine(left, py(v, r), right, py(v, r), paint);
        }
        paint.setColor(xAxis.gridColor);
        if (xAxis.drawGridLines) for (float v : xAxis.ticks(rx[0], rx[1])) canvas.drawLine(px(v, rx), top, px(v, rx), bottom, paint);
        // Only the x axis's limit lines are drawn here, and only as bare lines without labels; the
        // library also draws y-axis limit lines and their label text.
        for (LimitLine line : xAxis.limitLines) {
            paint.setColor(line.lineColor);
            canvas.drawLine(px(line.limit, rx), top, px(line.limit, rx), bottom, paint);
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // This stub never draws value labels, so drawValues has no effect; the library draws
        // values unless told not to.
        for (Object o : data.dataSets) drawDataSet(canvas, (DataSet) o, rx, ((DataSet) o).axisDependency == YAxis.AxisDependency.RIGHT ? rr : rl);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(borderColor);
        if (drawBorders) canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.enabled || !axis.drawLabels) continue;
            float[] r = axis == axisLeft ? rl : rr;
            paint.setColor(axis.textColor);
            paint.setTextSize(axis.textSize * density);
            paint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = axis == axisLeft ? left - axis.xOffset * density : right + axis.xOffset * density;
            for (float v : axis.ticks(r[0], r[1])) canvas.drawText(axis.valueFormatter.getFormattedValue(v), x, py(v, r) + paint.getTextSize() / 3, paint);
        }
        if (xLabels == 0) return;
        paint.setColor(xAxis.textColor);
        paint.setTextSize(xAxis.textSize * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = xBottom ? bottom + xLabels : top - xAxis.yOffset * density;
        for (float v : xAxis.ticks(rx[0], rx[1])) canvas.drawText(xAxis.valueFormatter.getFormattedValue(v), px(v, rx), y, paint);
    }

    private void drawDataSet(Canvas canvas, DataSet set, float[] rx, float[] ry) {
        int n = set.entries.size();
        float[] x = new float[n], y = new float[n];
        for (int i = 0; i < n; i++) {
            x[i] = px(set.entries.get(i).x, rx);
            y[i] = py(set.entries.get(i).y, ry);
        }
        if (!(set instanceof LineDataSet line)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.color);
            float half = 7.5f * density;
            for (int i = 0; i < n; i++) {
                Entry e = set.entries.get(i);
                if (e.icon == null) canvas.drawRect(x[i] - half, y[i] - half, x[i] + half, y[i] + half, paint);
                else {
                    int w = e.icon.getIntrinsicWidth() / 2, h = e.icon.getIntrinsicHeight() / 2;
                    e.icon.setBounds((int) x[i] - w, (int) y[i] - h, (int) x[i] + w, (int) y[i] + h);
                    e.icon.draw(canvas);
                }
            }
            return;
        }
        if (n == 0) return;
        Path path = new Path();
        path.moveTo(x[0], y[0]);
        float k = line.mode == LineDataSet.Mode.CUBIC_BEZIER ? line.cubicIntensity : 0;
        for (int i = 1; i < n; i++) {
            int p = Math.max(i - 2, 0), q = Math.min(i + 1, n - 1);
            path.cubicTo(x[i - 1] + (x[i] - x[p]) * k, y[i - 1] + (y[i] - y[p]) * k, x[i] - (x[q] - x[i - 1]) * k, y[i] - (y[q] - y[i - 1]) * k, x[i], y[i]);
        }
        if (line.drawFilled) {
            Path fill = new Path(path);
            fill.lineTo(x[n - 1], bottom);
            fill.lineTo(x[0], bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.fillColor);
            paint.setAlpha(line.fillAlpha);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.lineWidth * density);
        paint.setColor(line.color);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        if (line.drawCircles) for (int i = 0; i < n; i++) canvas.drawCircle(x[i], y[i], 4 * density, paint);
    }
}
