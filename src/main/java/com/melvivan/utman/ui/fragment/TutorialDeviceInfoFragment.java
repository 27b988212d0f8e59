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
    @BindView
    SuperTextView mStvUsbDbug;
    @BindView
    SuperTextView mStvAdbEnable;
    @BindView
    SuperTextView mStvAdbSecurityEnable;
    @BindView
    ImageView mIvImageDesc;
    @BindView
    TextView mTvWebGuide;
    @BindView
    TextView mTvUsbDebugDesc;
    @BindView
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
        mTvWebGuide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvWebGuide.setText(R.string.not_into_development);
        mStvAdbEnable.setVisibility(View.GONE);
        mStvAdbSecurityEnable.setVisibility(View.GONE);
        mBtnToOpen.setText(R.string.to_open_development);
        return view;
    }

    @Override
    public void a(ISupportFragment toFragment) {
        if (toFragment == null) {
            TutorialUtils.SettingsIntents.openMainActivity(b);
        } else {
            super.a(toFragment);
        }
    }

    @OnClick
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open://前往打开
                if (!TutorialUtils.SettingsIntents.openDeviceInfoSettings(b)) {
                    TutorialUtils.SettingsIntents.openSettings(b);
                } else {
                    view.postDelayed(() -> showGuideAfterDelay(), 500);
                }
                break;
            case R.id.usb_debug_web_guide://不能前往开发者选项的指导
                ARouter.getInstance().build("/ui/activity/web")
                        .withString("web_extra_title", "")
                        .withString("web_extra_url", "http://bbs.forum.example/forum.php?mod=viewthread&tid=760&extra=page%3D1")
                        .navigation();
                break;
        }
    }


    private void showGuideAfterDelay(){
        String prompt_dev_option = TutorialUtils.VendorGuideText.getDevOptionPrompt(b);
        startFloatGuide(prompt_dev_option);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViewState();
        hideFloatGuide();
    }

    private void refreshViewState() {
        mStvUsbDbug.setText(R.string.open_development_mode);
        mTvUsbDebugDesc.setText(TutorialUtils.VendorGuideText.getDevOptionClickPrompt(b));
        mIvImageDesc.setImageResource(TutorialUtils.VendorGuideText.getDeveloperGuideImage(b));
    }

    /**
     * 开启悬浮窗说明
     */
    private void startFloatGuide(String info) {
        if (TutorialUtils.PermissionChecker.isFloatPermissionGranted(b)) {
            if (b != null) {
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
        hideFloatGuide();
        h();
        TutorialUtils.SettingsIntents.openTutorialActivity(b);
    }

    /**
     * 隐藏悬浮窗说明
     */
    private void hideFloatGuide() {
        TutorialUtils.FloatTipsWindow.getInstance().dismiss();
    }


    @Override
    public boolean f() {
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            h();
        } else {
            TutorialUtils.SettingsIntents.openMainActivity(b);
        }
        return true;
    }
}
