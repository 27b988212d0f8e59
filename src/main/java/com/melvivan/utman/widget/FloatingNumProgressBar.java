/*
 * Draws the whole-number percentage of a determinate horizontal progress bar over the bar, after
 * the base class has drawn it, with the text ending where the filled part ends.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.melvivan.utman.R;

/**
 * A horizontal progress bar with its percentage written over the end of the progress. Use it with
 * a horizontal progress bar style.
 */
public class FloatingNumProgressBar extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public FloatingNumProgressBar(Context context) {
        this(context, null);
    }

    public FloatingNumProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public FloatingNumProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(getResources().getDimension(R.dimen.floating_num_progress_text_size));
        textPaint.setColor(getResources().getColor(R.color.floating_num_progress_text));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the text for indeterminate bars and for a max of zero or less, which would divide
        // by zero below.
        if (isIndeterminate() || getMax() <= 0) {
            return;
        }
        // Integer division truncates, so 37 of 200 gives 3700 / 200 = 18, shown as 18%.
        String text = getProgress() * 100 / getMax() + "%";
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int usable = getWidth() - getPaddingLeft() - getPaddingRight();
        float end = getPaddingLeft() + usable * (float) getProgress() / getMax();
        // Keeps the text inside the padding. With width 300, padding 10 on each side, progress 50
        // of 100 and text 40 wide, end is 150 and x is 110; near the start, x stops at the left
        // padding.
        float x = Math.max(getPaddingLeft(), Math.min(end - bounds.width(), getWidth() - getPaddingRight() - bounds.width()));
        float y = (getHeight() + bounds.height()) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }
}
