/*
 * Draws a loading animation in which a pie-shaped mouth moves left to right along the view and
 * hides each bean once its centre passes. startAnim drives one shared progress value from 0 to 1
 * on repeat and redraws on each frame, and onDraw works out every position from that value and the
 * view's size.
 */
package com.melvivan.utman.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.melvivan.utman.R;

/**
 * Loading animation: a mouth that opens and closes as it runs along a row of beans, eating them.
 */
public class EatBeansView extends View {
    private static final int BEANS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mouth = new RectF();
    private ValueAnimator animator;
    private float progress;

    public EatBeansView(Context context) {
        this(context, null);
    }

    public EatBeansView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.keymaps_beans));
    }

    /**
     * Runs the mouth across the row once every duration ms, over and over, starting again from the
     * left.
     */
    public void startAnim(int duration) {
        // Cancelling the earlier animator keeps two animators from both writing progress.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is stopped here to end redraws of a detached view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight();
        float travel = getWidth() - size;
        float left = travel * progress;
        // For example, width 600 and height 100 give travel 500 and beans centred at 150, 250, up
        // to 550.
        float step = travel / BEANS;
        for (int i = 1; i <= BEANS; i++) {
            float x = i * step + size / 2;
            if (x > left + size / 2) {
                canvas.drawCircle(x, size / 2, size / 10, paint);
            }
        }
        // The absolute sine falls to zero ten times per run, so the mouth closes ten times. Each
        // opening peaks at 40 degrees.
        float open = 40f * Math.abs((float) Math.sin(progress * Math.PI * 2 * BEANS));
        mouth.set(left, 0, left + size, size);
        // The sweep starts open degrees below the right-hand side and leaves a gap of twice open,
        // so the wedge faces right.
        canvas.drawArc(mouth, open, 360 - 2 * open, true, paint);
    }
}
