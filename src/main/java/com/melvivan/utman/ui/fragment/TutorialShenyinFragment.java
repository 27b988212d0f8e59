/*
 * Shows the tutorial page for the background-limit (power-saving) setting, reusing the USB-debug
 * layout with its ADB rows and web guide hidden. The open button either sends the user to
 * power-saving settings, with a floating guide tip 500 ms later, or starts the next tutorial
 * fragment. The flag "need_show_shenyin_tips" in KeyMapWindowHelper links the two visits: the
 * button sets it, and refreshOpenState reads and clears it when the page becomes visible again,
 * showing a limit dialog once. Back presses pop the stack or open the main activity.
 */
package com.melvivan.utman.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.util.KeyMapWindowHelper;
import com.melvivan.utman.util.ToastUtils;
import com.melvivan.utman.util.TutorialUtils;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.ISupportFragment;

public class TutorialShenyinFragment extends SupportFragment {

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
    @BindView(R.id.tv_pm_title)
    SuperTextView mStvUsbDbug;
    @BindView(R.id.usb_debug_web_guide)
    TextView mTvWebGuide;

    /**
     * This class binds with ButterKnife directly, then hides three views so that only the title,
     * description, image and button remain.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usb_debug,
                container, false);
        ButterKnife.bind(this, view);
        mTvWebGuide.setVisibility(View.GONE);
        mStvAdbEnable.setVisibility(View.GONE);
        mStvAdbSecurityEnable.setVisibility(View.GONE);
        mBtnToOpen.setText(R.string.permission_background_guard_btn);
        mTvUsbDebugDesc.setText(R.string.permission_background_guard_usage_and_reason);
        mStvUsbDbug.setText(R.string.permission_background_guard_title);
        // The illustration is chosen by TutorialUtils for the current activity's device.
        mIvImageDesc.setImageResource(TutorialUtils.VendorGuideText.getBackgroundLimitImage(_mActivity));
        return view;
    }

    @OnClick({R.id.usb_debug_web_guide, R.id.btn_to_open})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open:
                // When the check returns false, the user is sent to power-saving settings; when it
                // returns true, the flow moves to the next tutorial fragment.
                if (!TutorialUtils.PermissionChecker.isShenyinTutorialNeeded()) {
                    // On success, the floating tip is scheduled 500 ms later through the clicked
                    // view; on failure, a long toast appears and general settings open.
                    if (TutorialUtils.SettingsIntents.openPowerSavingSettings(_mActivity)) {
                        view.postDelayed(() -> launchSettings(), 500);
                    } else {
                        ToastUtils.show(_mActivity, R.string.permission_setting_auto_open_failed, Toast.LENGTH_LONG);
                        TutorialUtils.SettingsIntents.openSettings(_mActivity);
                    }
                    // Set after either settings path, so the next refreshOpenState shows the limit
                    // dialog once.
                    KeyMapWindowHelper.getInstance()
                            .put("need_show_shenyin_tips", Boolean.valueOf(true));
                } else {
                    start(TutorialUtils.getTutorialFragment(_mActivity));
                }
                break;
        }
    }

    private void launchSettings() {
        showFloatTip(TutorialUtils.VendorGuideText.getBackgroundLimitCloseGuide(_mActivity));
    }

    /**
     * A null fragment means there is no further tutorial step, so the main activity opens instead.
     */
    @Override
    public void start(ISupportFragment fragment) {
        if (fragment == null) {
            TutorialUtils.SettingsIntents.openMainActivity(_mActivity);
        } else {
            super.start(fragment);
        }
    }

    /**
     * Closes the floating tip when the user comes back from settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        dismissFloatTip();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        refreshOpenState();
    }

    /**
     * When the check is true, the button is relabeled as next and clicked, which through onClick
     * starts the next tutorial fragment. The stored flag is read with a default of false, and
     * after the dialog is shown it is reset so the dialog appears once.
     */
    private void refreshOpenState() {
        if (TutorialUtils.PermissionChecker.isShenyinTutorialNeeded()) {
            mBtnToOpen.setText(R.string.drag_view_setting_bar_btn_next);
            mBtnToOpen.performClick();
        }else {
            mBtnToOpen.setText(R.string.permission_background_guard_btn);
        }
        if (Boolean.valueOf((Boolean) KeyMapWindowHelper.getInstance().get("need_show_shenyin_tips", false))) {
            showLimitDialog();
            KeyMapWindowHelper.getInstance().put("need_show_shenyin_tips", Boolean.valueOf(false));
        }
    }

    /**
     * Cannot be cancelled, so the user must choose one of its two buttons.
     */
    protected void showLimitDialog(){

        AlertDialog alertDialog =  new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dragv_feedback_detect_hint_name)
                .setMessage(R.string.permission_background_limit_cannot_detected_promt)
                .setPositiveButton(R.string.dialog_button_limit_closed, this::onLimitDialogClosed)
                .setNegativeButton(R.string.tips_go_look, this::onGoLookClicked)
                .setCancelable(false)
                .create();
        alertDialog.show();

    }

    /**
     * Stores true under the key "TutorialShenyinFragment" and then re-runs refreshOpenState, which
     * may advance the tutorial.
     */
    private void onLimitDialogClosed(DialogInterface di, int id) {
        KeyMapWindowHelper.getInstance().put("TutorialShenyinFragment", true);
        refreshOpenState();
    }

    /**
     * Repeats the open-button action, sending the user to settings again.
     */
    private void onGoLookClicked(DialogInterface di, int id) {
        mBtnToOpen.performClick();
    }

    /**
     * The tip is shown only with overlay permission and an attached activity; otherwise the reason
     * is only logged.
     */
    private void showFloatTip(String msg) {
        if (TutorialUtils.PermissionChecker.isFloatPermissionGranted(_mActivity)) {
            if (_mActivity != null) {
                TutorialUtils.FloatTipsWindow.getInstance().show(msg, this::onFloatTipClicked);
            } else {
                Logger.error("TutorialShenyinFragment", "getActivity == null");
            }
        } else {
            Logger.info("TutorialShenyinFragment", "no float permission");
        }
    }

    /**
     * Tapping the tip closes it and brings the user back to the tutorial activity.
     */
    private void onFloatTipClicked(View v) {
        dismissFloatTip();
        TutorialUtils.SettingsIntents.openTutorialActivity(_mActivity);
    }

    private void dismissFloatTip() {
        TutorialUtils.FloatTipsWindow.getInstance().dismiss();
    }

    /**
     * Always returns true, so the activity never handles back itself: it pops when the stack has
     * more than one entry, otherwise it opens the main activity.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            TutorialUtils.SettingsIntents.openMainActivity(_mActivity);
        }
        return true;
    }

}
