/*
 * Edits a MouseBean's strafe settings. onDataChanged caches the bean, checks the mode when its
 * type is 2 and loads its radius and move speed into two seek bars. The radius bar writes each
 * change into the cached bean, while the move-speed bar writes only when the finger lifts. A click
 * on one of three child texts selects that one alone. The first two also post a bus message and
 * then refresh the panel. applyMode sets type 2 when the mode is on, and type 1 when it is off and
 * syncing.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.bus.MessageBus;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.MouseBean;

/**
 * Config panel for the mouse in strafe mode (MouseBean type 2). The first two choices place the
 * select key (25 or 26) under the mouse item through bus messages 2 and 3; the radius and move
 * speed have their own seek bars.
 */
public class DragViewConfigMouseStrafe extends ConfigView implements View.OnClickListener {

    /**
     * Set only by onDataChanged. The listeners check it for null, but applyMode uses it unchecked,
     * so a MouseBean must arrive before the mode is applied.
     */
    private MouseBean mouseBean;
    private SuperTextView childOne;
    private SuperTextView childTwo;
    private SuperTextView childThree;
    private BubbleSeekBar rSetSeekBar;
    private BubbleSeekBar moveSpeedSeekBar;

    public DragViewConfigMouseStrafe(Context context) {
        super(context);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        Logger.d(TAG, "notifyDataChanged:" + getData());
        // Data of another type leaves the cached bean and both bars as they were.
        if (getData() instanceof MouseBean) {
            mouseBean = (MouseBean) getData();
            setModeChecked(mouseBean.getType() == 2);
            // A radius of 0 or less is not shown, and the bar keeps its previous position. The
            // bar's range starts at 1.
            if (mouseBean.getR() > 0) rSetSeekBar.setProgress(mouseBean.getR());
            moveSpeedSeekBar.setProgress(mouseBean.getMoveSpeed());
        }
    }

    @Override
    protected void initContentView(View view) {
        super.initContentView(view);
        // The two center texts of the shared layout are hidden. This panel uses the child texts
        // instead.
        view.findViewById(R.id.drag_config_container_center_stv).setVisibility(GONE);
        view.findViewById(R.id.drag_config_container_center_stv_haf).setVisibility(GONE);
        childOne = view.findViewById(R.id.drag_config_container_center_child_stv_one);
        childTwo = view.findViewById(R.id.drag_config_container_center_child_stv_two);
        childThree = view.findViewById(R.id.drag_config_container_center_child_stv_three);
        rSetSeekBar = view.findViewById(R.id.drag_config_fps_r_set_seek_bar);
        moveSpeedSeekBar = view.findViewById(R.id.drag_config_fps_fire_balance_seek_bar);
        childOne.setOnClickListener(this);
        childTwo.setOnClickListener(this);
        childThree.setOnClickListener(this);

        // The radius runs from 1 to 500 and is stored on every change.
        rSetSeekBar.getConfigBuilder().min(1).max(500).build();
        rSetSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (mouseBean != null) mouseBean.setR(progress);
            }
        });
        // The move speed runs from 0 to 100. Only onProgressActionUp is overridden, so the value
        // reaches the bean once, when the finger lifts.
        moveSpeedSeekBar.getConfigBuilder().min(0).max(100).build();
        moveSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressActionUp(int progress, float progressFloat) {
                if (mouseBean != null) mouseBean.setMoveSpeed(progress);
            }
        });
    }

    @Override
    protected void applyMode(boolean isLand, boolean needSyn) {
        if (isLand) {
            // Turning the mode on sets type 2 even without syncing. Turning it off sets type 1
            // only when syncing.
            mouseBean.setType(2);
        } else if (needSyn) {
            mouseBean.setType(1);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the clicked child stays selected. The other two are cleared on every click.
        childOne.setSelected(v == childOne);
        childTwo.setSelected(v == childTwo);
        childThree.setSelected(v == childThree);
        // The third child changes only the selection. It sends nothing and does not refresh.
        if (v == childThree) return;
        MessageBus.Message2 message = new MessageBus.Message2();
        // Example: a click on childOne sends what 2, and a click on childTwo sends what 3, each
        // with an empty Bundle.
        message.what = v == childOne ? 2 : 3;
        message.data = new Bundle();
        MessageBus.getInstance().dispatch(message);
        // The refresh comes after the message has been dispatched.
        refreshConfig();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.drag_config_setting_key_strafe_view;
    }
}
