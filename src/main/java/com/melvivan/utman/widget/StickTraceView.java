/*
 * Keeps a rolling list of clamped stick positions and draws them, scaled, inside a circle or
 * square with cross-hairs at the view's centre. Each addPoint, clear or style setter invalidates
 * the view. onDraw rebuilds everything from the point list and the two style fields, so the list
 * is the only trace state.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Traces the positions of a stick (or touch pad) in its round or square field. Positions run from
 * -{@link #RANGE} to {@link #RANGE} on each axis, centre 0, y down; the latest
 * {@link #MAX_POINTS} are kept.
 */
public class StickTraceView extends View {
    /**
     * Half the span of an axis; onDraw maps this value to the field's radius.
     */
    public static final int RANGE = 128;
    private static final int MAX_POINTS = 256;

    /**
     * Field shape: 1 round, 2 square.
     */
    private int roundType = 1;
    /**
     * Trace style: 1 dots, 2 a joined line.
     */
    private int pointType = 1;

    private final List<PointF> points = new ArrayList<>();
    private final Paint fieldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for the joined-line style and reset on each draw.
     */
    private final Path tracePath = new Path();

    public StickTraceView(Context context) {
        this(context, null);
    }

    public StickTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        fieldPaint.setStyle(Paint.Style.STROKE);
        fieldPaint.setStrokeWidth(2 * density);
        fieldPaint.setColor(Color.GRAY);
        tracePaint.setStrokeWidth(2 * density);
        tracePaint.setColor(Color.BLUE);
        headPaint.setColor(Color.RED);
    }

    public void setRound_type(int roundType) {
        this.roundType = roundType;
        invalidate();
    }

    public void setPoint_type(int pointType) {
        this.pointType = pointType;
        invalidate();
    }

    public void addPoint(int x, int y) {
        // Once MAX_POINTS are held, the oldest is removed, so the list keeps the latest 256.
        if (points.size() >= MAX_POINTS) {
            points.remove(0);
        }
        points.add(new PointF(clamp(x), clamp(y)));
        invalidate();
    }

    public void clear() {
        points.clear();
        invalidate();
    }

    /**
     * Number of positions traced since the last {@link #clear()}, at most {@link #MAX_POINTS}.
     */
    public int getPointCount() {
        return points.size();
    }

    /**
     * Out-of-range input is pinned to the edge: 200 becomes 128 and -300 becomes -128.
     */
    private static float clamp(int v) {
        return Math.max(-RANGE, Math.min(RANGE, v));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the smaller side, less the stroke width, so the outline stays inside the view; a
        // view too small for that draws nothing.
        float radius = Math.min(cx, cy) - fieldPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        // Any value other than 2 draws the round field.
        if (roundType == 2) {
            canvas.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, fieldPaint);
        } else {
            canvas.drawCircle(cx, cy, radius, fieldPaint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, fieldPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, fieldPaint);
        if (points.isEmpty()) {
            return;
        }
        // Maps stick units to pixels. At density 2, a 300 x 200 view has stroke 4 and radius 96,
        // so scale is 0.75 and (64, -128) lands at (198, 4).
        float scale = radius / RANGE;
        // Any value other than 2 draws dots.
        if (pointType == 2) {
            tracePath.reset();
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                if (i == 0) {
                    tracePath.moveTo(cx + p.x * scale, cy + p.y * scale);
                } else {
                    tracePath.lineTo(cx + p.x * scale, cy + p.y * scale);
                }
            }
            tracePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(tracePath, tracePaint);
        } else {
            tracePaint.setStyle(Paint.Style.FILL);
            // Dots use the stroke width as their radius.
            float dot = tracePaint.getStrokeWidth();
            for (PointF p : points) {
                canvas.drawCircle(cx + p.x * scale, cy + p.y * scale, dot, tracePaint);
            }
        }
        PointF last = points.get(points.size() - 1);
        // The latest point is drawn last, over the trace, at three times the stroke width.
        canvas.drawCircle(cx + last.x * scale, cy + last.y * scale, 3 * tracePaint.getStrokeWidth(), headPaint);
    }
}
