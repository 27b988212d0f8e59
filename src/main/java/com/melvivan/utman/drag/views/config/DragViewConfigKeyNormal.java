/*
 * Edits a normal key's KeyBean. initContentView finds the widgets, hides the center area, center
 * seek bar and mouse-protect row, and attaches one shared listener to three go-with-mouse switches
 * that behave as a radio group. Per the code's own comments, checking a switch stores 1 for show,
 * 2 for hide or 3 for toggle and clears the other two, while unchecking stores 0. onDataChanged
 * binds the bean and sets the mode checkbox, key label, switches through updateGlobalCtrl, and
 * fire-balance bar. applyMode forces the bean to normal type when the mode is turned on.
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
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.util.KeyCodes;
import com.suke.widget.SwitchButton;

public class DragViewConfigKeyNormal extends ConfigView implements View.OnClickListener {

    /**
     * Null until onDataChanged binds a KeyBean, and the switch listener checks it before writing.
     */
    private KeyBean keyBean;

    private SuperTextView centerText;
    private SuperTextView halfCenterText;// 隐藏辅助TextView
    private BubbleSeekBar centerSeekBar;
    private BubbleSeekBar fireBalanceSeekBar;
    private LinearLayout centerContainer;
    private LinearLayout mouseProtectContainer;
    private LinearLayout goWithMouseOpenContainer;//打开
    private LinearLayout goWithMouseCloseContainer;//关闭
    private LinearLayout fireBalanceContainer;
    private LinearLayout goWithMouseToggleContainer;//切换

    private SwitchButton mouseProtectSwitch;
    private SwitchButton goWithMouseOpenSwitch;
    private SwitchButton goWithMouseCloseSwitch;
    private SwitchButton goWithMouseToggleSwitch;


    public DragViewConfigKeyNormal(Context context) {
        super(context);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        Logger.d(TAG, "notifyDataChanged:" + getData());

        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();

            // The checkbox is on only for TYPE_NORMAL.
            if (keyBean.getType() == KeyBean.TYPE_NORMAL) {
                setModeChecked(true);
            } else {
                setModeChecked(false);
            }
            // The label is built from the stored code mapped through mapKeyCode with the current
            // config view's tag.
            int keyCode = mapKeyCode(keyBean.getKeycode(), (String) getCurConfigView().getTag());
            centerText.setText(KeyCodes.keyCodeToLabel(keyCode));

            // The mouse-protect row is hidden in initContentView, but its switch still mirrors the
            // bean's upmouse flag.
            if (null != mouseProtectSwitch) {
                mouseProtectSwitch.setChecked(keyBean.getUpmouse() == 1);
            }
            updateGlobalCtrl(keyBean.getGlobalctrl());
            fireBalanceSeekBar.getConfigBuilder().progress(keyBean.getYaqiang()).build();
        }
    }

    @Override
    protected void initContentView(View view) {
        super.initContentView(view);
        centerText = view.findViewById(R.id.drag_config_container_center_stv);
        halfCenterText = view.findViewById(R.id.drag_config_container_center_stv_haf);
        centerSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);
        fireBalanceSeekBar = view.findViewById(R.id.drag_config_fps_fire_balance_seek_bar);
        centerContainer = view.findViewById(R.id.drag_config_container_center_ll);
        mouseProtectContainer = view.findViewById(R.id.toggle_is_mouse_protect_container);
        goWithMouseOpenContainer = view.findViewById(R.id.drag_config_container_go_with_mouse_open);
        goWithMouseCloseContainer = view.findViewById(R.id.drag_config_container_go_with_mouse_close);
        goWithMouseToggleContainer = view.findViewById(R.id.drag_config_container_go_with_mouse_toggle);
        fireBalanceContainer = view.findViewById(R.id.drag_config_fps_fire_balance_container);

        mouseProtectSwitch = view.findViewById(R.id.toggle_is_mouse_protect);
        goWithMouseOpenSwitch = view.findViewById(R.id.drag_config_go_with_mouse_open);
        goWithMouseCloseSwitch = view.findViewById(R.id.drag_config_go_with_mouse_close);
        goWithMouseToggleSwitch = view.findViewById(R.id.drag_config_go_with_mouse_toggle);

        goWithMouseOpenSwitch.setEnableEffect(false);
        goWithMouseCloseSwitch.setEnableEffect(false);
        goWithMouseToggleSwitch.setEnableEffect(false);

        // A single method reference serves all three go-with-mouse switches, and
        // onGoWithMouseChecked tells them apart by object identity.
        SwitchButton.OnCheckedChangeListener goWithMouseListener = this::onGoWithMouseChecked;

        // Fire balance is written only when the finger lifts from the bar.
        fireBalanceSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {
                keyBean.setYaqiang(progress);
            }

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {
            }
        });

        goWithMouseOpenSwitch.setOnCheckedChangeListener(goWithMouseListener);
        goWithMouseCloseSwitch.setOnCheckedChangeListener(goWithMouseListener);
        goWithMouseToggleSwitch.setOnCheckedChangeListener(goWithMouseListener);

        // Hides the center container and seek bar of the shared layout, which this panel leaves
        // unused.
        centerContainer.setVisibility(GONE);
        centerSeekBar.setVisibility(GONE);

        if (mouseProtectContainer != null) mouseProtectContainer.setVisibility(GONE);

        centerText.setOnClickListener(this);
    }

    /**
     * A checked switch first unchecks the other two and then writes its own value, so the final
     * value is its own even if those calls report back here and write 0. For example, checking
     * toggle while open is on clears open and leaves globalctrl 3.
     */
    private void onGoWithMouseChecked(SwitchButton buttonView, boolean isChecked) {
        Logger.d(TAG, " dev >  %s  ischecked  %s ", buttonView, isChecked);
        if (buttonView == mouseProtectSwitch) {
        } else if (buttonView == goWithMouseOpenSwitch) {
            if (null != keyBean) {
                if (isChecked) {
                    goWithMouseCloseSwitch.setChecked(false);
                    goWithMouseToggleSwitch.setChecked(false);
                    keyBean.setGlobalctrl(1); // 仅显示
                } else {
                    keyBean.setGlobalctrl(0);
                }
            }
        } else if (buttonView == goWithMouseCloseSwitch) {
            if (null != keyBean) {
                if (isChecked) {
                    goWithMouseOpenSwitch.setChecked(false);
                    goWithMouseToggleSwitch.setChecked(false);
                    keyBean.setGlobalctrl(2); // 仅隐藏
                } else {
                    keyBean.setGlobalctrl(0);
                }
            }
        } else if (buttonView == goWithMouseToggleSwitch) {
            if (null != keyBean) {
                if (isChecked) {
                    goWithMouseOpenSwitch.setChecked(false);
                    goWithMouseCloseSwitch.setChecked(false);
                    keyBean.setGlobalctrl(3); // 切换
                } else {
                    keyBean.setGlobalctrl(0);
                }
            }
        }
    }

    /**
     * Clears the other two switches before checking the matching one. Any value outside 1..3, such
     * as 0 or 4, leaves all three off.
     */
    private void updateGlobalCtrl(int ctrl) {
        if (ctrl == 1) {// 显示
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
            goWithMouseOpenSwitch.setChecked(true);
        } else if (ctrl == 2) {// 隐藏
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(true);
        } else if (ctrl == 3) {// 切换
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(true);
        } else {
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
        }
    }

    /**
     * Ignores needSyn and does nothing when the mode is off. When on, it sets normal type and
     * shows the key label.
     */
    @Override
    protected void applyMode(boolean isLand, boolean needSyn) {
        if (isLand) {
            keyBean.setType(KeyBean.TYPE_NORMAL);
            centerText.setVisibility(VISIBLE);
        }
    }

    /**
     * The only registered click target is the key label, which is dimmed for 50 ms as feedback.
     */
    @Override
    public void onClick(View v) {
        centerText.setAlpha(0.5f);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                centerText.setAlpha(1f);
            }
        }, 50);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.drag_config_setting_normal_view;
    }
}
