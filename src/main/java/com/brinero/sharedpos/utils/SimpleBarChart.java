/*
 * Draws bars from the lists given to setData; each call replaces both lists and the colour and
 * asks for a redraw.
 */
package com.brinero.sharedpos.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart in one colour: one bar per value, scaled to the largest, with its value above it and
 * its label under it.
 */
public class SimpleBarChart extends View {

  private List<String> labels = new ArrayList<>();
  private List<Double> values = new ArrayList<>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public SimpleBarChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
  }

  public void setData(List<String> labels, List<Double> values, int color) {
    this.labels = labels;
    this.values = values;
    paint.setColor(color);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    double max = 0;
    // max starts at 0, so negative or all-zero values draw as zero-height bars.
    for (Double v : values) max = Math.max(max, v);
    float text = paint.getTextSize();
    float bottom = getHeight() - text - 4;
    // Divides the width evenly; the max with 1 keeps the division defined when values is empty.
    float slot = (float) getWidth() / Math.max(values.size(), 1);
    for (int i = 0; i < values.size(); i++) {
      double v = values.get(i);
      // With height 200 and 12-pixel text, bottom is 184 and the tallest bar is 164, so values 50
      // and 100 give heights 82 and 164.
      float h = max > 0 && v > 0 ? (float) (v / max * (bottom - text - 8)) : 0;
      float center = slot * i + slot / 2;
      canvas.drawRect(center - slot / 4, bottom - h, center + slot / 4, bottom, paint);
      canvas.drawText("" + Round.round(v, 2), center, bottom - h - 4, paint);
      // labels must have at least as many entries as values, or this get throws.
      canvas.drawText("" + labels.get(i), center, getHeight() - 2, paint);
    }
  }
}
