// Stands in for MPAndroidChart's ComponentBase (com.github.mikephil.charting, not served here):
// a chart part that can be switched off, with text colour, size (dp) and offsets (dp).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class ComponentBase {
    public boolean enabled = true;
    public int textColor = Color.BLACK;
    public float textSize = 10f, xOffset = 5f, yOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }
}
