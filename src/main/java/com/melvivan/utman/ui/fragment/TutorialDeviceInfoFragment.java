/*
 * Tutorial page that walks the user to developer options. Its button tries the device-info
 * settings screen and falls back to general settings; when the first screen opens, a floating tip
 * with a vendor-specific prompt follows half a second later. Closing that tip pops this page and
 * reopens the tutorial activity. onResume reloads the vendor text and image and dismisses any tip
 * still showing, and back navigation either pops the page or returns to the main activity.
 */
package com.melvivan.utman.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.util.TutorialUtils;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * 开发者选项
 */
public class TutorialDeviceInfoFragment extends SupportFragment {
    @BindView(R.id.tv_pm_title)
    SuperTextView mStvUsbDbug;
    @BindView(R.id.usb_debug_adb_enable)
    SuperTextView mStvAdbEnable;
    @BindView(R.id.usb_debug_adb_security_enable)
    SuperTextView mStvAdbSecurityEnable;
    @BindView(R.id.usb_debug_image)
    ImageView mIvImageDesc;
    @BindView(R.id.usb_debug_web_guide)
    TextView mTvWebGuide;
    @BindView(R.id.tv_pm_desc)
    TextView mTvUsbDebugDesc;
    @BindView(R.id.btn_to_open)
    Button mBtnToOpen;

    public static TutorialDeviceInfoFragment newInstance() {
        return new TutorialDeviceInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usb_debug, container, false);
        ButterKnife.bind(this, view);
        // setFlags replaces the paint's whole flag set with the underline flag.
        mTvWebGuide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvWebGuide.setText(R.string.not_into_development);
        // The two ADB rows of this layout are hidden on this page.
        mStvAdbEnable.setVisibility(View.GONE);
        mStvAdbSecurityEnable.setVisibility(View.GONE);
        mBtnToOpen.setText(R.string.to_open_development);
        return view;
    }

    @Override
    public void start(ISupportFragment toFragment) {
        // A null target opens the main activity instead of starting a fragment.
        if (toFragment == null) {
            TutorialUtils.SettingsIntents.openMainActivity(_mActivity);
        } else {
            super.start(toFragment);
        }
    }

    @OnClick({R.id.btn_to_open, R.id.usb_debug_web_guide})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open://前往打开
                // openDeviceInfoSettings reports whether it could open that screen; on false the
                // general settings open and no tip is scheduled.
                if (!TutorialUtils.SettingsIntents.openDeviceInfoSettings(_mActivity)) {
                    TutorialUtils.SettingsIntents.openSettings(_mActivity);
                } else {
                    view.postDelayed(() -> showGuideAfterDelay(), 500);
                }
                break;
            case R.id.usb_debug_web_guide://不能前往开发者选项的指导
                // Opens the in-app web route with an empty title and a fixed forum thread, meant
                // for devices where developer options cannot be reached.
                ARouter.getInstance().build("/ui/activity/web")
                        .withString("web_extra_title", "")
                        .withString("web_extra_url", "http://bbs.forum.example/forum.php?mod=viewthread&tid=760&extra=page%3D1")
                        .navigation();
                break;
        }
    }


    private void showGuideAfterDelay(){
        String prompt_dev_option = TutorialUtils.VendorGuideText.getDevOptionPrompt(_mActivity);
        startFloatGuide(prompt_dev_option);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Text and image are reloaded each time the page returns to the front, and the tip is
        // dismissed so it does not stay over this page.
        refreshViewState();
        hideFloatGuide();
    }

    private void refreshViewState() {
        mStvUsbDbug.setText(R.string.open_development_mode);
        mTvUsbDebugDesc.setText(TutorialUtils.VendorGuideText.getDevOptionClickPrompt(_mActivity));
        mIvImageDesc.setImageResource(TutorialUtils.VendorGuideText.getDeveloperGuideImage(_mActivity));
    }

    /**
     * 开启悬浮窗说明
     */
    private void startFloatGuide(String info) {
        // Without overlay permission the tip is skipped and only logged.
        if (TutorialUtils.PermissionChecker.isFloatPermissionGranted(_mActivity)) {
            if (_mActivity != null) {
                TutorialUtils.FloatTipsWindow.getInstance().show(info, view -> onFloatCloseClicked(view));
            } else {
                Logger.warn("TutorialDeviceInfoFragment", "getActivity == null");
            }
        } else {
            Logger.debug("TutorialDeviceInfoFragment", "no float permission");

        }
    }

    /**
     * 悬浮窗说明的关闭点击
     */
    private void onFloatCloseClicked(View view) {
        // The overlay is hidden first, then this page is removed, then the tutorial activity
        // starts.
        hideFloatGuide();
        pop();
        TutorialUtils.SettingsIntents.openTutorialActivity(_mActivity);
    }

    /**
     * 隐藏悬浮窗说明
     */
    private void hideFloatGuide() {
        TutorialUtils.FloatTipsWindow.getInstance().dismiss();
    }


    @Override
    public boolean onBackPressedSupport() {
        // Returns true in both branches, so the default back handling never runs.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            TutorialUtils.SettingsIntents.openMainActivity(_mActivity);
        }
        return true;
    }
}
