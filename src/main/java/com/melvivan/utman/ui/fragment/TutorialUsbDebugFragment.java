/*
 * Shows the tutorial page for turning on USB debugging. Each resume fills in the vendor text and
 * image, refreshes the status rows, and starts a one-second poll that keeps calling updateStatus
 * while isUsbDebugSecurityBlocking returns false. When schedulePoll finds that check true, it
 * clicks the open button itself, which hands the next tutorial fragment to setResultFragment.
 * Otherwise the button opens developer settings and, 500 ms later, shows a floating guide tip if
 * the fragment has paused, or moves to the device-info fragment if it has not. A link opens a
 * countdown dialog whose confirmation records the security setting as ignored.
 */
package com.melvivan.utman.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DeviceBrandUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.util.TutorialUtils;

import me.yokeyword.fragmentation.ISupportFragment;

public class TutorialUsbDebugFragment extends HjBaseFragment {

    @BindView(R.id.tv_pm_desc)
    TextView mTvUsbDebugDesc;
    @BindView(R.id.btn_to_open)
    Button mBtnToOpen;
    @BindView(R.id.usb_debug_image)
    ImageView mIvImageDesc;
    @BindView(R.id.usb_debug_adb_enable)
    SuperTextView mStvAdbEnable;
    @BindView(R.id.usb_debug_adb_security_enable)
    SuperTextView mStvAdbSecurityEnable;
    @BindView(R.id.usb_debug_web_guide)
    TextView mTvWebGuide;
    @BindView(R.id.tv_jump_security_setting)
    TextView mTvJump;

    /**
     * Set only in onAttach and used for every TutorialUtils call in place of getActivity().
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    protected void initViews() {
        // Underlines the two link-style text views.
        mTvWebGuide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvJump.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_usb_debug;
    }

    @OnClick({R.id.btn_to_open, R.id.usb_debug_web_guide, R.id.tv_jump_security_setting})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open:
                // A false result sends the user to developer settings; a true result moves on to
                // the next tutorial step.
                if (!TutorialUtils.PermissionChecker.isUsbDebugSecurityBlocking(activity)) {
                    // The 500 ms delay gives onPause time to run if settings came to the front,
                    // and retryOpenSettings reads the paused flag that onPause sets.
                    if (TutorialUtils.SettingsIntents.openDeveloperSettings(activity)) {
                        view.postDelayed(() -> retryOpenSettings(), 500);
                    } else {
                        // If developer settings cannot be opened, the flow falls back to the
                        // device-info page.
                        getSupportDelegate().start(TutorialDeviceInfoFragment.newInstance());
                    }
                } else {
                    setResultFragment(TutorialUtils.getTutorialFragment(activity));
                }
                break;
            case R.id.tv_jump_security_setting:
                // Returns early while a dialog with this tag exists, so repeated taps show only
                // one.
                if (getChildFragmentManager().findFragmentByTag("TutorialUsbDebugFragment_dialog") != null) {
                    return;
                }
                SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                        -1,
                        getString(R.string.permssion_usb_debug_requested_title),
                        getString(R.string.permssion_usb_debug_requested_msg),
                        getString(R.string.dialog_button_skip), getString(R.string.dialog_button_check_again),
                        "", -1, 5);
                dialog.setListener(new SimpleDialogFragment.NoOpDialogListener() {
                    @Override
                    public void onConfirm(int requestCode) {
                        // Records the security setting as ignored, so the next updateStatus shows
                        // that row as enabled, then repeats the open-button action.
                        TutorialUtils.PermissionChecker.setUsbSecurityIgnored();
                        mBtnToOpen.performClick();
                    }
                });
                dialog.show(getChildFragmentManager(), "TutorialUsbDebugFragment_dialog");
                // The dialog is shown asynchronously; retry until its button exists
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.getDialog() != null) {
                            Button button = ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                            dialog.startCountdown(button, getString(R.string.dialog_button_skip), 5);
                        } else {
                            handler.postDelayed(this, 50);
                        }
                    }
                });
                break;
            case R.id.usb_debug_web_guide:
                ARouter.getInstance().build("/ui/activity/web")
                        .withString("web_extra_title", "")
                        .withString("web_extra_url", "http://bbs.vendor.example/forum.php?mod=viewthread&tid=760&extra=page%3D1")
                        .navigation();
                break;
        }
    }

    /**
     * paused is true when the user left for settings, so the floating guide tip is shown; if the
     * fragment never paused, it moves to the device-info page.
     */
    private void retryOpenSettings() {
        if (paused) {
            showFloatTip(TutorialUtils.VendorGuideText.getUsbDebugOpenGuide(activity));
        } else {
            getSupportDelegate().start(TutorialDeviceInfoFragment.newInstance());
        }
    }

