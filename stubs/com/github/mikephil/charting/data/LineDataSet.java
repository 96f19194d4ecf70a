// Stand-in for MPAndroidChart 2.x, which no registry here serves: one named, coloured series.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private int color = Color.BLACK;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * The stand-in draws lines only.
     */
    public void setDrawCircles(boolean enabled) {
    }

    public String getLabel() {
        return label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }
}
