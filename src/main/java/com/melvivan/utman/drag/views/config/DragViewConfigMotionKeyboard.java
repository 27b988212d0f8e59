package com.melvivan.utman.drag.views.config;

import android.content.Context;

/**
 * Config panel for a motion driven like a keyboard-and-mouse view (type 3).
 */
public class DragViewConfigMotionKeyboard extends DragViewConfigMotionNormal {

    public DragViewConfigMotionKeyboard(Context context) {
        super(context);
    }

    @Override
    protected int getMotionType() {
        return 3;
    }
}
