/*
 * A plain View that passes its constructor arguments to View, so it keeps the standard measuring
 * and draws nothing of its own.
 */
package com.melderio.example.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The daily-quiz screens' chart area; they look it up and give it no data yet, so it draws nothing.
 */
public class SmoothLineChart extends View {

    public SmoothLineChart(Context context) {
        super(context);
    }

    public SmoothLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
