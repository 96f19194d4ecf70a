// Stand-in for MPAndroidChart 2.x, which no registry here serves. The stand-in chart draws no
// axes, so a y axis's settings change nothing.
package com.github.mikephil.charting.components;

public class YAxis {

    public void setStartAtZero(boolean startAtZero) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setEnabled(boolean enabled) {
    }
}
