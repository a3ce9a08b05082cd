package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import c.c.a.a.d.f;
import c.c.a.a.d.g;
import c.c.a.a.d.h;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served here): a small pie chart that draws one slice per
 * entry in proportion to its value, with its label and value, a hole and the centre text.
 * g() takes the data set by setData.
 */
public class PieChart extends View {

    public static class Description {
        public boolean a = true;
    }

    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private f data;
    public List<h> slices = new ArrayList<>();
    public CharSequence centerText = "";
    private float centerTextSize = 12f;
    private float holeRadius = 50f;
    private float extraTopOffset;
    private int entryLabelColor = Color.BLACK;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the data, unlike MPAndroidChart, whose setData also recalculates through
     * notifyDataSetChanged; here the drawn slices change only when g() copies the entries.
     */
    public void setData(f data) {
        this.data = data;
    }

    public Description getDescription() {
        return description;
    }

    public void setEntryLabelColor(int colour) {
        entryLabelColor = colour;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setExtraTopOffset(float offset) {
        extraTopOffset = offset;
    }

    public void g() {
        slices = data == null ? new ArrayList<h>() : new ArrayList<>(data.set.entries);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float top = extraTopOffset * density;
        float size = Math.min(getWidth(), getHeight() - top);
        float radius = size * 0.35f;
        float cx = getWidth() / 2f, cy = top + (getHeight() - top) / 2f;
        float sum = 0;
        for (h slice : slices) {
            sum += slice.value;
        }
        float angle = -90f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        g set = data == null ? null : data.set;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < slices.size() && sum > 0; i++) {
            h slice = slices.get(i);
            float sweep = 360f * slice.value / sum;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.a.isEmpty() ? Color.GRAY : set.a.get(i % set.a.size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            float at = set.y == g.a_2.OUTSIDE_SLICE ? radius * 1.2f : radius * 0.85f;
            float x = cx + (float) Math.cos(middle) * at, y = cy + (float) Math.sin(middle) * at;
            paint.setTextSize(set.o);
            paint.setColor(entryLabelColor);
            canvas.drawText(slice.label, x, y, paint);
            paint.setColor(set.valueTextColor == Color.WHITE && set.y == g.a_2.OUTSIDE_SLICE ? entryLabelColor : set.valueTextColor);
            canvas.drawText(String.valueOf((int) slice.value), x, y + set.o, paint);
            angle += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(centerTextSize * density);
        canvas.drawText(String.valueOf(centerText), cx, cy + centerTextSize * density / 3, paint);
    }
}
