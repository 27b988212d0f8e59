/*
 * Edits a MotionBean's speed. The panel hides the shared layout's center area and label and reuses
 * the center seek bar as a 1..100 speed bar that writes to the bound bean on every change.
 * onDataChanged turns the mode on only for type 4 and then shows the stored speed. applyMode sets
 * type 4 when turned on and replaces a zero speed with defaultSpeed when the change comes from the
 * checkbox.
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

public class DragViewConfigMotionEye extends ConfigView {

    private MotionBean motionBean;
    private SuperTextView centerText;
    private SuperTextView halfCenterText;// 隐藏辅助TextView
    private BubbleSeekBar speedSeekBar;
    private LinearLayout centerContainer;
    /**
     * The speed given to a bean whose speed is 0 when the mode is enabled through the checkbox.
     */
    private int defaultSpeed = 20;

    public DragViewConfigMotionEye(Context context) {
        super(context);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        Logger.d(TAG, "notifyDataChanged:" + getData());
        if (getData() instanceof MotionBean) {
            motionBean = (MotionBean) getData();
            // The speed bar is filled only for type 4. For other types it keeps whatever value it
            // last showed.
            if (motionBean.getType() == 4) {
                setModeChecked(true);
                speedSeekBar.setProgress(motionBean.getSpeed());
            } else {
                setModeChecked(false);
            }
        }
    }

    @Override
    protected void initContentView(View view) {
        super.initContentView(view);
        centerText = view.findViewById(R.id.drag_config_container_center_stv);
        centerContainer = view.findViewById(R.id.drag_config_container_center_ll);
        speedSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);
        halfCenterText = view.findViewById(R.id.drag_config_container_center_stv_haf);
        centerContainer.setVisibility(GONE);
        halfCenterText.setVisibility(GONE);
        // INVISIBLE keeps the label's space in the layout, while the other hidden views use GONE
        // and give theirs up.
        centerText.setVisibility(View.INVISIBLE);

        speedSeekBar
                .getConfigBuilder()
                .max(100)
                .min(1)
                .build();
        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (motionBean != null) {
                    motionBean.setSpeed(progress);
                }
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) { }

            @Override
            public void onProgressFinally(int progress, float progressFloat) { }
        });
    }

    @Override
    protected void applyMode(boolean isLand, boolean needSyn) {
        // Type 4 is set whenever the mode turns on, with or without needSyn. For example, a bean
        // with speed 0 enabled through the checkbox ends with speed 20 on the bar. Going back to
        // type 1 happens only for checkbox-driven calls.
        if (isLand) {
            motionBean.setType(4);
            if (needSyn) {// 通过checkbox切换的模式
               if (motionBean.getSpeed() == 0){
                   motionBean.setSpeed(defaultSpeed);
               }
            }
            speedSeekBar.setProgress(motionBean.getSpeed());
            // Makes the bar visible if it is not currently shown.
            if (!speedSeekBar.isShown()){
                speedSeekBar.setVisibility(VISIBLE);
            }
        } else {
            if (needSyn) {// 通过checkbox切换的模式
                motionBean.setType(1); // 默认是普通按键模式
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.drag_config_setting_normal_view;
    }
}
