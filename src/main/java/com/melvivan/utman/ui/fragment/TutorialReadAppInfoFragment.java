/*
 * Shows the tutorial page that asks the user to let the app read other apps' usage information, on
 * the shared permission layout. The presenter is built by this fragment, which acts as its view,
 * and every call goes through a cast of getPresenter() to TutorialPresenter. Tapping the open
 * button either shows a presenter dialog whose actions return to the tutorial activity, or falls
 * back to a toast and system settings. The confirm link shows a dialog whose confirmation sets the
 * model's float flag and calls showFloat(true), which moves the tutorial on. Each resume closes
 * any presenter dialog and restarts the tutorial check.
 */
package com.melvivan.utman.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.contract.FloatWindowContract;
import com.melvivan.utman.base.HjMvpFragment;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.mvp.PresenterLifecycle;
import com.melvivan.utman.mvp.model.PermissionPresenter;
import com.melvivan.utman.presenter.TutorialPresenter;
import com.melvivan.utman.util.ToastUtils;
import com.melvivan.utman.util.TutorialUtils;

import me.yokeyword.fragmentation.ISupportFragment;

public class TutorialReadAppInfoFragment extends HjMvpFragment implements FloatWindowContract.FloatWindowView {

    @BindView(R.id.iv_permission_image)
    ImageView mIvDesc;
    @BindView(R.id.tv_pm_desc)
    TextView mTvDesc;
    @BindView(R.id.btn_to_open)
    SuperTextView mStvToOpen;
    @BindView(R.id.tv_pm_title)
    SuperTextView mStvTitle;

    /**
     * Delegates to buildPresenter, so the TutorialPresenter casts elsewhere hold only while
     * buildPresenter returns that type.
     */
    @Override
    public PresenterLifecycle createPresenter() {
        return buildPresenter();
    }

    public static TutorialReadAppInfoFragment newInstance() {
        return new TutorialReadAppInfoFragment();
    }

    /**
     * Passes this fragment as the view and a new PermissionPresenter as the model; the confirm
     * handler later reaches that model through getModel().
     */
    public TutorialPresenter buildPresenter() {
        return new TutorialPresenter(this, new PermissionPresenter());
    }

    /**
     * Runs every time the page comes back to the front, for example after the user returns from
     * settings: the old dialog is closed before the check runs again with the current context.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TutorialPresenter) getPresenter()).dismissDialog();
        ((TutorialPresenter) getPresenter()).startTutorialCheck(getContext());
    }

    /**
     * The layout is shared with other permission pages, so the title, description, illustration
     * and button text set here are what make it the usage-information page.
     */
    @Override
    protected void initViews() {
        mStvTitle.setText(R.string.tutorial_read_app_title);
        mTvDesc.setText(R.string.tutorial_read_app_desc);
        mIvDesc.setImageResource(R.drawable.permission_illustration_usage_stats);
        mStvToOpen.setText(R.string.tutorial_read_app_title_to_open);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_permission_layout;
    }

    /**
     * Both views reach this one method through the debouncing listeners set up in the binding
     * class.
     */
    @OnClick({R.id.btn_to_open, R.id.tv_permission_ensure})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open:
                // When the presenter reports that settings opened, the dialog gets the service
                // label and onOpenSettingsClick for one action, and the jump-failure text and
                // onOpenSettingsDelayed for the other.
                if (((TutorialPresenter) getPresenter()).openAccessibilitySettings(getContext())) {
                    ((TutorialPresenter) getPresenter()).showDialog(getContext(),
                            ((TutorialPresenter) getPresenter()).getServiceLabel(getContext()),
                            this::onOpenSettingsClick,
                            getString(R.string.float_jump_read_app_info_fail), this::onOpenSettingsDelayed);
                } else {
                    // Fallback when settings could not be opened automatically: a toast, then
                    // general system settings.
                    ToastUtils.show(getContext(), getString(R.string.permission_setting_auto_open_failed));
                    ((TutorialPresenter) getPresenter()).openSystemSettings(getContext());
                }
                break;
            case R.id.tv_permission_ensure:
                // This branch needs the activity's fragment manager, so a detached fragment
                // returns without showing anything.
                if (getActivity() == null) {
                    return;
                }
                // Removes an earlier dialog under the same tag before showing a new one, so
                // repeated taps replace the dialog instead of stacking it.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("read_app_info");
                if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(2018, getString(R.string.dragv_feedback_detect_hint_name),
                        getString(R.string.ensure_read_app_info),
                        getString(R.string.user_ensure_), getString(R.string.user_cancel));
                // Only onConfirm is overridden; confirming marks the model as float-interactive
                // and then advances the tutorial.
                dialog.setListener(new SimpleDialogFragment.NoOpDialogListener() {
                    @Override
                    public void onConfirm(int requestCode) {
                        ((TutorialPresenter) getPresenter()).getModel().setFloatInteractive(true);
                        // Passing true selects the branch of showFloat that moves to the next
                        // step.
                        showFloat(true);
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "read_app_info");
                break;
        }
    }

    private void onOpenSettingsClick(View view) {
        ((TutorialPresenter) getPresenter()).dismissDialog();
        if (getActivity() != null) {
            TutorialUtils.SettingsIntents.openTutorialActivity(getActivity());
        }
    }

    /**
     * Same as onOpenSettingsClick, but 500 ms after the tutorial activity opens it also posts a
     * refresh event, queued through the button's view; it is skipped once unbind has set the
     * button field to null.
     */
    private void onOpenSettingsDelayed(View view) {
        ((TutorialPresenter) getPresenter()).dismissDialog();
        if (getActivity() != null) {
            TutorialUtils.SettingsIntents.openTutorialActivity(getActivity());
            if (mStvToOpen != null) {
                mStvToOpen.postDelayed(() -> postRefreshEvent(), 500);
            }
        }
    }

    /**
     * Because it is static, the delayed lambda that calls it holds no reference to the fragment.
     */
    private static void postRefreshEvent() {
        RxBus.getInstance().post(new BusEvent(3));
    }

    /**
     * A false argument does nothing. With true, an existing next tutorial fragment goes to
     * setResultFragment, and if that throws, the tutorial activity is opened instead; with no next
     * fragment, the activity finishes and BusEvent(2) is posted.
     */
    @Override
    public void showFloat(boolean isOpenPmSetting) {
        ISupportFragment fragment = TutorialUtils.getTutorialFragment(getActivity());
        if (isOpenPmSetting) {
            if (fragment != null) {
                try {
                    setResultFragment(fragment);
                } catch (Exception e) {
                    if (getActivity() != null) {
                        TutorialUtils.SettingsIntents.openTutorialActivity(getActivity());
                    }
                }
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                RxBus.getInstance().post(new BusEvent(2));
            }
        }
    }

    @Override
    public boolean shouldShowFloat() {
        return false;
    }

    /**
     * Shows the jump-failure dialog in the child fragment manager, first removing any earlier one
     * tagged "jump_fail" so that at most one is added per call.
     */
    @Override
    public void onFloatStateRefresh() {
        Logger.info("TutorialReadAppInfoFragment", "showJumpFailDialog");
        Fragment fragment = getChildFragmentManager().findFragmentByTag("jump_fail");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        SimpleDialogFragment.newInstance(0, getString(R.string.read_app_jump_fail_title),
                getString(R.string.read_app_jump_fail_content),
                getString(R.string.i_know), "", "", R.drawable.read_app_jump_fail, 0).show(getChildFragmentManager(), "jump_fail");
    }
}
