// Stand-in for MPAndroidChart's LineChart: a View that draws each data set as a straight or cubic
// line scaled into the axis ranges, with axis labels, legend and description, or the no-data text.
// It has no gestures, so drag and touch settings change nothing.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

    private final Paint paint = new Paint();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean drawGridBackground, drawBorders;
    private float phaseX = 1f, phaseY = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }
    public void setDrawGridBackground(boolean draw) { drawGridBackground = draw; }
    public void setDrawBorders(boolean draw) { drawBorders = draw; }
    public void setDragEnabled(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public XAxis getXAxis() { return xAxis; }
    public Legend getLegend() { return legend; }
    public void setDescription(Description description) { this.description = description; }
    public void setData(LineData data) { this.data = data; }
    public LineData getData() { return data; }

    /** Reveals the lines from left to right. */
    public void animateX(int millis) { animate(millis, true); }

    /** Grows the lines up from the bottom. */
    public void animateY(int millis) { animate(millis, false); }

    private void animate(int millis, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                if (x) {
                    phaseX = (float) a.getAnimatedValue();
                } else {
                    phaseY = (float) a.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density, w = getWidth(), h = getHeight();
        paint.reset();
        paint.setAntiAlias(true);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * d);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, w / 2, h / 2, paint);
            return;
        }
        // The y range here leaves no space below the lowest value, unlike MPAndroidChart, which by
        // default adds a tenth of the range below the data as well as above it.
        float[] b = data.bounds();
        float xMin = xAxis.min(b[0]), xMax = xAxis.max(b[1], b[0]);
        // Without a set maximum the y range leaves a tenth on top for the highest point.
        float yMin = axisLeft.min(b[2]), yMax = axisLeft.max(b[3] + (b[3] - yMin) / 10, b[2]);
        // The content area, less the room the labels outside it take.
        float left = 8 * d, top = 8 * d, right = w - 8 * d, bottom = h - 8 * d;
        for (YAxis y : new YAxis[]{axisLeft, axisRight}) {
            if (y.isEnabled() && y.isDrawLabelsEnabled()) {
                paint.setTextSize(y.getTextSize() * d);
                float room = paint.measureText(y.label(yMax)) + 4 * d;
                if (y == axisLeft) left += room; else right -= room;
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) bottom -= (xAxis.getTextSize() + 4) * d;
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) top += (legend.getTextSize() + 6) * d;
        float cw = right - left, ch = bottom - top;

        paint.setColor(Color.rgb(240, 240, 240));
        if (drawGridBackground) canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        if (drawBorders) canvas.drawRect(left, top, right, bottom, paint);
        // The zero line is drawn in black here, while MPAndroidChart draws it in gray by default.
        if (axisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
            float zero = bottom + yMin / (yMax - yMin) * ch;
            canvas.drawLine(left, zero, right, zero, paint);
        }
        paint.setStyle(Paint.Style.FILL);

        for (YAxis y : new YAxis[]{axisLeft, axisRight}) {
            if (!y.isEnabled() || !y.isDrawLabelsEnabled()) continue;
            paint.setColor(y.getTextColor());
            paint.setTextSize(y.getTextSize() * d);
            paint.setTextAlign(y == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            // Each y axis gets five labels here, where MPAndroidChart defaults to a label count of
            // six.
            for (int i = 0; i <= 4; i++) {
                float v = yMin + (yMax - yMin) * i / 4;
                canvas.drawText(y.label(v), y == axisLeft ? left - 2 * d : right + 2 * d,
                        bottom - ch * i / 4 + paint.getTextSize() / 3, paint);
            }
        }

        if (xAxis.isEnabled()) {
            paint.setTextSize(xAxis.getTextSize() * d);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(d);
            paint.setColor(Color.GRAY);
            if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(left, bottom, right, bottom, paint);
            float step = Math.max(xAxis.getGranularity(), (xMax - xMin) / 20);
            for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
                float px = left + (x - xMin) / (xMax - xMin) * cw;
                paint.setColor(Color.LTGRAY);
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(px, top, px, bottom, paint);
                if (!xAxis.isDrawLabelsEnabled()) continue;
                paint.setColor(xAxis.getTextColor());
                String label = xAxis.label(x);
                float half = paint.measureText(label) / 2;
                if (xAxis.isAvoidFirstLastClippingEnabled()) px = Math.max(half, Math.min(w - half, px));
                canvas.drawText(label, px, bottom + (xAxis.getTextSize() + 2) * d, paint);
            }
        }

        canvas.save();
        if (phaseX < 1f) canvas.clipRect(0, 0, left + cw * phaseX, h);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int n = entries.size();
            if (n == 0) continue;
            float[] px = new float[n], py = new float[n];
            for (int i = 0; i < n; i++) {
                px[i] = left + (entries.get(i).getX() - xMin) / (xMax - xMin) * cw;
                // phaseY scales each point's height above the bottom of the content area, so the
                // lines grow up from yMin; MPAndroidChart multiplies each y value by the phase, so
                // its lines grow from zero.
                py[i] = bottom - (entries.get(i).getY() - yMin) / (yMax - yMin) * ch * phaseY;
            }
            Path path = new Path();
            path.moveTo(px[0], py[0]);
            for (int i = 1; i < n; i++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Control points follow the slope through the neighbouring points.
                    int p = Math.max(i - 2, 0), q = Math.min(i + 1, n - 1);
                    path.cubicTo(px[i - 1] + (px[i] - px[p]) * 0.2f, py[i - 1] + (py[i] - py[p]) * 0.2f,
                            px[i] - (px[q] - px[i - 1]) * 0.2f, py[i] - (py[q] - py[i - 1]) * 0.2f, px[i], py[i]);
                } else {
                    path.lineTo(px[i], py[i]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(px[n - 1], bottom);
                fill.lineTo(px[0], bottom);
                fill.close();
                // The fill takes the line colour here; MPAndroidChart's LineDataSet keeps a
                // separate fill colour, light blue by default, which setColor does not change.
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * d);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(set.getValueTextSize() * d);
            paint.setTextAlign(Paint.Align.CENTER);
            float r = set.getCircleRadius() * d;
            for (int i = 0; i < n; i++) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px[i], py[i], r, paint);
                paint.setColor(Color.WHITE);
                if (set.isDrawCircleHoleEnabled()) canvas.drawCircle(px[i], py[i], r / 2, paint);
                paint.setColor(set.getColor());
                // Values are drawn in the set's colour and formatted by the left axis, whereas
                // MPAndroidChart draws value text in black by default.
                if (data.isDrawValuesEnabled()) canvas.drawText(axisLeft.label(entries.get(i).getY()), px[i], py[i] - r - 2 * d, paint);
            }
        }
        canvas.restore();

        // The legend always sits at the top here, while MPAndroidChart places it at the bottom
        // left by default.
        if (legend.isEnabled()) {
            // One line form and label per data set, in a row at the top left.
            paint.setTextSize(legend.getTextSize() * d);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left + 4 * d, y = (legend.isDrawInsideEnabled() ? top : 8 * d) + paint.getTextSize();
            for (LineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getFormLineWidth() * d);
                canvas.drawLine(x, y - paint.getTextSize() / 3, x + set.getFormSize() * d, y - paint.getTextSize() / 3, paint);
                x += (set.getFormSize() + 4) * d;
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x, y, paint);
                x += paint.measureText(set.getLabel()) + 12 * d;
            }
        }
        if (description.isEnabled()) {
            paint.setColor(description.getTextColor());
            paint.setTextSize(description.getTextSize() * d);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), w - 8 * d, h - 8 * d, paint);
        }
    }
}
