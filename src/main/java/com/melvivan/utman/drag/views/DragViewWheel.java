/*
 * Places one end of a MouseWheelBean on screen. An item stands for either the up point or the down
 * point, chosen by wheelUp. Each move of the view is written into that point pair only, through
 * storePosition. onSettingChanged places the view from the same pair. Zoom is switched off in the
 * constructor, so no radius is kept.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.utman.drag.data.DragItemData;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;
import com.melvivan.utman.util.KeyCodes;

/**
 * A mouse-wheel item: wheel up (key 10007, the bean's up point) or wheel down (key 10008, its
 * down point).
 */
public class DragViewWheel extends DragViewItem {

    /**
     * True for the up item (key 10007); picks which point pair storePosition and onSettingChanged
     * use.
     */
    private boolean wheelUp;

    public DragViewWheel(Context context) {
        super(context);
        setCanZoom(false);
    }

    public void setWheelData(MouseWheelBean bean, boolean isUp) {
        wheelUp = isUp;
        // The same mapping that onBoundsChanged applies in reverse.
        setKey(isUp ? 10007 : 10008);
        setData(bean);
    }

    public boolean isWheelUp() {
        return wheelUp;
    }

    @Override
    public void onSettingChanged(boolean keyCodeChanged) {
        // Unlike the other items, the key is left alone here even when the key code changed; it
        // comes only from setWheelData or onBoundsChanged.
        super.onSettingChanged(keyCodeChanged);
        if (data instanceof MouseWheelBean) {
            MouseWheelBean bean = (MouseWheelBean) data;
            setTheme(getThemeByCurData());
            // The base animateToPosition is used so the delayed storePosition does not run after
            // this move.
            if (wheelUp) super.animateToPosition(bean.getUpx(), bean.getUpy(), false);
            else super.animateToPosition(bean.getDownx(), bean.getDowny(), false);
        }
    }

    @Override
    public DragItemData getThemeByCurData() {
        getTheme().showKey = true;
        getTheme().showImg = true;
        getTheme().keyText = KeyCodes.keyCodeToLabel(getKey());
        return super.getThemeByCurData();
    }

    private void storePosition() {
        // Writes only the pair for this item's direction, so an up item and a down item can share
        // one bean without overwriting each other's point.
        if (data instanceof MouseWheelBean) {
            MouseWheelBean bean = (MouseWheelBean) data;
            if (wheelUp) {
                bean.setUpx(getOriginX());
                bean.setUpy(getOriginY());
            } else {
                bean.setDownx(getOriginX());
                bean.setDowny(getOriginY());
            }
        }
    }

    @Override
    protected void onDragViewDrag() {
        super.onDragViewDrag();
        // Each drag step stores the view's origin in this direction's pair.
        storePosition();
    }

    @Override
    public void animateToPosition(int x, int y, boolean fromAutoAdjust) {
        super.animateToPosition(x, y, fromAutoAdjust);
        // Stores the position after the animation duration for auto-adjust moves, or after 100 ms
        // otherwise.
        postDelayed(this::storePosition, fromAutoAdjust ? getAnimDuration() : 100);
    }

    @Override
    public void onBoundsChanged(int viewKey, int viewDevType, int centerX, int centerY) {
        // Only 10007 counts as up; any other key, not just 10008, makes a down item.
        wheelUp = viewKey == 10007;
        setKey(viewKey);
        setDevType(viewDevType);
        MouseWheelBean bean = new MouseWheelBean();
        bean.setType(1);
        bean.setViewKeyCode(viewKey);
        bean.setDevType(viewDevType);
        // Only the pair for this direction is set on the new bean; the other pair is left unset.
        if (wheelUp) {
            bean.setUpx(centerX);
            bean.setUpy(centerY);
        } else {
            bean.setDownx(centerX);
            bean.setDowny(centerY);
        }
        data = bean;
        setTheme(getThemeByCurData());
    }
}
