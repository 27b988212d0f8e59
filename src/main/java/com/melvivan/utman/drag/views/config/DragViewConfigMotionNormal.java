/*
 * Binds a MotionBean's type and speed to the mode switch and seek bar. onDataChanged takes the
 * bound item's bean and checks the switch when the bean's type equals getMotionType. ConfigView's
 * chain then reaches applyMode. There, an opening from data (needSyn false) only shows the speed,
 * while a user toggle (needSyn true) writes the new type, and a default speed when turning on.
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

/**
 * Config panel for a stick or touch motion in normal mode (type 1): the speed, 1 to 100, 20 when
 * the stored speed is 0. The FPS (2) and keyboard (3) panels differ only in the motion type.
 */
public class DragViewConfigMotionNormal extends ConfigView {

    /**
     * Null until onDataChanged sees a MotionBean; seek bar changes made before that are dropped.
     */
    protected MotionBean motionBean;
    private SuperTextView centerText;
    private SuperTextView halfCenterText;
    private BubbleSeekBar speedSeekBar;
    private LinearLayout centerContainer;
    /**
     * Given only when the user switches the mode on and the stored speed is 0.
     */
    private static final int DEFAULT_SPEED = 20;

    public DragViewConfigMotionNormal(Context context) {
        super(context);
    }

    /** The motion type this panel stands for. */
    protected int getMotionType() {
        return 1;
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        Logger.d(TAG, "notifyDataChanged:" + getData());
        if (getData() instanceof MotionBean) {
            motionBean = (MotionBean) getData();
            // If the data is not a MotionBean, motionBean keeps whatever it held before.
            if (motionBean.getType() == getMotionType()) {
                setModeChecked(true);
            } else {
                setModeChecked(false);
            }
        }
    }

    @Override
    protected void initContentView(View view) {
        // Runs from ConfigView's constructor, before this class's field initializers would run.
        // These fields must therefore stay without initializers, or they would overwrite the views
        // found here.
        super.initContentView(view);
        centerText = view.findViewById(R.id.drag_config_container_center_stv);
        centerContainer = view.findViewById(R.id.drag_config_container_center_ll);
        speedSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);
        halfCenterText = view.findViewById(R.id.drag_config_container_center_stv_haf);
        // The centre views are hidden, so the panel shows only the speed bar.
        centerContainer.setVisibility(GONE);
        halfCenterText.setVisibility(GONE);
        centerText.setVisibility(View.INVISIBLE);

        // Caps the speed the user can pick at 1 to 100.
        speedSeekBar.getConfigBuilder().max(100).min(1).build();
        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (motionBean != null) {
                    motionBean.setSpeed(progress);
                }
            }
        });
    }

    @Override
    protected void applyMode(boolean isLand, boolean needSyn) {
        if (isLand) {
            motionBean.setType(getMotionType());
            // The default is written only on a user toggle; opening a panel from data leaves a
            // stored 0 as it is.
            if (needSyn && motionBean.getSpeed() == 0) {
                motionBean.setSpeed(DEFAULT_SPEED);
            }
            speedSeekBar.setProgress(motionBean.getSpeed());
            speedSeekBar.setVisibility(VISIBLE);
        } else if (needSyn) {
            motionBean.setType(1);
        }
    }

    @Override
    protected int getLayoutRes() {
        // Overrides getLayoutRes directly, so the base constructor inflates this layout and then
        // calls initContentView.
        return R.layout.drag_config_setting_motion_view;
    }
}
