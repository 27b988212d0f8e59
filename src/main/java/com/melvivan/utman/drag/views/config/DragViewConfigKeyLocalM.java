/*
 * Edits a local-move key's KeyBean, whose R field picks how the move area behaves. The code's own
 * comments name R -2 as no area and no border, and R -3 as full screen. A positive R is a radius
 * set on a seek bar. onDataChanged binds the bean and fills the mode checkbox, key label,
 * mouse-protect switch and fire-balance bar. applyMode, when the mode is on, normalises R and EndX
 * and highlights the matching option. onClick lets the user choose an option, writes R and EndX
 * and calls refreshConfig. Selection styling is kept by clearing the options in resetChildViews
 * before highlighting one.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.util.KeyCodes;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class DragViewConfigKeyLocalM extends ConfigView implements View.OnClickListener {

    private KeyBean mKeyBean;

    private SuperTextView mCenterText;
    private LinearLayout mCenterLayout;
    private LinearLayout fireBalanceContainer;// 射击平衡
    private LinearLayout rSetContainer; // r限制区域边框

    private BubbleSeekBar rSetSeekBar;
    private BubbleSeekBar fireBalanceSeekBar;
    private SwitchButton mouseProtectSwitch;

    private SuperTextView halfCenterText ;// 隐藏辅助TextView

    private SuperTextView childOneText ;
    private SuperTextView childTwoText ;
    private SuperTextView childThreeText ;

    /**
     * Half the drag_dor_view_width dimension in pixels, used as the default R whenever R is zero
     * or not positive. For example, a 120 px dimension gives 60.
     */
    private int halfDorViewWidth;
    /**
     * Holds the first two option labels, which resetChildViews restores to unselected colours. The
     * third label is hidden there instead.
     */
    private List<SuperTextView> childTexts; // 为了恢复默认背景色

    public DragViewConfigKeyLocalM(Context context) {
        super(context);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        Logger.d(TAG, "notifyDataChanged:" + getData());

        if (getData() instanceof KeyBean) {
            mKeyBean = (KeyBean) getData();

           // 局部移动键
            if (mKeyBean.getType() == KeyBean.TYPE_KEEP_MOUSE) {
                setModeChecked(true);
            } else {
                setModeChecked(false);
            }

            // The stored key code is mapped through mapKeyCode with the current config view's tag
            // before it is turned into a label, so the text shown depends on that tag as well as
            // on the code.
            int keyCode = mapKeyCode(mKeyBean.getKeycode(), (String) getCurConfigView().getTag());
            mCenterText.setText(KeyCodes.keyCodeToLabel(keyCode));
            mouseProtectSwitch.setChecked(mKeyBean.getUpmouse() == 1);
            // Fire-balance progress is set through the bar's config builder from the bean's
            // yaqiang value.
            fireBalanceSeekBar.getConfigBuilder().progress((mKeyBean.getYaqiang())).build();
        }
    }

    @Override
    protected void initContentView(View view) {
        super.initContentView(view);
        childTexts = new ArrayList<>();

        halfDorViewWidth = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        mCenterText = view.findViewById(R.id.drag_config_container_center_stv);
        halfCenterText = view.findViewById(R.id.drag_config_container_center_stv_haf);

        rSetSeekBar = view.findViewById(R.id.drag_config_fps_r_set_seek_bar);
        fireBalanceSeekBar = view.findViewById(R.id.drag_config_fps_fire_balance_seek_bar);
        fireBalanceContainer = view.findViewById(R.id.drag_config_fps_fire_balance_container);
        mCenterLayout = view.findViewById(R.id.drag_config_container_center_ll);
        rSetContainer = view.findViewById(R.id.drag_config_fps_r_set_container);

        mouseProtectSwitch = view.findViewById(R.id.toggle_is_mouse_protect);
        mouseProtectSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (mKeyBean != null) {
                    mKeyBean.setUpmouse(isChecked ? 1 : 0);
                }
            }
        });

        childOneText  = view.findViewById(R.id.drag_config_container_center_child_stv_one);
        childTwoText   = view.findViewById(R.id.drag_config_container_center_child_stv_two);
        childThreeText = view.findViewById(R.id.drag_config_container_center_child_stv_three);

        childOneText.setCorner((float) DensityUtil.dp2px(getContext(), 2));
        childTwoText.setCorner((float) DensityUtil.dp2px(getContext(), 2));
        childThreeText.setCorner((float) DensityUtil.dp2px(getContext(), 2));

        childOneText.setText(R.string.drag_config_no_border);
        childTwoText.setText(R.string.drag_config_full_screen);
        childThreeText.setText(R.string.drag_config_enable_border);

        childOneText.setOnClickListener(this);
        childTwoText.setOnClickListener(this);

        // The radius bar runs from half the dor view width up to half the shorter screen side. For
        // example, a 1080×2340 screen with a 120 px dimension gives a range of 60..540.
        int screenMinSize = Math.min(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
        int windowDefaultRadius = screenMinSize / 2;
        int radiusMinLimit = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        rSetSeekBar
                .getConfigBuilder()
                .progress(5f)
                .max(windowDefaultRadius)
                .min(radiusMinLimit)
                .build();
        // R follows the bar on every change while dragging, and the release callbacks do nothing.
        rSetSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (mKeyBean != null) {
                    mKeyBean.setR(progress);
                }
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) { }

            @Override
            public void onProgressFinally(int progress, float progressFloat) { }
        });

        // Unlike the radius, fire balance is saved only when the finger lifts, through
        // onProgressActionUp.
        fireBalanceSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {
                mKeyBean.setYaqiang(progress);
            }

            @Override
            public void onProgressChanged(int progress, float progressFloat) { }

            @Override
            public void onProgressFinally(int progress, float progressFloat) { }
        });

        halfCenterText.setVisibility(GONE);

        childTexts.add(childOneText);
        childTexts.add(childTwoText);

        mCenterText.setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.drag_config_setting_key_strafe_view;
    }

    /**
     * With the mode on, an R of 0 first becomes halfDorViewWidth. An R of -2 then keeps the
     * no-border option, and any other value selects full screen, turning a positive R into -3. For
     * example, R=0 becomes 60, and being positive it ends as -3. Both paths set EndX to -101. With
     * the mode off, only a checkbox-driven call resets the type to normal.
     */
    @Override
    protected void applyMode(boolean isLand, boolean needSyn) {
        if (isLand) {
            if (needSyn) {// 通过checkbox切换的模式
                mKeyBean.setType(KeyBean.TYPE_KEEP_MOUSE);
            }
            if (mKeyBean.getR() == 0) {
                mKeyBean.setR(halfDorViewWidth);
            }

            mCenterText.setVisibility(VISIBLE);

            // Clears all highlights first so that exactly one listed option appears selected
            // afterwards.
            resetChildViews();
            if (mKeyBean.getR() == -2) {
                setChildSelected(childOneText);
                mKeyBean.setEndX(-101);
            } else  {
                if (mKeyBean.getR() > 0) {
                    mKeyBean.setR(-3);
                }
                setChildSelected(childTwoText);
                mKeyBean.setEndX(-101);
            }
        } else {
            if (needSyn) {// 通过checkbox切换的模式
                mKeyBean.setType(KeyBean.TYPE_NORMAL); // 默认是普通按键模式
            }
        }
    }

    /**
     * Hides the radius row, gives each listed option the unselected colours and hides the third
     * option. Every selection path calls this before highlighting its choice.
     */
    private void resetChildViews() {
        rSetContainer.setVisibility(GONE);
        if (childTexts != null && childTexts.size() > 0) {
            for (SuperTextView superTextView : childTexts) {
                setChildUnselected(superTextView);
            }
        }
        childThreeText.setVisibility(GONE);
    }

    /**
     * Unselected look is a half-blue fill with white text. setChildSelected swaps it to a white
     * fill with blue text.
     */
    private void setChildUnselected(SuperTextView superTextView) {
        if (superTextView == null) return;

        superTextView.setSolid(ContextCompat.getColor(getContext(), R.color.half_blue));
        superTextView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void setChildSelected(SuperTextView superTextView) {
        if (superTextView == null) return;

        superTextView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        superTextView.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }


    /**
     * Each option resets the highlights, writes R and EndX to the bean, highlights the clicked
     * label and calls refreshConfig. Clicking the key label only gives visual feedback.
     */
    @Override
    public void onClick(View v) {
        // 决定这个视图是无限滑动的还是划定区域的
        int resContainerId = v.getId();
        if (resContainerId == R.id.drag_config_container_center_child_stv_one) {
            // 无区域无边框
            resetChildViews();
            mKeyBean.setR(-2);
            mKeyBean.setEndX(-101);
            setChildSelected((SuperTextView) v);
            refreshConfig();
        } else if (resContainerId == R.id.drag_config_container_center_child_stv_two) {
            // 铺满全屏(默认)
            resetChildViews();
            mKeyBean.setR(-3);
            mKeyBean.setEndX(-101);
            setChildSelected((SuperTextView) v);
            refreshConfig();
        } else if (resContainerId == R.id.drag_config_container_center_child_stv_three) {
            // 区域边界
            resetChildViews();
            // Any R of zero or below, such as -2 or -3, is replaced with halfDorViewWidth before
            // the radius bar is shown, so the bar opens on a real radius. EndX is -100 here,
            // compared with -101 for the other two options.
            if (mKeyBean.getR() <= 0){// 小于等于 0 的需要值补齐
                mKeyBean.setR(halfDorViewWidth);
            }
            mKeyBean.setEndX(-100);
            refreshConfig();

            rSetSeekBar.setProgress(mKeyBean.getR());
            rSetContainer.setVisibility(VISIBLE);
            setChildSelected((SuperTextView) v);
        } else if (resContainerId == R.id.drag_config_container_center_stv) {
            // Dims the key label to half opacity for 50 ms as click feedback.
            mCenterText.setAlpha(0.5f);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCenterText.setAlpha(1f);
                }
            }, 50);
        }
    }
}
