package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.data.DragItemData;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.DirectionBean;

public class DragViewDor extends DragViewItem {

    public DragViewDor(Context context) {
        super(context);

        getTheme().showImg = !isSizeApplied();
        getTheme().showNotScaleImg = true;
        getTheme().img1Res = R.drawable.drag_item_key_r_bg;
    }

    @Override
    protected boolean isZoomEnabled() {
        return super.isZoomEnabled();
    }

    @Override
    public void onSettingChanged(boolean keyCodeChanged) {
        super.onSettingChanged(keyCodeChanged);

        if (data instanceof DirectionBean) {
            if (keyCodeChanged) {
                if (((DirectionBean) data).getType() == 1) {
                    setKey(10005);
                } else {
                    setKey(10006);
                }
            }

            getTheme().showImg = !isSizeApplied();
            setTheme(getTheme());

            super.animateToPosition(((DirectionBean) data).getCenterX(), ((DirectionBean) data).getCenterY(), false);
            if (((DirectionBean) data).getR() > 0) {
                animateRadius(((DirectionBean) data).getR(), false);
            }
        }
    }

    @Override
    public DragItemData getThemeByCurData() {

        if (data instanceof DirectionBean) {

            getTheme().showKey = false; // 上下左右键 不显示KeyCode文本
            getTheme().showImg = !isSizeApplied();

            if (((DirectionBean) data).getType() == 1) {
                setKey(10005);
            } else {
                setKey(10006);
            }
        }

        return super.getThemeByCurData();
    }

    @Override
    protected void onKeySet(int key) {
        Logger.debug("DragViewDor", "onKeySet > key:%d.", key);
        if (key == 10005) {
            getTheme().img2Res = R.mipmap.icon_shangxiazuoyou_gao;
        } else {
            getTheme().img2Res = R.mipmap.icon_shangzuoyou_gao;
        }

        super.onKeySet(key);
    }

    @Override
    protected void updateRadius() {
        super.updateRadius();

        int goalWidth = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width);
        resizeView(goalWidth, goalWidth);
    }

    @Override
    protected void onDragViewDrag() {
        super.onDragViewDrag();

        if (data instanceof DirectionBean) {
            ((DirectionBean) data).setCenterX(getOriginX());
            ((DirectionBean) data).setCenterY(getOriginY());
        }
    }

    @Override
    protected void onDragViewZoom() {
        super.onDragViewZoom();

        if (data instanceof DirectionBean) {
            ((DirectionBean) data).setR(getRadius());
        }
    }

    @Override
    public void animateToPosition(int x, int y, boolean fromAutoAdjust) {
        super.animateToPosition(x, y, fromAutoAdjust);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (data instanceof DirectionBean) {
                    ((DirectionBean) data).setCenterX(getOriginX());
                    ((DirectionBean) data).setCenterY(getOriginY());
                }
            }
        }, fromAutoAdjust ? getAnimDuration() : 100);
    }

    // 方位键
    @Override
    public void onBoundsChanged(int viewKey, int viewDevType, int centerX, int centerY) {
        setKey(viewKey);

        if (data instanceof DirectionBean) {
            DirectionBean bean = (DirectionBean) data;

            bean.setR(getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2);

            animateRadius(bean.getR(), false);
            bean.setCenterX(centerX);
            bean.setCenterY(centerY);

            if (bean.getType() == 1) {
                getTheme().img2Res = R.mipmap.icon_shangxiazuoyou_gao;
                bean.setUp(0);
                bean.setDown(1);
                bean.setLeft(2);
                bean.setRight(3);
            } else {
                getTheme().img2Res = R.mipmap.icon_shangzuoyou_gao;
                bean.setUp(94);
                bean.setDown(108);
                bean.setLeft(107);
                bean.setRight(109);
            }

            setTheme(getTheme());
        }
    }

    @Override
    public void onBoundsChangedWithTags(int viewKey, int viewDevType, int centerX, int centerY, String... tags) {
        if (tags.length > 0) {
            int type = Integer.parseInt(tags[0]);
            DirectionBean bean = new DirectionBean();
            bean.setType(type);
            data = bean;
        }
        onBoundsChanged(viewKey, viewDevType, centerX, centerY);
    }
}