    /**
     * A null fragment means no further tutorial step, so the main activity opens instead.
     */
    @Override
    public void setResultFragment(ISupportFragment fragment) {
        if (fragment == null) {
            TutorialUtils.SettingsIntents.openMainActivity(activity);
        } else {
            super.setResultFragment(fragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by retryOpenSettings to tell whether settings came to the front.
        paused = true;
    }

    /**
     * Order matters: unpause, refresh text and status while the views are bound, start the poll or
     * advance automatically, then hide the tip.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        updateDescription();
        schedulePoll();
        hideFloatTip();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the poll once the view is gone, so updateStatus no longer runs against views that
        // have been unbound.
        handler.removeCallbacks(pollRunnable);
    }

    private void hideFloatTip() {
        TutorialUtils.FloatTipsWindow.getInstance().dismiss();
    }

    /**
     * The first lazy init also starts the poll.
     */
    @Override
    public void onLazyInit(Bundle savedInstanceState) {
        super.onLazyInit(savedInstanceState);
        schedulePoll();
    }

    private void updateDescription() {
        mTvUsbDebugDesc.setText(TutorialUtils.VendorGuideText.getUsbDebugUsageReason(activity));
        mIvImageDesc.setImageResource(TutorialUtils.VendorGuideText.getUsbGuideImage(activity));
        updateStatus();
    }

    /**
     * The ADB row shows a green check or a red cross. The security row appears only on devices
     * with that setting, and the jump link appears only while ADB is on and the security setting
     * has not been ignored. For example, with ADB on, the setting not yet ignored and a device
     * that has the setting, the row shows red and the link is visible.
     */
    private void updateStatus() {
        if (TutorialUtils.PermissionChecker.isAdbEnabled(activity)) {
            mStvAdbEnable.setText(R.string.adb_debug_enable);
            mStvAdbEnable.setDrawable(R.drawable.ic_check_circle_green_24dp);
        } else {
            mStvAdbEnable.setText(R.string.adb_debug_not_enable);
            mStvAdbEnable.setDrawable(R.drawable.ic_close_circle_red);
        }
        if (DeviceBrandUtils.hasAdbSecuritySetting()) {
            mStvAdbSecurityEnable.setVisibility(View.VISIBLE);
            if (TutorialUtils.PermissionChecker.isAdbEnabled(activity)
                    && !TutorialUtils.PermissionChecker.isUsbSecurityIgnored()) {
                mTvJump.setVisibility(View.VISIBLE);
            } else {
                mTvJump.setVisibility(View.GONE);
            }
            if (TutorialUtils.PermissionChecker.isUsbSecurityIgnored()) {
                mStvAdbSecurityEnable.setText(R.string.adb_debug_security_enable);
                mStvAdbSecurityEnable.setDrawable(R.drawable.ic_check_circle_green_24dp);
            } else {
                mStvAdbSecurityEnable.setText(R.string.adb_debug_security_not_enable);
                mStvAdbSecurityEnable.setDrawable(R.drawable.ic_close_circle_red);
            }
        } else {
            mStvAdbSecurityEnable.setVisibility(View.GONE);
            mTvJump.setVisibility(View.GONE);
        }
        if (TutorialUtils.PermissionChecker.isUsbDebugSecurityBlocking(activity)) {
            mBtnToOpen.setText(R.string.drag_view_setting_bar_btn_next);
        } else {
            mBtnToOpen.setText(R.string.to_open);
        }
    }

    /**
     * If the check is false, the poll starts after pollIntervalMs; if it is true, clicking the
     * button advances the tutorial right away.
     */
    private void schedulePoll() {
        if (!TutorialUtils.PermissionChecker.isUsbDebugSecurityBlocking(activity)) {
            handler.postDelayed(pollRunnable, pollIntervalMs);
        } else {
            mBtnToOpen.performClick();
        }
    }

    /**
     * Created when the fragment is constructed, on the looper of that thread; the poll and the
     * countdown retry both use it.
     */
    private Handler handler = new Handler();
    private boolean paused = false;
    /**
     * The poll period in milliseconds, 1000 by default.
     */
    int pollIntervalMs = 1000;

    // Refreshes the status until USB debugging is ready
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the check turns true, it stops rescheduling itself; advancing then waits for
            // schedulePoll on the next resume or lazy init.
            updateStatus();
            if (!TutorialUtils.PermissionChecker.isUsbDebugSecurityBlocking(activity)) {
                handler.postDelayed(this, pollIntervalMs);
            }
        }
    };

    /**
     * The tip is shown only with overlay permission and an attached activity; otherwise the reason
     * is only logged.
     */
    private void showFloatTip(String msg) {
        if (TutorialUtils.PermissionChecker.isFloatPermissionGranted(activity)) {
            if (activity != null) {
                TutorialUtils.FloatTipsWindow.getInstance().show(msg, this::onFloatTipClicked);
            } else {
                Logger.error("TutorialUsbDebugFragment", "getActivity == null");
            }
        } else {
            Logger.info("TutorialUsbDebugFragment", "no float permission");
        }
    }

    /**
     * Does not close the tip itself; hideFloatTip closes it when the fragment resumes.
     */
    private void onFloatTipClicked(View v) {
        TutorialUtils.SettingsIntents.openTutorialActivity(activity);
    }

    /**
     * Always returns true: it pops when the stack has more than one entry, otherwise it opens the
     * main activity.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            popFragment();
        } else {
            TutorialUtils.SettingsIntents.openMainActivity(activity);
        }
        return true;
    }

}
