/*
 * Configuration panel for a touch item backed by a TouchBean. When data arrives with type 7, the
 * speed controls are switched on and the bean's speed is loaded into the seek bar. Moving the bar
 * writes the whole-number progress back into the same bean. The bean reference is shared by
 * notifyDataChanged, the progress listener and applyState, so the listener writes nothing until
 * data has been delivered.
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
import com.melvivan.utman.touchservice.entity.TouchBean;

/**
 * 普通触控挪
 */
public class DragViewConfigTouch extends ConfigView implements View.OnClickListener {
    private SuperTextView centerText;
    private LinearLayout centerContainer;
    private BubbleSeekBar speedSeekBar;
    private SuperTextView centerHalfText;

    private final int typeMode = 3;
    private TouchBean touchBean;
    /**
     * Speed written into a bean whose speed is 0 when the state is switched on. It matches the
     * seek bar's starting progress of 2.
     */
    private final int defaultSpeed = 2;

    public DragViewConfigTouch(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
            Logger.d(TAG, "notifyDataChanged:" + getData());
        // Data of any other class is ignored, and touchBean keeps whatever bean it held before.
        if (getData() instanceof TouchBean) {
            touchBean = (TouchBean) getData();
            // Only type 7 counts as on. The bar is then synced from the bean, whose speed may have
            // been filled in by the on state.
            if (touchBean.getType() == 7) {
                applyState(true);
                updateSpeedBar(touchBean);
            } else {
                applyState(false);
            }
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        centerText = view.findViewById(R.id.drag_config_container_center_stv);
        centerContainer = view.findViewById(R.id.drag_config_container_center_ll);
        speedSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);
        centerHalfText = view.findViewById(R.id.drag_config_container_center_stv_haf);
        // The center container is hidden when the view is built, and nothing in this class shows
        // it again.
        centerContainer.setVisibility(GONE);
        //初始化滑动条
        speedSeekBar.getConfigBuilder()
                .progress(2.0f)
                .max(4.0f)//速度范围，1-4
                .min(1.0f)
                .sectionCount(3)//三段拖动
                .build();

        // The bean receives the integer progress the bar reports, within the configured 1 to 4
        // range. Changes made before any data arrives are dropped by the null check.
        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if(touchBean!=null) touchBean.setSpeed(progress);
                Logger.w(TAG,"onProgressChanged() %d > %f.", progress, progressFloat);
            }

            @Override
            public void onStartTrackingTouch(int progress, float progressFloat) {
            }

            @Override
            public void onStopTrackingTouch(int progress, float progressFloat) {
            }
        });
    }

    /**
     * Null-safe. The bean's integer speed becomes the bar's progress.
     */
    private void updateSpeedBar(TouchBean motionBean) {
        if (motionBean != null)
            speedSeekBar.setProgress(motionBean.getSpeed());
    }

    /**
     * Only the on branch does anything: isTvChange is not read, and with false both the bar and
     * the bean are left untouched. Turning on forces type 7, sets keycode 10004, syncs the bar and
     * makes it visible if isShown reports it hidden.
     */
    @Override
    protected void applyState(boolean isOn, boolean isTvChange) {
        if (isOn) {
            touchBean.setType(7);
            // A zero speed lies below the bar's minimum of 1, so it is replaced with the default
            // before the bar is synced.
            if (touchBean.getSpeed() == 0)
                touchBean.setSpeed(defaultSpeed);
            touchBean.setKeycode(10004);
            updateSpeedBar(touchBean);
            if (!speedSeekBar.isShown())
                speedSeekBar.setVisibility(View.VISIBLE);
        }
    }

}
