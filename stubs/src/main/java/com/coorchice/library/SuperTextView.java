// Stand-in for the unserved SuperTextView (com.coorchice.library): a TextView that paints its own
// rounded background (solid colour, stroke) and a state drawable (drawn at its left edge,
// vertically centred, or filling the view as its background) that can be shown or hidden, and
// whose text is painted in a fill colour. Called members only.
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SuperTextView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();
    private float corner;
    private int solid = 0x00000000;
    private float strokeWidth;
    private final int strokeColor = 0xFF000000;
    private Drawable drawable;
    private boolean showState = true;
    private boolean drawableAsBackground;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView setCorner(float corner) {
        this.corner = corner;
        refreshBackground();
        return this;
    }

    public SuperTextView setSolid(int color) {
        this.solid = color;
        refreshBackground();
        return this;
    }

    public SuperTextView setStrokeWidth(float width) {
        this.strokeWidth = width;
        refreshBackground();
        return this;
    }

    public SuperTextView setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
        return this;
    }

    public SuperTextView setDrawable(int drawableRes) {
        return setDrawable(ContextCompat.getDrawable(getContext(), drawableRes));
    }

    /**
     * Shows or hides the state drawable.
     */
    public SuperTextView setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
        return this;
    }

    /**
     * The text colour.
     */
    public SuperTextView setTextFillColor(int color) {
        setTextColor(color);
        return this;
    }

    /**
     * Draws the state drawable over the whole view, as its background, instead of at the left edge.
     */
    public SuperTextView setDrawableAsBackground(boolean asBackground) {
        this.drawableAsBackground = asBackground;
        invalidate();
        return this;
    }

    private void refreshBackground() {
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(corner);
        background.setColor(solid);
        background.setStroke((int) strokeWidth, strokeColor);
        setBackground(background);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null && showState && drawableAsBackground) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        } else if (drawable != null && showState) {
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            int size = drawable.getIntrinsicHeight() > 0 ? Math.min(drawable.getIntrinsicHeight(), height) : height;
            int top = (getHeight() - size) / 2;
            drawable.setBounds(getPaddingLeft(), top, getPaddingLeft() + size, top + size);
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
