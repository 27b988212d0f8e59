/*
 * Keeps the mouse item's view and its MouseBean in step. onBoundsChanged builds a new bean. Drag
 * and zoom copy the view's origin and radius into the bean, and onSettingChanged moves and resizes
 * the view from the bean. Unlike the stick item, the key here is always 10003, whatever the bean
 * holds.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.data.DragItemData;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.util.KeyCodes;

/**
 * The mouse item (key 10003), holding a MouseBean (type 1 or 2) whose centre and radius follow
 * the item.
 */
public class DragViewMouse extends DragViewItem {

    public DragViewMouse(Context context) {
        super(context);
        getTheme().showImg = true;
        getTheme().img1Res = R.drawable.drag_item_key_r_bg;
    }

    @Override
    public void onSettingChanged(boolean keyCodeChanged) {
        super.onSettingChanged(keyCodeChanged);
        if (data instanceof MouseBean) {
            MouseBean bean = (MouseBean) data;
            // The key is reset to the fixed 10003 instead of being derived from the bean.
            if (keyCodeChanged) setKey(10003);
            setTheme(getThemeByCurData());
            // Calls the base method, so the bean's centre is not rewritten from the view after the
            // delay.
            super.animateToPosition(bean.getCenterX(), bean.getCenterY(), false);
            // A radius of 0 or less keeps the current size.
            if (bean.getR() > 0) animateRadius(bean.getR(), false);
        }
    }

    @Override
    public DragItemData getThemeByCurData() {
        getTheme().showKey = true;
        // The label is built from 10003 directly, not from getKey, so it stays the mouse label
        // even if another key was set.
        getTheme().keyText = KeyCodes.keyCodeToLabel(10003);
        return super.getThemeByCurData();
    }

    @Override
    protected void onDragViewDrag() {
        super.onDragViewDrag();
        // Each drag step stores the new origin as the bean's centre.
        if (data instanceof MouseBean) {
            ((MouseBean) data).setCenterX(getOriginX());
            ((MouseBean) data).setCenterY(getOriginY());
        }
    }

    @Override
    protected void onDragViewZoom() {
        super.onDragViewZoom();
        if (data instanceof MouseBean) {
            ((MouseBean) data).setR(getRadius());
        }
    }

    @Override
    public void animateToPosition(int x, int y, boolean fromAutoAdjust) {
        super.animateToPosition(x, y, fromAutoAdjust);
        // The delay is the animation duration for auto-adjust moves, otherwise 100 ms; only after
        // it is the origin copied into the bean.
        postDelayed(() -> {
            if (data instanceof MouseBean) {
                ((MouseBean) data).setCenterX(getOriginX());
                ((MouseBean) data).setCenterY(getOriginY());
            }
        }, fromAutoAdjust ? getAnimDuration() : 100);
    }

    @Override
    public void onBoundsChanged(int viewKey, int viewDevType, int centerX, int centerY) {
        setKey(viewKey);
        setDevType(viewDevType);
        // Unlike the motion bean, this bean gets no view key code; only the type, device type,
        // centre and radius are set.
        MouseBean bean = new MouseBean();
        bean.setType(1);
        bean.setDevType(viewDevType);
        bean.setCenterX(centerX);
        bean.setCenterY(centerY);
        // The radius is half of drag_dor_view_width.
        bean.setR(getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2);
        data = bean;
        setTheme(getThemeByCurData());
    }
}
