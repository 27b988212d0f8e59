/*
 * Collects added points into one path, moving to the first point and joining each later one with a
 * line, and strokes it in onDraw before the children are drawn.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that draws the path of a cursor moving over it, under its children. Points are
 * in the layout's own pixels.
 */
public class TrajectoryRelativeLayout extends RelativeLayout {
    private final Path trajectory = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * False until the first point arrives, because that point must move rather than draw a line.
     */
    private boolean started;

    public TrajectoryRelativeLayout(Context context) {
        this(context, null);
    }

    public TrajectoryRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default; without this the path would never appear.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.BLUE);
    }

    public void addTrajectoryPoint(int x, int y) {
        if (started) {
            trajectory.lineTo(x, y);
        } else {
            trajectory.moveTo(x, y);
            started = true;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(trajectory, paint);
    }
}
