/*
 * Shows details of the selected device and its firmware, and offers firmware change or upgrade
 * actions through a popup menu and confirmation dialogs. Data comes from DeviceInfoPresenter,
 * which calls back into this activity through the DeviceInfoView methods. Status events also
 * arrive through EventBus and HjDeviceManager service callbacks. The presenter must exist before
 * the views are filled, because initViews listeners and updateDeviceInfo read from it. The service
 * connection is opened in onStart and closed in onStop. EventBus registration lasts from onCreate
 * to onDestroy.
 */
package com.melvivan.utman.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.DeviceBrandUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.firmware.FirmwareUpdateDialog;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.presenter.DeviceInfoPresenter;
import com.melvivan.utman.util.PhoneInfoUtils;
import com.melvivan.utman.util.ToastUtils;
import com.melvivan.utman.widget.CommonPopupWindow;
import com.melvivan.utman.widget.HjConfigItem;
import com.melvivan.utman.widget.SettingItemView;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/ui/activity/device_info")
public class DeviceInfoActivity extends AppCompatActivity implements DeviceInfoPresenter.DeviceInfoView,
        SimpleDialogFragment.DialogResultListener, HjDeviceManager.ServiceListener {
    private static final String TAG = "DeviceInfo";
    /**
     * Fragment tag for the in-app firmware update dialog; it is cleared before each new dialog so
     * only one instance is shown.
     */
    private static final String TAG_FW_UPDATE = "com.melvivan.utman.fwupd";
    private static final String TAG_FW_UPDATE_DIALOG = "details_fw_update_notify_dialog";
    /**
     * Request codes passed to SimpleDialogFragment and matched again in onConfirm. The chip559
     * code also serves, through String.valueOf, as that alert's fragment tag.
     */
    private static final int REQ_FW_UPDATE_DIALOG = 0x47;
    private static final int REQ_CHIP559_ABORT_ALERT = 0x48;
    private SettingItemView mDevNameView;
    private SettingItemView mConnectionParametersView;
    private SettingItemView mFirmwareVersionView;
    private SettingItemView mCompatFwVerView;
    private SettingItemView mSerialNoView;
    private SettingItemView mDevTestBtn;
    private DeviceInfoPresenter mPresenter;
    private TextView tv_phone_info;
    private TextView mTvAMQuestion;
    private HjConfigItem mConfigItemA;
    private HjConfigItem mConfigItemM;
    /**
     * Shared between updateFwView, which refills it, and the firmware menu listener, which indexes
     * it by the selected position, so the two must stay in step.
     */
    private ArrayList<SimpleTextRvAdapter.Item> mFwMenuItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and released in onDestroy, so IAP status events reach
        // onIapStatusChange for the activity's whole life.
        EventBus.getDefault().register(this);
        createPresenter();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        initViews();
        updateDeviceInfo();
        mPresenter.updateFwInfo(getIntent(), true);
        mPresenter.loadDeviceInfo();
    }

    private void checkChip559AbortStatus() {
        // Runs only from updateFwView, when the device firmware version starts with "1.1".
        HjDeviceManager.getInstance().startFirmwareUpdate(this, null, 1);
    }

    @Override
    public void updateIapStatus(int status) {
        // Wraps the presenter's status in the same action string that EventBus carries, so both
        // sources go through one handler.
        onIapStatusChange(new EventMessage("com.melvivan.chip559_iap_status", status));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIapStatusChange(EventMessage evt) {
        if (TextUtils.equals(evt.getAction(), "com.melvivan.chip559_iap_status")) {
            DeviceVersionBean dvb = HjDeviceManager.getInstance().getSelectedHJDevice().getHardwareVersion();
            // The hardware version may be null; the view then gets a null text.
            String extraVer = dvb != null ? dvb.toString() : null;
            Logger.log(TAG, "onIapStatusChange:%s(%d); ver:%s.",
                    evt.getAction(), evt.getStatus(), extraVer);
            mCompatFwVerView.setTexts(null, null, extraVer);
            // Only status 2 raises the alert. Any older alert under the same tag is removed first,
            // so repeated events never stack dialogs.
            if (evt.getStatus() == 2) {
                clearFragmentByTag(String.valueOf(REQ_CHIP559_ABORT_ALERT));
                SimpleDialogFragment.newInstance(REQ_CHIP559_ABORT_ALERT,
                        getString(R.string.dev_fw_chip559_aborted_back_title),
                        getString(R.string.dev_fw_chip559_aborted_back_msg),
                        null, "").show(getSupportFragmentManager(),
                        String.valueOf(REQ_CHIP559_ABORT_ALERT));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateDeviceInfo();
        mPresenter.updateFwInfo(intent, true);
    }

    private void initViews() {
        Toolbar mToolBar = findViewById(R.id.common_tool_bar);
        mToolBar.setTitle(R.string.activity_title_dev_details);
        mToolBar.setNavigationOnClickListener((v) -> finish());

        mDevNameView = findViewById(R.id.dev_name);
        mConnectionParametersView = findViewById(R.id.dev_conn_param);
        mFirmwareVersionView = findViewById(R.id.dev_fw_version);
        mCompatFwVerView = findViewById(R.id.dev_compat_fw_version);
        mSerialNoView = findViewById(R.id.dev_serial_number);
        mDevTestBtn = findViewById(R.id.dev_details_btn_test);
        tv_phone_info = findViewById(R.id.tv_phone_info);
        mTvAMQuestion = findViewById(R.id.a_m_question);
        mConfigItemA = findViewById(R.id.hj_config_item_a);
        mConfigItemM = findViewById(R.id.hj_config_item_m);
        mTvAMQuestion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Every info row starts as "unavailable" until the presenter or a layout pass supplies
        // real text.
        mDevNameView.setTexts(null, null, getString(R.string.hj_dev_info_unavailable));
        mFirmwareVersionView.setTexts(null, null, getString(R.string.hj_dev_info_unavailable));
        mCompatFwVerView.setTexts(null, null, getString(R.string.hj_dev_info_unavailable));
        mSerialNoView.setTexts(null, null, getString(R.string.hj_dev_info_unavailable));
        mFirmwareVersionView.setOnMenuItemSelectedListener((pos) -> {
            String selText = mFwMenuItems.get(pos).getText();
            Logger.log(TAG, "fw relevant menu, selected:%d; name:%s.", pos, selText);
            // Menu items are matched by their displayed text, so entries in the menu string arrays
            // must equal these string resources exactly; an entry that matches none does nothing.
            if (TextUtils.equals(selText, getString(R.string.dev_fw_menu_upgrade))) {
                popFwUpdateDailog();
            } else if (TextUtils.equals(selText, getString(R.string.dev_fw_ver_change))) {
                // The last argument tells FwSelectActivity which list it got: 0 for the full
                // firmware history, 1 for the local history.
                FwSelectActivity.start(this, mPresenter.getFwHistory(), selText, 0);
            } else if (TextUtils.equals(selText, getString(R.string.dev_fw_compat_write))) {
                FwSelectActivity.start(this, mPresenter.getLocalFwHistory(), selText, 1);
            }
        });
        mConnectionParametersView.setOnSelfClickListener((v) -> { });
        mDevTestBtn.setOnClickListener((v) -> {
            // When no firmware is downloaded, the button shows a toast and disables itself;
            // updateDeviceInfo enables it again.
            if (!mPresenter.isFwDownloaded()) {
                ToastUtils.show(DeviceInfoActivity.this, R.string.dev_info_invalid_device_desc,
                        Toast.LENGTH_SHORT);
                mDevTestBtn.setClickable(false);
                mDevTestBtn.setEnabled(false);
            }
        });
        mTvAMQuestion.setOnClickListener((v) -> {
            showPopWindow(v, Html.fromHtml(getString(R.string.a_m_question)));
        });

        tv_phone_info.setText(getPhoneInfo());
    }

    private void clearFragmentByTag(String tag) {
        Fragment prevDiaFrag = getSupportFragmentManager().findFragmentByTag(tag);
        // Removing with commitAllowingStateLoss lets this run even after state is saved, without
        // throwing.
        if (prevDiaFrag != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(prevDiaFrag);
            ft.commitAllowingStateLoss();
        }
    }

    private String getPhoneInfo() {
        return MessageFormat.format(getString(R.string.phone_info_pattern),
                PhoneInfoUtils.getPhoneBrand(), PhoneInfoUtils.getPhoneModel(), PhoneInfoUtils.getSystemVersion(),
                PhoneInfoUtils.getSdkVersion());
    }

    private void showPopWindow(View anchorView, Spanned desc) {
        View contentView = getLayoutInflater().inflate(R.layout.popwindow_a_m_layout, null);
        TextView tvPopWindowDesc = contentView.findViewById(R.id.pop_window_desc);
        tvPopWindowDesc.setText(desc);
        int[] location = new int[2];
        int screenWidth = ScreenUtils.getScreenWidth(this);
        anchorView.getLocationOnScreen(location);
        // Popup width is fixed at 319dp. The text wraps at that width minus 38dp of padding.
        int popWindowWidth = DensityUtil.dp2px(this, 319.0f);
        TextPaint paint = new TextPaint();
        // Height is estimated before showing: the description is laid out with a 12sp paint, and
        // its line count is multiplied by 15sp per line. For example, if the px conversions use a
        // factor of 3, four lines give 4*45+171 = 351px.
        paint.setTextSize(DensityUtil.sp2px(this, 12));
        StaticLayout sl = new StaticLayout(desc, paint, popWindowWidth -
                DensityUtil.dp2px(this, 38), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        int popWindowHeight = (sl.getLineCount() * DensityUtil.sp2px(this, 15) + DensityUtil.dp2px(this, 57));
        // Center horizontally and place the popup right above the anchor
        int offsetX = (screenWidth - popWindowWidth) / 2;
        int offsetY = location[1] - popWindowHeight;

        new CommonPopupWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setSize(popWindowWidth, popWindowHeight)
                .setBackgroundDimEnabled(true)
                .setBackgroundDimAlpha(0.8f)
                .create()
                .showAtLocation(anchorView, Gravity.NO_GRAVITY, offsetX, offsetY);
    }

    private void createPresenter() {
        mPresenter = new DeviceInfoPresenter(this);
    }

    @Override
    public void updateFwView() {
        String newVerTip = mPresenter.isFwUpdateRequired()
                ? getString(R.string.dev_details_fw_update_available) : "";
        String verExtra = mPresenter.isFwUpdateRequired() ?
                mPresenter.getDeviceFwVersion() + " -> " + mPresenter.getFwFileName() :
                mPresenter.getDeviceFwVersion();
        Logger.log(TAG, "fw update(%s)(%s); 1.1:%b.", newVerTip, verExtra,
                mPresenter.getDeviceFwVersion().startsWith("1.1"));
        mFirmwareVersionView.setTexts(null, newVerTip, verExtra);
        if (mPresenter.getDeviceFwVersion().startsWith("1.1")) {
            checkChip559AbortStatus();
        }

        // The menu array depends on whether an update is required, so the upgrade entry appears
        // only then.
        SimpleTextRvAdapter.fillItems(mFwMenuItems, mPresenter.isFwUpdateRequired() ?
                getResources().getStringArray(R.array.dev_fw_menu_with_upgrade) :
                getResources().getStringArray(R.array.dev_fw_menu_with_no_upgrade));
        mFirmwareVersionView.setData(mFwMenuItems);
    }

    @Override
    public void popFwUpdateDailog() {
        // Showing a DialogFragment after state is saved throws IllegalStateException, so the
        // dialog is skipped in that state.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        clearFragmentByTag(TAG_FW_UPDATE_DIALOG);
        SimpleDialogFragment.SafeSpannableStringBuilder msgBuilder;
        if (mPresenter.isFwUpdateAvailable()) {
            msgBuilder = SimpleDialogFragment.wrapSpannable(getString(
                        R.string.firmware_update_reminder_force, mPresenter.getDeviceFwVersion(),
                        mPresenter.getFwFileName(), FirmwareUtils.getFirmwareSuffix(
                                mPresenter.getFirmwareInfo())));
            // The blue span starts at a fixed character offset (15 here, 13 below) and runs to the
            // end. Rewording either string resource moves the text that should be highlighted, so
            // the offsets must change with it.
            msgBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 15, msgBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            msgBuilder = SimpleDialogFragment.wrapSpannable(getString(
                        R.string.firmware_update_reminder_recommend, mPresenter.getDeviceFwVersion(),
                        mPresenter.getFwFileName(), FirmwareUtils.getFirmwareSuffix(
                                mPresenter.getFirmwareInfo())));
            msgBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 13, msgBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        SimpleDialogFragment fwUpdFrag = SimpleDialogFragment.newInstance(REQ_FW_UPDATE_DIALOG,
                getString(R.string.fw_update_dialog_title_ver_desc), msgBuilder, null,
                mPresenter.isFwUpdateAvailable() ? "" : null);
        fwUpdFrag.show(getSupportFragmentManager(), TAG_FW_UPDATE_DIALOG);
    }

    @Override
    public void onReadDeviceInfoReady(int type, String readName) {
        Logger.log(TAG, "onReadDeviceInfoReady ->index:%s,name:%s", type, readName);
        // Type 1 updates config item A; any other value updates item M.
        if (type == 1) {
            mConfigItemA.setTitleText(readName);
        } else {
            mConfigItemM.setTitleText(readName);
        }
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        // Posted to the presenter's main handler so that view updates run on that handler's
        // thread, whatever thread delivers the callback.
        mPresenter.getMainHandler().post(this::updateDeviceInfo);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        mPresenter.getMainHandler().post(this::updateDeviceInfo);
    }

    private void updateDeviceInfo() {
        // The name row shows the presenter's current firmware version and the connection row the
        // latest version, both refreshed on every connect or disconnect.
        mDevNameView.setTexts(null, null, mPresenter.getCurrentFwVersion());
        mConnectionParametersView.setTexts(null, null, mPresenter.getLatestFwVersion());
        mConnectionParametersView.setClickable(true);
        mConnectionParametersView.setEnabled(true);
        mDevTestBtn.setClickable(true);
        mDevTestBtn.setEnabled(true);
        // The serial number text depends on the measured view size, so wait for layout
        mSerialNoView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSerialNoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The presenter formats the text to fit the measured content size and width, which
                // are only valid after layout.
                String newText = mPresenter.formatFwProgress(mSerialNoView.getContentTextSize(),
                        mSerialNoView.getContentWidth());
                Logger.log(TAG, "s/n view, onGlobalLayout, text:%f; width:%d; sn:%s.",
                        mSerialNoView.getContentTextSize(), mSerialNoView.getContentWidth(), newText);
                mSerialNoView.setTexts(null, null, newText);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom coordinate is computed only while it is still unset (zero or less), and only
        // after 500ms, so the content view has been laid out and placed on screen.
        if (mFirmwareVersionView != null &&
                mFirmwareVersionView.getScreenBottCoordi() <= 0) {
            mPresenter.getMainHandler().postDelayed(() -> {
                View content = findViewById(R.id.content);
                int[] contentPos = new int[2];
                content.getLocationOnScreen(contentPos);
                int marginBot = 0;
                if (content.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            content.getLayoutParams();
                    marginBot = params.bottomMargin;
                }
                Logger.log(TAG, "btn loc:%d; height:%d; margin:%d.", contentPos[1],
                        content.getHeight(), marginBot);
                // Bottom edge = top on screen + height + bottom margin. For example, 200 + 1500 +
                // 30 = 1730. The margin is counted only for RelativeLayout params and is 0
                // otherwise.
                int layBCoordi = contentPos[1] + content.getHeight() + marginBot;
                mFirmwareVersionView.setScreenBottCoordi(layBCoordi);
                }, 500);
        }
        // Runs on every resume, so returning from the firmware selection or update screens
        // refreshes the version row and its menu.
        mPresenter.updateFwInfo(null, false);
        updateFwView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop. This activity is the listener, so device callbacks
        // arrive only while it is started.
        HjDeviceManager.getInstance().connectService(this, HJDeviceService.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HjDeviceManager.getInstance().disconnect(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The presenter is released after unregistering, so no EventBus event can reach it once
        // released.
        mPresenter.release();
        super.onDestroy();
    }

    @Override
    public void onConfirm(int requestCode) {
        if (requestCode == REQ_FW_UPDATE_DIALOG) {
            // On the brands that isTargetBrand matches, the update runs in an in-app dialog; on
            // others OadActivity starts with mode 0 and the target file name.
            if (DeviceBrandUtils.isTargetBrand()) {
                showFwUpdateDialog(mPresenter.getFwFileName());
            } else {
                OadActivity.startWithVersion(this, mPresenter.getFwFileName(), 0);
            }
        } else if (requestCode == REQ_CHIP559_ABORT_ALERT) {
            ArrayList<HistoryFwBean> historyCfw = mPresenter.getLocalFwHistory();
            // The chip559 recovery uses the first entry of the local history with mode 2; an empty
            // or null history only shows a toast.
            if (historyCfw != null && historyCfw.size() > 0) {
                OadActivity.startWithVersion(this, historyCfw.get(0)
                                .getVersion(), 2);
            } else {
                ToastUtils.show(this, "compatible version info is empty!", Toast.LENGTH_SHORT);
            }
        }
    }

    private void showFwUpdateDialog(String newFw) {
        // Any earlier update dialog is removed first, so confirming twice does not leave two
        // dialogs.
        clearFragmentByTag(TAG_FW_UPDATE);
        FirmwareUpdateDialog fwUpdDialog = FirmwareUpdateDialog.newInstance(newFw, false);
        fwUpdDialog.show(getSupportFragmentManager(), TAG_FW_UPDATE);
    }

    @Override
    public void onCancel(int requestCode) {
    }

    @Override
    public void onChecked(int requestCode, boolean isChecked) {
    }

    @Override
    public Context getContext() {
        // Gives the presenter a Context; the activity itself is returned, so it shares the
        // activity's lifetime.
        return this;
    }
}
