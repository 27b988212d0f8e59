package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.utman.touchservice.entity.MotionBean;

/**
 * The touch-pad item (key 10004): a motion that comes from the device's pad (fromDevice 1). Its
 * motion type picks the panel: 1 moves like a stick, 2 like a mouse.
 */
public class DragViewTouch extends DragViewMotion {

    public DragViewTouch(Context context) {
        super(context);
    }

    public int getAbsType() {
        return data instanceof MotionBean ? ((MotionBean) data).getType() : 0;
    }

    @Override
    protected int keyOf(MotionBean bean) {
        return 10004;
    }

    @Override
    public void onBoundsChanged(int viewKey, int viewDevType, int centerX, int centerY) {
        super.onBoundsChanged(viewKey, viewDevType, centerX, centerY);
        ((MotionBean) data).setFromDevice(1);
    }
}
