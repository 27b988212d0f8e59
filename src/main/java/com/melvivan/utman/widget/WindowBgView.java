package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvivan.utman.R;

/**
 * Background of the key-map toolbar's popup menus: a dark rounded box with a small arrow pointing
 * at the button that opened it. Arrow direction 1 points up (menu below the button), 2 down (menu
 * above it), 3 left (a sub menu beside it); the arrow sits in the middle of that side, or at the
 * bias offset from the start of the side when one is set.
 */
public class WindowBgView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final int arrowHeight;
    private int arrowDirection = 1;
    private int arrowBiasOffset = -1;

    public WindowBgView(Context context) {
        this(context, null);
    }

    public WindowBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowHeight = getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height);
        paint.setColor(getResources().getColor(R.color.keys_map_ui_bg_color));
    }

    public void setArrowDirection(int direction) {
        arrowDirection = direction;
        invalidate();
    }

    public void setArrowBiasOffset(int offset) {
        arrowBiasOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), a = arrowHeight;
        box.set(arrowDirection == 3 ? a : 0, arrowDirection == 1 ? a : 0, w, arrowDirection == 2 ? h - a : h);
        float r = a;
        canvas.drawRoundRect(box, r, r, paint);
        path.reset();
        if (arrowDirection == 3) {
            float y = arrowBiasOffset >= 0 ? arrowBiasOffset : h / 2f;
            path.moveTo(a, y - a);
            path.lineTo(0, y);
            path.lineTo(a, y + a);
        } else {
            float x = arrowBiasOffset >= 0 ? arrowBiasOffset : w / 2f;
            float base = arrowDirection == 1 ? a : h - a, tip = arrowDirection == 1 ? 0 : h;
            path.moveTo(x - a, base);
            path.lineTo(x, tip);
            path.lineTo(x + a, base);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
