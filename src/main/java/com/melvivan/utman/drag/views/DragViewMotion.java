/*
 * Keeps a stick item's view and its MotionBean in step, in both directions. onBoundsChanged builds
 * a fresh bean from a key and centre. The drag and zoom hooks write the view's origin and radius
 * back into that bean. onSettingChanged goes the other way after a panel edit, moving and resizing
 * the view from the bean. animateToPosition also writes the origin back, but only after a delay.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.data.DragItemData;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.util.KeyCodes;

/**
 * A stick item: left stick (motion id 1, key 10001) or right stick (key 10002), holding a
 * MotionBean whose centre and radius follow the item.
 */
public class DragViewMotion extends DragViewItem {

    public DragViewMotion(Context context) {
        super(context);
        getTheme().showImg = true;
        getTheme().img1Res = R.drawable.drag_item_key_r_bg;
    }

    @Override
    public void onSettingChanged(boolean keyCodeChanged) {
        super.onSettingChanged(keyCodeChanged);
        if (data instanceof MotionBean) {
            MotionBean bean = (MotionBean) data;
            // The key is derived from the bean only when the key code changed; keyOf is the hook a
            // subclass overrides to pick a different key.
            if (keyCodeChanged) setKey(keyOf(bean));
            setTheme(getThemeByCurData());
            // Calls the base animateToPosition rather than this class's override, so no delayed
            // write-back copies the view's origin over the bean's centre.
            super.animateToPosition(bean.getCenterX(), bean.getCenterY(), false);
            // A radius of 0 or less leaves the view's size as it is.
            if (bean.getR() > 0) animateRadius(bean.getR(), false);
        }
    }

    protected int keyOf(MotionBean bean) {
        // Motion id 1 maps to 10001; every other id, 2 included, maps to 10002.
        return bean.getMotionId() == 1 ? 10001 : 10002;
    }

    @Override
    public DragItemData getThemeByCurData() {
        // The key label is set on the theme first, so the base method builds from the current key.
        getTheme().showKey = true;
        getTheme().keyText = KeyCodes.keyCodeToLabel(getKey());
        return super.getThemeByCurData();
    }

    @Override
    protected void onDragViewDrag() {
        super.onDragViewDrag();
        // Runs on every drag step, so the bean's centre tracks the finger.
        if (data instanceof MotionBean) {
            ((MotionBean) data).setCenterX(getOriginX());
            ((MotionBean) data).setCenterY(getOriginY());
        }
    }

    @Override
    protected void onDragViewZoom() {
        super.onDragViewZoom();
        // The zoom gesture's radius becomes the bean's radius.
        if (data instanceof MotionBean) {
            ((MotionBean) data).setR(getRadius());
        }
    }

    @Override
    public void animateToPosition(int x, int y, boolean fromAutoAdjust) {
        super.animateToPosition(x, y, fromAutoAdjust);
        // The origin is read only after the delay: the animation duration when auto-adjusting,
        // otherwise 100 ms.
        postDelayed(() -> {
            if (data instanceof MotionBean) {
                ((MotionBean) data).setCenterX(getOriginX());
                ((MotionBean) data).setCenterY(getOriginY());
            }
        }, fromAutoAdjust ? getAnimDuration() : 100);
    }

    @Override
    public void onBoundsChanged(int viewKey, int viewDevType, int centerX, int centerY) {
        setKey(viewKey);
        setDevType(viewDevType);
        MotionBean bean = new MotionBean();
        bean.setType(1);
        // The inverse of keyOf: 10001 gives id 1 and any other key gives 2, which keyOf maps back
        // to 10002.
        bean.setMotionId(viewKey == 10001 ? 1 : 2);
        bean.setViewKeyCode(viewKey);
        bean.setDevType(viewDevType);
        bean.setCenterX(centerX);
        bean.setCenterY(centerY);
        // The starting radius is half the motion view's width dimension.
        bean.setR(getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_width) / 2);
        data = bean;
        // The theme is rebuilt so the label shows the newly set key.
        setTheme(getThemeByCurData());
    }
}
