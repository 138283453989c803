/*
 * Takes its animation phase from the clock rather than from stored state: every onDraw works out
 * the phase from uptime and then asks for the next frame, so the animation runs only while the
 * view keeps being drawn. The color and indicator setters just store the value and invalidate.
 */
package com.valbelor.ylsdk.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：一对旋转的圆弧；指示器名称含"Pulse"时中心再画一个缩放的圆点。
 */
public class LoadingIndicatorView extends View {

    /**
     * One full turn of the arcs, and one pulse cycle of the dot, lasts this many milliseconds.
     */
    private static final long DURATION = 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private String indicator;

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Phase in [0, 1): at an uptime of 12345 ms, 12345 % 1000 = 345, so fraction is 0.345.
        float fraction = (SystemClock.uptimeMillis() % DURATION) / (float) DURATION;
        // One sixteenth of the smaller side, at least 1 px; a 96 px view gets a stroke of 6.
        float stroke = Math.max(size / 16f, 1f);
        // Inset by the stroke so the stroked ring stays inside the view: a 96 px view gives 48 - 6
        // = 42.
        float radius = size / 2f - stroke;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The style is reset on every frame because the dot below switches the shared paint to
        // FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Two 90° arcs facing each other: at fraction 0.345 the angle is 124.2, so the arcs start
        // at 79.2° and 259.2°.
        float angle = fraction * 360f;
        canvas.drawArc(ring, angle - 45f, 90f, false, paint);
        canvas.drawArc(ring, angle + 135f, 90f, false, paint);
        if (indicator != null && indicator.contains("Pulse")) {
            paint.setStyle(Paint.Style.FILL);
            // The scale runs 1 → 0.3 → 1 each cycle: fraction 0 gives 1, 0.5 gives 0.3, and 0.345
            // gives 0.3 + 0.7 × 0.31 = 0.517.
            float scale = 0.3f + 0.7f * Math.abs(1f - 2f * fraction);
            canvas.drawCircle(cx, cy, radius / 3f * scale, paint);
        }
        // Redraws each frame while on screen; a hidden or detached view is not drawn, so the loop stops.
        postInvalidateOnAnimation();
    }
}
