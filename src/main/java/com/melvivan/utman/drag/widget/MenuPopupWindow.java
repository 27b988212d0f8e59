/*
 * A PopupWindow preset for these menus: touchable, closed by touches outside it, and shown with a
 * drop-down animation style.
 */
package com.melvivan.utman.drag.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.melvivan.utman.R;

public class MenuPopupWindow extends PopupWindow {
    private static final String TAG = "a";

    public MenuPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // A non-null but empty background, since on older platform versions a PopupWindow acts on
        // outside touches only when it has a background.
        setBackgroundDrawable(new BitmapDrawable(contentView.getContext().getResources(), (Bitmap) null));
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopDownMenuCenter);
        setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch dismisses the window and is consumed; every other touch goes on
                // to the content.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }


}
