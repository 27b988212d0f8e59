/*
 * Binds a double-point key's settings panel to a KeyBean. initContentView finds the widgets, hides
 * the center label and center seek bar, and wires the switches and the delay bar so that each user
 * change is written straight into mKeyBean. onDataChanged then reads the bound bean back into the
 * widgets: the mode checkbox from its type, the mouse-protect and reset-motion switches from 0/1
 * flags, the go-with-mouse switch from global-control value 4, and the down-up delay bar.
 * applyMode switches the bean between double-point and normal type. onDataChanged uses the widget
 * fields directly, so initContentView must run first.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.suke.widget.SwitchButton;

public class DragViewConfigKeyDoubleClick extends ConfigView {

    /**
     * The bean being edited. It stays null until onDataChanged receives a KeyBean, which is why
     * the switch and bar listeners check it before writing.
     */
    private KeyBean mKeyBean;
    private SuperTextView mCenterText;
    private SuperTextView mCenterHalf;
    private SuperTextView mDescText;
    private LinearLayout mDoubleClickCenterLL;
    private LinearLayout mDoubleClickMouseProtectLL;
    private LinearLayout mDoubleClickGoWithMouseDownLL;
    private LinearLayout mDoubleClickDownUpDelayLL;
    private LinearLayout mResetMotionTitleLL;
    private BubbleSeekBar mDoubleClickCenterSeekBar;
    private BubbleSeekBar mDownUpDelayBar;
    private SwitchButton mMouseProtectSwitch;
    private SwitchButton mGoWithMouseSwitch;
    private SwitchButton mResetMotionSwitch;


    public DragViewConfigKeyDoubleClick(Context context) {
        super(context);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        Logger.d(TAG, "notifyDataChanged:" + getData());

        if (getData() instanceof KeyBean) {
            mKeyBean = (KeyBean) getData();

            // The mode checkbox is checked only for TYPE_DOUBLE_POINT, and every other type shows
            // it unchecked.
            if (mKeyBean.getType() == KeyBean.TYPE_DOUBLE_POINT) {
                setModeChecked(true);
            } else {
                setModeChecked(false);
            }

            // Upmouse is an int flag where 1 means on, so any other stored value shows the switch
            // off.
            mMouseProtectSwitch.setChecked(mKeyBean.getUpmouse() == 1);
            updateGlobalCtrl(mKeyBean.getGlobalctrl());

            // 上移按键 下移之间的间隔时间的seekBar
            if (0 == mKeyBean.getDownupDelay()) {
                // A zero delay is treated as unset. With a container whose game package equals the
                // one named here, it becomes 100. With no container at all, it becomes 1. With a
                // container for any other package, it is left as it is.
                if (DragItemManager.getInstance().getContainer() != null) {
                    if (DragItemManager.getInstance().getContainer().getGamePkgName().equals("com.tencent.tmgp.sgame")) {
                        mKeyBean.setDownupDelay(100);
                    }
                } else {
                    mKeyBean.setDownupDelay(1);
                }
            }
            // The bar was limited to 1..500 in initContentView.
            mDownUpDelayBar.setProgress(mKeyBean.getDownupDelay());

            // 复位手势互斥开关
            mResetMotionSwitch.setChecked(mKeyBean.getResetMotion() == 1);
        }
    }

    /**
     * Only global-control value 4 turns the go-with-mouse switch on. For example, 0, 1 or 3 all
     * show it off.
     */
    private void updateGlobalCtrl(int ctrl) {
        if (ctrl == 4) {
            mGoWithMouseSwitch.setChecked(true);
        } else {
            mGoWithMouseSwitch.setChecked(false);
        }
    }

    @Override
    protected void initContentView(View view) {
        super.initContentView(view);
        Logger.i(DragViewConfigKeyDoubleClick.class.getSimpleName(), "tester, initContentView");
        mCenterText = view.findViewById(R.id.drag_config_container_center_stv);
        mDoubleClickCenterLL = view.findViewById(R.id.drag_config_container_center_ll);
        mDoubleClickDownUpDelayLL = view.findViewById(R.id.drag_config_down_up_delay_container);
        mDoubleClickCenterSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);//不显示的
        mDownUpDelayBar = view.findViewById(R.id.drag_config_down_up_delay_seek_bar);
        mCenterHalf = view.findViewById(R.id.drag_config_container_center_stv_haf);//不显示的
        mDescText = view.findViewById(R.id.drag_config_go_with_mouse_own_show_up_hide_desc);

        // 复位手势标题行
        mResetMotionTitleLL = view.findViewById(R.id.drag_config_reset_motion_container);

        mDoubleClickMouseProtectLL = view.findViewById(R.id.toggle_is_mouse_protect_container);
        mMouseProtectSwitch = view.findViewById(R.id.toggle_is_mouse_protect);
        mResetMotionSwitch = view.findViewById(R.id.drag_config_reset_motion);

        // 初始化显示的View of 显隐藏手柄同时按下
        mDoubleClickGoWithMouseDownLL = view.findViewById(R.id.drag_config_container_go_with_mouse_down_show_up_hide);
        mGoWithMouseSwitch = view.findViewById(R.id.drag_config_go_with_mouse_own_show_up_hide);

        mDescText.setText(R.string.drag_config_go_with_mouse_down_show_up_hide);

        mMouseProtectSwitch.setOnCheckedChangeListener(this::onMouseProtectChecked);
        // The listener is held in a local and attached to mGoWithMouseSwitch further down, after
        // the delay bar is set up.
        SwitchButton.OnCheckedChangeListener goWithMouseListener = this::onGoWithMouseChecked;

        // 上移之后 下移之间的时间差
        mDownUpDelayBar
                .getConfigBuilder()
                .min(1)
                .max(500)
                .build();
        // The delay is written on every progress change, not only on release, so the bean always
        // holds the value the bar shows.
        mDownUpDelayBar.setOnProgressChangedListener(new BubbleSeekBar.SimpleOnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);
                if (mKeyBean != null) {
                    mKeyBean.setDownupDelay(progress);
                }
            }
        });

        // 复位手势互斥开关
        mResetMotionSwitch.setOnCheckedChangeListener(this::onResetMotionChecked);
        mGoWithMouseSwitch.setOnCheckedChangeListener(goWithMouseListener);
        mGoWithMouseSwitch.setEnableEffect(false);
        // This layout is shared with the normal-key and motion panels, and this panel hides its
        // center label, half label, center container and center seek bar.
        mDoubleClickCenterLL.setVisibility(GONE);
        mCenterHalf.setVisibility(GONE);
        mCenterText.setVisibility(GONE);
        mDoubleClickCenterSeekBar.setVisibility(GONE);
    }


    /**
     * Maps the switch state to the bean's 0/1 upmouse flag. Changes made before a bean is bound
     * are dropped.
     */
    private void onMouseProtectChecked(SwitchButton buttonView, boolean isChecked) {
        if (null != mKeyBean) {
            mKeyBean.setUpmouse(isChecked ? 1 : 0);
        }
    }

    /**
     * Writes 4 when checked and 0 when cleared, the same values updateGlobalCtrl reads back. The
     * identity check keeps other switches from changing the bean through this method.
     */
    private void onGoWithMouseChecked(SwitchButton buttonView, boolean isChecked) {
        Logger.d(TAG, " dev >  %s  ischecked  %s ", buttonView, isChecked);
        if (buttonView == mGoWithMouseSwitch) {
            if (null != mKeyBean) {
                if (isChecked) {
                    mKeyBean.setGlobalctrl(4);
                } else {
                    mKeyBean.setGlobalctrl(0);
                }
            }
        }
    }


    /**
     * 复位手势互斥开关
     */
    private void onResetMotionChecked(SwitchButton button, boolean isChecked) {
        // Stores the reset-motion switch as a 0/1 flag, the form onDataChanged compares against 1.
        if (mKeyBean != null) {
            mKeyBean.setResetMotion(isChecked ? 1 : 0);
        }
    }


    /**
     * isLand true turns the double-point mode on. The type is rewritten only when needSyn is true,
     * so a call without it changes nothing. A KeyBean must already be bound, since mKeyBean is
     * used here without a check.
     */
    @Override
    protected void applyMode(boolean isLand, boolean needSyn) {

        if (isLand) {
            if (needSyn) {
              mKeyBean.setType(KeyBean.TYPE_DOUBLE_POINT);
              // 种子数据
              mKeyBean.setEndX(mKeyBean.getX());
              mKeyBean.setEndY(mKeyBean.getY());
            }
        } else {
            if (needSyn) {
              mKeyBean.setType(KeyBean.TYPE_NORMAL);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.drag_config_setting_normal_view;
    }
}
