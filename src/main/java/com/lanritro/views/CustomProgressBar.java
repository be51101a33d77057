/*
 * Draws a circular countdown. The setters store colours, max and progress and call invalidate.
 * onDraw rebuilds the arc box from the current size on every draw, so the wheel follows layout
 * changes. Call setMax before setProgress, because setMax also refills the wheel.
 */
package com.lanritro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown wheel: an arc for progress / max and the progress value (seconds left) in the middle.
 */
public class CustomProgressBar extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int max = 100;
    private int progress;

    /**
     * This is the only constructor, the one used when inflating from XML. Stroke width and text
     * size are in dp scaled by density, so the 4 dp stroke is 12 px at density 3.
     */
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(Color.RED);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.BLACK);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        // Because progress is reset to max, calling setMax after setProgress discards that
        // progress and shows a full wheel.
        progress = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the whole stroke inside the view; without it
        // the outer half would be clipped at the edges.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc starts at -90 degrees (the top) and sweeps clockwise: progress 30 of max 60
        // gives 180 degrees. A max of zero or less draws no arc, and negative progress counts as
        // 0.
        float sweep = max > 0 ? 360f * Math.max(progress, 0) / max : 0;
        canvas.drawArc(arcBounds, -90, sweep, false, arcPaint);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs sit vertically centred.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(Math.max(progress, 0)), getWidth() / 2f, textY, textPaint);
    }
}
