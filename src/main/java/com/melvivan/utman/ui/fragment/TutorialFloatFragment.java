/*
 * Overlay-permission tutorial page driven by TutorialPresenter through the FloatWindowContract
 * view. "To open" hands off to the presenter's permission watching, and "not now" asks for
 * confirmation and then moves on through showFloat. shouldShowFloat places a small, centered,
 * non-focusable overlay through DragViewManager's WindowManager; the overlay's back button removes
 * it and returns to the main and tutorial activities. onResume removes an overlay that is still
 * attached and moves on the same way, and floatView is cached so that adding and removing act on
 * one instance.
 */
package com.melvivan.utman.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.contract.FloatWindowContract;
import com.melvivan.utman.drag.DragViewManager;
import com.melvivan.utman.mvp.model.PermissionPresenter;
import com.melvivan.utman.presenter.TutorialPresenter;
import com.melvivan.utman.base.HjMvpFragment;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.util.TutorialUtils;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * 权限教程：悬浮窗权限
 */
public class TutorialFloatFragment extends HjMvpFragment<TutorialPresenter> implements FloatWindowContract.FloatWindowView {
    @BindView(R.id.tv_pm_title)
    SuperTextView mStvTitle;
    @BindView(R.id.tv_pm_desc)
    TextView mTvDesc;
    @BindView(R.id.iv_permission_image)
    ImageView mIvDesc;
    @BindView(R.id.btn_to_open)
    SuperTextView mStvToOpen;
    /**
     * Overlay view inflated once by getFloatView; a non-null parent means it is currently added to
     * the window manager.
     */
    private View floatView;

    public static TutorialFloatFragment newInstance() {
        return new TutorialFloatFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_permission_layout;
    }

    @Override
    public TutorialPresenter createPresenter() {
        return new TutorialPresenter(this, new PermissionPresenter());
    }

    @Override
    protected void initViews() {
        mStvTitle.setText(R.string.tutorial_float_title);
        mTvDesc.setText(R.string.tutorial_float_desc);
        mIvDesc.setImageResource(R.drawable.permission_illustration_float_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // floatView stays null until shouldShowFloat first runs, so an ordinary resume does
        // nothing here.
        if (floatView != null && floatView.getParent() != null) {
            try {
                DragViewManager.getInstance().getWindowManager().removeViewImmediate(floatView);
            } catch (Exception e) {
                // 忽略移除失败
            }
            // Back without the overlay's button: go on as shouldShowFloat does for a resumed page.
            showFloat(true);
        }
    }


    @OnClick({R.id.btn_to_open, R.id.tv_permission_ensure})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open://去打开
                getPresenter().startWatchingPermission();
                break;
            case R.id.tv_permission_ensure: {//点击暂不开启
                if (getActivity() != null) {
                    // Any earlier dialog with the same tag is removed first, so repeated taps do
                    // not stack dialogs.
                    Fragment float_ensure = getActivity().getSupportFragmentManager().findFragmentByTag("float_ensure");
                    if (float_ensure != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(float_ensure).commitAllowingStateLoss();
                    }

                    // Request code 2018 is passed to the dialog, and only onConfirm is overridden
                    // here.
                    SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance(2018,
                            getString(R.string.dragv_feedback_detect_hint_name), getString(R.string.user_ensure_float_tips), getString(R.string.user_ensure_), getString(R.string.user_cancel));
                    simpleDialogFragment.setListener(new SimpleDialogFragment.NoOpDialogListener() {
                        @Override
                        public void onConfirm(int requestCode) {
                            getPresenter().setOverlayVisible(true);
                            showFloat(true);
                        }
                    });
                    simpleDialogFragment.show(getActivity().getSupportFragmentManager(), "float_ensure");
                }
            }

            break;

        }
    }


    @Override
    public void showFloat(boolean open) {
        ISupportFragment f = TutorialUtils.getTutorialFragment(getActivity());
        // showFloat(false) does nothing.
        if (open) {
            // When a tutorial fragment is available the result goes to it; otherwise the activity
            // is finished and a BusEvent with code 2 is posted.
            if (f != null) {
                setResultFragment(f);
            }else{
                if (getActivity()!=null) {
                    getActivity().finish();
                }
                RxBus.getDefault().post(new BusEvent(2));
            }
        }


    }


    @Override
    public void onFloatStateRefresh() {
    }

    /**
     * 显示悬浮窗
     */
    @Override
    public boolean shouldShowFloat() {
        if (getContext() == null) {
            return false;
        }

        // On a page that is detached, resumed, removing or hidden, no overlay is added: the page
        // moves on through showFloat(true) and reports true.
        if (isDetached() || isResumed() || isRemoving() || isHidden()) {
            showFloat(true);
            return true;
        }
        // DragViewManager is initialized lazily with this context before its window manager and
        // params are read.
        if (!DragViewManager.getInstance().isInited()) {
            DragViewManager.getInstance().init(getContext());
        }
        WindowManager windowManager = DragViewManager.getInstance().getWindowManager();
        WindowManager.LayoutParams layoutParams = DragViewManager.getInstance().getLayoutParams();
        // The overlay never takes key focus, and touches outside it reach the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity = Gravity.CENTER;
        // 257 x 172 dp, converted to pixels for the current density.
        layoutParams.width = DensityUtil.dp2px(257);
        layoutParams.height = DensityUtil.dp2px(172);


        try {
            // A failed add, for instance when the view is already attached, is logged and reported
            // as false.
            windowManager.addView(getFloatView(), layoutParams);
            return true;
        } catch (Exception e) {
            Logger.debug("TutorialFloatFragment", "error:", e);
            return false;
        }
    }

    /**
     * 获取悬浮窗view
     */
    private View getFloatView() {
        // Reusing one instance keeps addView and removeViewImmediate working on the same view.
        if (floatView != null) {
            return floatView;
        }

        floatView = getLayoutInflater().inflate(R.layout.permissions_float_open, null);
        floatView.findViewById(R.id.tv_back).setOnClickListener(view -> onCloseClicked(view));
        return floatView;
    }

    /**
     * 关闭悬浮窗
     */
    private void onCloseClicked(View view) {
        try {
            // Removal throws when the overlay is no longer attached; the error is ignored so
            // navigation still happens.
            DragViewManager.getInstance().getWindowManager().removeViewImmediate(floatView);
        } catch (Exception e) {
            // 忽略移除失败
        }

        getPresenter().openMainActivity();
        // The overlay flag is set only while the tutorial is unfinished.
        if (!getPresenter().isTutorialDone()) {
            getPresenter().setOverlayVisible(true);
        }
        if(getActivity()!=null) {
            TutorialUtils.SettingsIntents.openTutorialActivity(getActivity());
        }

    }
}
