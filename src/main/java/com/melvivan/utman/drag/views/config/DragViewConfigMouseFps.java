/*
 * Edits the pointer speed of whichever bean the panel holds, a MouseBean or a MotionBean, through
 * one seek bar. onDataChanged sets the mode check from the kind of bean. applyMode, with the mode
 * on, marks a motion bean as type 2, fills in a missing speed when syncing and moves the bar to
 * the stored speed. The bar's listener writes every new value back into the same bean. getSpeed
 * and setSpeed branch on the runtime type, so both bean kinds share one path.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;

/**
 * Config panel for the mouse (MouseBean) and for the touch pad used as a mouse (MotionBean type
 * 2): the pointer speed, 1 to 100, 20 when the stored speed is 0.
 */
public class DragViewConfigMouseFps extends ConfigView {

    private SuperTextView centerText;
    private SuperTextView halfCenterText;
    private BubbleSeekBar speedSeekBar;
    private LinearLayout centerContainer;
    /**
     * Used only when applyMode syncs and the stored speed is 0.
     */
    private static final int DEFAULT_SPEED = 20;

    public DragViewConfigMouseFps(Context context) {
        super(context);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        Logger.d(TAG, "notifyDataChanged:" + getData());
        Object data = getData();
        // A mouse bean always shows the mode as checked, and a motion bean only at type 2. Any
        // other data leaves the check as it was.
        if (data instanceof MouseBean) {
            setModeChecked(true);
        } else if (data instanceof MotionBean) {
            setModeChecked(((MotionBean) data).getType() == 2);
        }
    }

    @Override
    protected void initContentView(View view) {
        super.initContentView(view);
        centerText = view.findViewById(R.id.drag_config_container_center_stv);
        centerContainer = view.findViewById(R.id.drag_config_container_center_ll);
        speedSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);
        halfCenterText = view.findViewById(R.id.drag_config_container_center_stv_haf);
        // GONE frees the space of the unused parts of the shared layout, while INVISIBLE keeps the
        // center text's space in the layout.
        centerContainer.setVisibility(GONE);
        halfCenterText.setVisibility(GONE);
        centerText.setVisibility(View.INVISIBLE);

        // The range starts at 1, so a value moved by the user is never 0, which getSpeed uses to
        // mean unset.
        speedSeekBar.getConfigBuilder().max(100).min(1).build();
        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // The bean is updated on every change while dragging, not only when the finger
                // lifts.
                setSpeed(progress);
            }
        });
    }

    /**
     * Returns 0 for data of any other type, the same value that marks an unset speed.
     */
    private int getSpeed() {
        Object data = getData();
        if (data instanceof MouseBean) return ((MouseBean) data).getSpeed();
        if (data instanceof MotionBean) return ((MotionBean) data).getSpeed();
        return 0;
    }

    private void setSpeed(int speed) {
        Object data = getData();
        if (data instanceof MouseBean) ((MouseBean) data).setSpeed(speed);
        else if (data instanceof MotionBean) ((MotionBean) data).setSpeed(speed);
    }

    @Override
    protected void applyMode(boolean isLand, boolean needSyn) {
        // Turning the mode off touches only a motion bean, and only when syncing, by setting it
        // back to type 1. A mouse bean keeps its type.
        if (isLand) {
            if (getData() instanceof MotionBean) ((MotionBean) getData()).setType(2);
            // Example: a motion bean with speed 0 synced on gets speed 20, and the bar then shows
            // 20. A stored speed of 35 stays 35.
            if (needSyn && getSpeed() == 0) setSpeed(DEFAULT_SPEED);
            speedSeekBar.setProgress(getSpeed());
            speedSeekBar.setVisibility(VISIBLE);
        } else if (needSyn && getData() instanceof MotionBean) {
            ((MotionBean) getData()).setType(1);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.drag_config_setting_normal_view;
    }
}
