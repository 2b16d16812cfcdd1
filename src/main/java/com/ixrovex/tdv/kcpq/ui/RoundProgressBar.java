/*
 * Draws a progress ring. A light full circle is the track, and an arc over it grows clockwise from
 * the top with the progress.
 */
package com.ixrovex.tdv.kcpq.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around the play button: a grey track with the played part (0 to 100) drawn over it.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Clamps to 0..100, e.g. 150 becomes 100. postInvalidate lets this be called off the UI
        // thread.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, inset by half a stroke so it stays inside the
        // bounds. Width 120 gives stroke 10 and an oval from 5 to 115.
        float stroke = getWidth() / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(0xFFCFD8DC);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF1F5FA8);
        // -90 starts at the top, and progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * getProgress() / MAX, false, paint);
    }
}
