package com.melvivan.utman.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The device picture of the main screen's header: the picture stands lifted above the bottom by
 * the lift height, over a band that fades from the start colour (top) to the end colour (bottom).
 */
public class DeviceImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int liftHeight;
    private int startColor = 0xFF2196F3;
    private int endColor = 0xFFF4F4F4;
    private ValueAnimator animator;

    public DeviceImageView(Context context) {
        this(context, null);
    }

    public DeviceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        liftHeight = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public int getLiftHeight() {
        return liftHeight;
    }

    /**
     * @param animate move to the new height over a short animation instead of at once
     */
    public void setLiftHeight(int liftHeight, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofInt(this.liftHeight, liftHeight);
            animator.setDuration(200);
            animator.addUpdateListener(a -> applyLift((int) a.getAnimatedValue()));
            animator.start();
        } else {
            applyLift(liftHeight);
        }
    }

    private void applyLift(int liftHeight) {
        this.liftHeight = liftHeight;
        invalidate();
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        paint.setShader(new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), height, paint);
        canvas.save();
        canvas.translate(0, -liftHeight / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
