/*
 * Screen that drives a Bluetooth device connection. It starts from StartConnect or from an intent
 * action, shows a ripple animation with the device icon, and arms one of three Handler timeouts
 * (wait, connect or initial). It closes itself either by moving to the main screen or by opening
 * ConnectQuestionActivity with a question key. A DeviceEventReceiver feeds connecting, connected
 * and disconnect events back in. The app's main SessionInfo counts repeated attempts at the same
 * address across launches, using its label, timestamp and type fields.
 */
package com.melvivan.utman.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.TimeUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.app.SessionInfo;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.hjdevice.BaseDeviceService;
import com.melvivan.utman.hjdevice.DeviceEventReceiver;
import com.melvivan.utman.hjdevice.DeviceIcon;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HidProfileManager;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.ui.device.DeviceSelectListener;
import com.melvivan.utman.util.ToastUtils;
import com.skyfishjy.library.RippleBackground;

import java.util.List;

@Route(path = "/ui/activity/connecting")
public class ConnectingActivity extends HjBaseActivity
        implements HjDeviceManager.ServiceListener, DeviceSelectListener {

    private static final String TAG = "ConnectingActivity";

    public static final String ACTION_START = "melvivan.ConnectingActivity.args.action_start";
    public static final String ACTION_CONNECT_DEVICE = "melvivan.ConnectingActivity.args.action_connect_device";
    public static final String ACTION_WAIT_RECONNECT = "melvivan.ConnectingActivity.args.action_wait_reconnect";

    private static final String ARG_ACTION = "melvivan.ConnectingActivity.args.action_";

    private RippleBackground mRippleBackground;
    private TextView mStatusTextView;
    private ImageView mDeviceImageView, fab;
    private TextView tv_question_title;
    private TextView tv_question_desc;

    private HjDeviceManager mHJDeviceManager;
    private BluetoothDevice mDevice;
    private DeviceEventReceiver mBleBroadcastReceiver;

    private boolean mIsConnecting;
    private boolean mIsInitial;

    private Handler mHand;

    /**
     * Window for counting a repeat attempt, compared against differences of
     * TimeUtils.currentTimeMillis values: 150 * 1000 = 150000.
     */
    private static final int REPEATED_CLICK_VALID_PERIOD = 150 * 1000;
    /**
     * Once the session attempt count reaches this value, a disconnect of the target device reports
     * the over-times question instead of the init failure.
     */
    private static final byte REPEATED_RECORD_COUNT = 3;

    /**
     * The runnables are held in fields so the same instances can be passed to removeCallbacks by
     * the stop methods; a fresh lambda would not be found and removed.
     */
    private Runnable waitFailedRunnable = this::waitTimeoutFailed;
    private Runnable connectFailedRunnable = () -> connectTimeoutFailed("melvivan.goplay.init.failed");
    private Runnable initFailedRunnable = this::initTimeoutFailed;

    /**
     * Returns false and shows a toast when the device does not pass the model check, without
     * starting anything; otherwise it launches this screen with ACTION_CONNECT_DEVICE and the
     * device as an extra.
     */
    public static boolean StartConnect(Context ctx, BluetoothDevice device) {
        Logger.log("ConnectingActivity Started by:" + ctx.getClass().getSimpleName());
        if (!DeviceNameUtils.isK3OrD3Device(device)) {//判断蓝牙设备是否支持
            ToastUtils.showToast(ctx, ctx.getString(R.string.conqaty_utman_no_support_device));
            return false;
        }

        Intent intent = new Intent(ctx, ConnectingActivity.class);
        intent.setAction(ACTION_CONNECT_DEVICE);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        ctx.startActivity(intent);
        return true;
    }

    private void recordRepeatedConnectEvent(BluetoothDevice device) {
    }

    @Override
    public void initContentView() {
        Logger.info(TAG, "onCreate: ");

        // Binds to the device manager with this screen as the service listener; onDestroy undoes
        // this with disconnect(this).
        mHJDeviceManager = HjDeviceManager.getInstance();
        mHJDeviceManager.connect(this, this);

        mRippleBackground = findViewById(R.id.connecting_ripple_background);
        mStatusTextView = findViewById(R.id.status_textview);
        mDeviceImageView = findViewById(R.id.connecting_device_image);

        tv_question_title = findViewById(R.id.tv_question_title);
        tv_question_desc = findViewById(R.id.tv_question_desc);
        fab = findViewById(R.id.fab);
        Glide.with(this).asGif().load(R.drawable.homepage_loading).into(fab);

        // The receiver is only created here; initOthers registers it and onDestroy unregisters it,
        // so it must exist before initOthers runs.
        createHJDeviceEventReceiver();
    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_connecting;
    }

    @Override
    public void initOthers() {
        mHand = new Handler();
        // The device extra is read here for the session bookkeeping and read again in onResume, so
        // a null extra fails at getAddress below.
        mDevice = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // count repeated connect attempts to the same device within the valid period
        long now = TimeUtils.currentTimeMillis();
        SessionInfo session = HjApp.getInstance().getMainSession();
        // A type of 0 means no attempt is being counted, either at first use or after a successful
        // connection resets it. Setting the timestamp to now keeps the elapsed time at 0, so a
        // matching address then counts as attempt 1.
        if (session.getType() == 0) {
            session.setTimestamp(now);
        }

        Logger.info(TAG, "on device selected:%s, duration:%d.", mDevice.getAddress(), now - session.getTimestamp());

        // Example: the same address is chosen at t=0, t=60000 and t=120000, so the type goes 1, 2,
        // 3. A choice at t=200000 is outside the window and restarts at 1, and so does a different
        // address.
        if (!TextUtils.equals(mDevice.getAddress(), session.getLabel())) {
            session.setLabel(mDevice.getAddress());
            session.setTimestamp(now);
            session.setType((byte) 1);

        } else if (now - session.getTimestamp() < REPEATED_CLICK_VALID_PERIOD) {
            session.setType((byte) (session.getType() + 1));

        } else {
            session.setLabel(mDevice.getAddress());
            session.setTimestamp(now);
            session.setType((byte) 1);
        }

        mBleBroadcastReceiver.register(this);
    }

    private void createHJDeviceEventReceiver() {
        mBleBroadcastReceiver = DeviceEventReceiver.create(new DeviceEventReceiver.DeviceStateListener() {
            @Override
            public void onDeviceConnecting(BluetoothDevice device) {
                if (isTargetDevice(device)) {
                    // mIsInitial switches updateView to the initialising text; the short wait
                    // timeout gives way to a 25000 initial timeout.
                    mIsInitial = true;

                    // show connecting status View
                    setConnectingView(device);

                    stopWaitTimeout();
                    startInitialTimeout(25000);

                    updateView();

                }
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                Logger.info(TAG, "HJDeviceEventReceiver onDeviceConnected.");
                // Nothing here checks isTargetDevice, so any connected event cancels the connect
                // timeout and leads to the main screen, and the attempt counter returns to 0.
                stopConnectTimeout();

                mHJDeviceManager.disconnectDevice(device);

                startMainActivity();
                HjApp.getInstance().getMainSession().setType((byte) 0);

            }

            @Override
            public void onDeviceDisconnect(BluetoothDevice device) {
                if (!isTargetDevice(device)) {
                    return;
                }

                SessionInfo session = HjApp.getInstance().getMainSession();
                Logger.info(TAG, "connect failed:%d times.", session.getType());

                // session.getType() is the number of counted attempts for this address, for
                // example 3 or more after three quick retries.
                if (session.getType() >= REPEATED_RECORD_COUNT) {
                    recordRepeatedConnectEvent(device);
                    connectTimeoutFailed("melvivan.goplay.failed.overtimes");

                } else {
                    connectTimeoutFailed("melvivan.goplay.init.failed");
                }
            }
        });
    }

    /**
     * 跳转系统蓝牙设置中心处理
     */
    public static void openSysBTSetting(Context context) {

        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        context.startActivity(intent);

    }

    /**
     * Cancels every pending timeout first, so no failure page can open during the 1000 delay
     * before navigating to /ui/main and finishing.
     */
    private void startMainActivity() {
        stopAllTimeout();

        mHJDeviceManager.disconnectDevice(mDevice);
        mHand.postDelayed(() -> {
            logi("startMainActivity");

            ARouter.getInstance().build("/ui/main").navigation();
            finish();

        }, 1000);
    }

    private void logi(String log) {
        Logger.info(TAG, log);
    }

    private void updateView() {
        // The question title is only updated in the initialising state; the waiting state changes
        // the status text alone.
        if (mIsInitial) {
            mStatusTextView.setText(R.string.connecting_activity_device_init);
            tv_question_title.setText(R.string.connecting_activity_device_init);
        } else {
            mStatusTextView.setText(R.string.connecting_activity_waiting_connect);
        }
    }

    /**
     * A null on either side counts as a match, so events without a device, or arriving before
     * mDevice is set, are treated as the target.
     */
    private boolean isTargetDevice(BluetoothDevice device) {
        return device == null || mDevice == null || device.getAddress().equals(mDevice.getAddress());
    }

    private void waitTimeoutFailed() {
        startConnectQuestionActivity(getConnectQuestion());
    }

    /**
     * The checks run in order. A bond state of NONE means bonding failed, and BONDED means bonding
     * worked but the HID link did not. Any other state (for example BONDING) or a null mDevice
     * falls through to whether any bonded devices exist.
     */
    private String getConnectQuestion() {
        if (isBondFailed()) {
            return "melvivan.goplay.bond.failed";
        }

        if (isHidConnectFailed()) {
            return "melvivan.goplay.hid.connect.failed";
        }

        if (hasBondDevices()) {
            return "melvivan.goplay.no.connecting.event.failed";
        }

        return "melvivan.goplay.init.failed";
    }

    private boolean hasBondDevices() {
        return !mHJDeviceManager.getBondedHjDevices().isEmpty();
    }

    private void startConnectQuestionActivity(String question) {
        Intent intent = new Intent(this, ConnectQuestionActivity.class);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
        intent.setAction(question);
        startActivity(intent);

        finish();
    }

    private boolean isHidConnectFailed() {
        return mDevice != null && (mDevice.getBondState() == BluetoothDevice.BOND_BONDED);
    }

    private boolean isBondFailed() {
        return mDevice != null && (mDevice.getBondState() == BluetoothDevice.BOND_NONE);
    }

    /**
     * Unlike startConnectQuestionActivity, this path passes only the question key and no device
     * extra.
     */
    private void connectTimeoutFailed(String question) {
        ConnectQuestionActivity.Start(this, question);
        finish();
    }

    private void initTimeoutFailed() {
        // Drops every connection before showing the failure page, because the device connected but
        // never finished initialising within the 25000 window.
        mHJDeviceManager.disconnectAll();

        // redirect to quest failed page directly
        ConnectQuestionActivity.Start(this, "melvivan.goplay.init.failed");
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy: ");

        // 退出
        mHJDeviceManager.disconnect(this);
        mBleBroadcastReceiver.unregister(this);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. onPause cancels all timeouts, so the state flags are cleared here
        // and the timeouts are armed again from the intent action.
        String action = getIntent().getAction();
        logi("onResume Intent.getAction = \"" + action + "\"");

        BaseDeviceService.notifyStartConnect(this);

        mDevice = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        mIsInitial = false;
        mIsConnecting = false;
        mStatusTextView.setText("");

        // With no action the screen only shows an empty status and arms no timeout.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case ACTION_CONNECT_DEVICE: {
                startConnecting(mDevice);
                break;
            }
            case ACTION_WAIT_RECONNECT: {
                startWaitTimeout(5 * 1000);
                break;
            }
            // Covers ACTION_START and any other non-empty action. With no bonded devices it waits
            // 3000 before the failure page. If a bonded device is already connected, it is
            // disconnected and the main screen opens. Otherwise it checks HID links after 1000.
            default: {
                logi("onResume: check bond HjDevices");
                List<BluetoothDevice> devices = mHJDeviceManager.getBondedHjDevices();
                if (devices.isEmpty()) {
                    startWaitTimeout(3 * 1000);

                } else if (hasConnectedDevices(devices)) {
                    changeSelectedDevice(devices);

                    logi("hasConnectedDevices start main!");
                    startMainActivity();

                } else {
                    // The list captured here is the one checked later; devices bonded in the
                    // meantime are not included.
                    mHand.postDelayed(() -> tryCheckConnectDevices(devices), 1000);
                }
                break;
            }
        }
    }

    private boolean hasConnectedDevices(List<BluetoothDevice> devices) {
        for (BluetoothDevice dev : devices) {
            if (mHJDeviceManager.isDeviceConnected(dev)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disconnects each bonded device the manager reports as connected before startMainActivity
     * runs.
     */
    private void changeSelectedDevice(List<BluetoothDevice> devices) {
        for (BluetoothDevice dev : devices) {
            if (mHJDeviceManager.isDeviceConnected(dev)) {
                mHJDeviceManager.disconnectDevice(dev);
            }
        }
    }

    private void tryCheckConnectDevices(List<BluetoothDevice> devices) {
        for (BluetoothDevice dev : devices) {
            // Hands over any device that has an HID link but no manager connection; the first one
            // sets mIsConnecting, so the 15000 connect timeout is armed once.
            if (!mHJDeviceManager.isDeviceConnected(dev) && isHidConnected(dev)) {
                startConnecting(dev);
            }
        }

        // If no device qualified, it goes straight to the wait-failure question without any
        // timeout.
        if (!mIsConnecting) {
            doNoDeviceConnecting();
        }
    }

    private void doNoDeviceConnecting() {
        waitTimeoutFailed();
    }

    private boolean isHidConnected(BluetoothDevice device) {
        return HidProfileManager.getInstance().isDeviceConnected(device);
    }

    private void startConnecting(BluetoothDevice device) {
        logi("startConnecting \"" + device.getName() + "\", connecting:" + mIsConnecting);

        setConnectingView(device);

        // The device is sent to the service on every call, but the guard below keeps a second call
        // from adding another connect timeout.
        mHJDeviceManager.sendDeviceToService(this, device);

        if (!mIsConnecting) {
            mIsConnecting = true;
            startConnectTimeout(15 * 1000);
        }
    }

    private void setConnectingView(BluetoothDevice device) {
        // show connecting status View
        mRippleBackground.startRippleAnimation();

        DeviceIcon deviceIcon = new DeviceIcon(device);
        mDeviceImageView.setImageResource(deviceIcon.getIconResource());
    }

    private void startWaitTimeout(int delay) {
        mHand.postDelayed(waitFailedRunnable, delay);
    }

    private void startConnectTimeout(int delay) {
        mHand.postDelayed(connectFailedRunnable, delay);
    }

    private void startInitialTimeout(int delay) {
        mHand.postDelayed(initFailedRunnable, delay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause: ");

        // Leaving the screen cancels every timeout, so a failure page never opens while the screen
        // is in the background; onResume arms them again.
        stopAllTimeout();

        mRippleBackground.stopRippleAnimation();
    }

    private void stopAllTimeout() {
        stopInitTimeout();
        stopWaitTimeout();
        stopConnectTimeout();
    }

    private void stopWaitTimeout() {
        mHand.removeCallbacks(waitFailedRunnable);
    }

    private void stopConnectTimeout() {
        mHand.removeCallbacks(connectFailedRunnable);
    }

    private void stopInitTimeout() {
        mHand.removeCallbacks(initFailedRunnable);
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device, String deviceName) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for back without calling super, so the default back handling never starts
        // and the key cannot close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onServiceDisconnected() {

    }
}
