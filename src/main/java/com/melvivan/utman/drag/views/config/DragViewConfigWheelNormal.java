/*
 * Configuration panel for a wheel item. It hides the seek bar and center container and only shows
 * a direction label. When data arrives, the label reads the scroll direction from the
 * DragViewWheel this panel is attached to. Tapping the label gives brief visual feedback without
 * changing any data.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;

/**
 * 轮转
 */
public class DragViewConfigWheelNormal extends ConfigView implements View.OnClickListener {
    private SuperTextView directionText;
    private LinearLayout centerContainer;
    private BubbleSeekBar speedSeekBar;
    private SuperTextView secondaryText;

    private MouseWheelBean wheelBean;
    private DragViewWheel wheelView;

    public DragViewConfigWheelNormal(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }

    /**
     * Drops the label to half opacity and restores it 50 ms later as press feedback. No bean or
     * view state changes.
     */
    @Override
    public void onClick(View v) {
        directionText.setAlpha(0.5f);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                directionText.setAlpha(1.0f);
            }
        }, 50);
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        Logger.d(TAG, "notifyDataChanged:" + getData());
        // The cast to DragViewWheel and the isWheelUp call both need setCurConfigView to have been
        // given a wheel item before data is delivered.
        if (getData() instanceof MouseWheelBean) {
            wheelBean = (MouseWheelBean) getData();
            wheelView = (DragViewWheel) getCurConfigView();
            applyState(true);
            if (wheelView.isWheelUp())
                directionText.setText("wheel-up");
            else directionText.setText("wheel-down");
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        directionText = view.findViewById(R.id.drag_config_container_center_stv);
        secondaryText = view.findViewById(R.id.drag_config_container_center_stv_haf);
        speedSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);
        centerContainer = view.findViewById(R.id.drag_config_container_center_ll);
        // Both the container and the seek bar stay hidden, because a wheel item has no value to
        // adjust here.
        centerContainer.setVisibility(GONE);
        speedSeekBar.setVisibility(GONE);
        directionText.setOnClickListener(this);
    }

    /**
     * Both flags are ignored. Any state simply keeps the direction label visible.
     */
    @Override
    protected void applyState(boolean isOn, boolean isTvChange) {
        directionText.setVisibility(View.VISIBLE);
    }
}
