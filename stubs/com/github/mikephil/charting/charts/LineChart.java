// Stand-in for MPAndroidChart 2.x, which no registry here serves. It keeps the data it is given
// and draws each series as a plain line scaled to the view; touch, zoom, grid and axes are left out.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private float visibleXRangeMaximum = Float.MAX_VALUE;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f);
        paint.setTextSize(30f);
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * The description is dropped here, whereas MPAndroidChart draws it in a corner of the chart.
     */
    public void setDescription(String description) {
    }

    /**
     * In this stub the description replaces the no-data text, whereas MPAndroidChart keeps "No
     * chart data available." and draws the description as a second line below it.
     */
    public void setNoDataTextDescription(String text) {
        noDataText = text;
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /**
     * At most this many x values are drawn, from the first.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setColor(Color.BLACK);
            canvas.drawText(noDataText, 10f, getHeight() / 2f, paint);
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        float range = max > min ? max - min : 1f;
        float xCount = Math.max(1f, Math.min(data.getXVals().size(), visibleXRangeMaximum) - 1);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            Entry last = null;
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() > xCount)
                    break;
                if (last != null)
                    canvas.drawLine(x(last, xCount), y(last, min, range), x(e, xCount), y(e, min, range), paint);
                last = e;
            }
        }
    }

    private float x(Entry e, float xCount) {
        return e.getXIndex() * getWidth() / xCount;
    }

    private float y(Entry e, float min, float range) {
        return getHeight() - (e.getVal() - min) * getHeight() / range;
    }
}
