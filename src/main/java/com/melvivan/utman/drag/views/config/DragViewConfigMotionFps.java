package com.melvivan.utman.drag.views.config;

import android.content.Context;

/**
 * Config panel for a motion in FPS mode (type 2).
 */
public class DragViewConfigMotionFps extends DragViewConfigMotionNormal {

    public DragViewConfigMotionFps(Context context) {
        super(context);
    }

    @Override
    protected int getMotionType() {
        return 2;
    }
}
