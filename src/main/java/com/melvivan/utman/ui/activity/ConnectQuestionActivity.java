/*
 * Runs the connection-trouble screen: it gets Bluetooth and location services on, runs a timed BLE
 * scan and hands a chosen or reconnectable device to ConnectingActivity. initContentView wires the
 * views, the device event receiver and the scan controls, and initOthers builds the tips list.
 * onResume then fills the question text and tips from the intent action, and opens the main screen
 * if a device is already selected. A scan runs from startScan, delivers batches into mScanAdapter
 * every 750 ms, and ends in stopScan on a second button press, a list tap, the 8-second timer or
 * onDestroy. The receiver is registered at the end of initContentView and unregistered in
 * onDestroy.
 */
package com.melvivan.utman.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.TimeUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.app.SessionInfo;
import com.melvivan.utman.app.AppState;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.common.DeviceItem;
import com.melvivan.utman.common.DeviceListAdapter;
import com.melvivan.utman.common.ScannerFragment;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.DeviceEventReceiver;
import com.melvivan.utman.hjdevice.HidProfileManager;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.ui.device.DeviceSelectListener;
import com.melvivan.utman.util.PermissionUtil;
import com.melvivan.utman.util.ToastUtils;
import com.melvivan.utman.drag.manager.WrapContentLinearLayoutManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

@Route(path = "/ui/activity/question")
public class ConnectQuestionActivity extends HjBaseActivity implements
        PermissionUtil.PermissionCallback, DeviceSelectListener {

    private TextView mMainQuestionView;
    private RecyclerView mIntroductionRv;
    private static final int REQUEST_PERMISSION_REQ_CODE = 76;
    private PermissionUtil permissionUtil;
    private TextView tv_question_title;//一级title
    private TextView tv_question_desc;//二级title
    private TextView tv_scan;//改变文本
    private ImageView fab;
    /**
     * ARouter fills this from the route extra when inject(this) runs in initContentView;
     * getActionQuestion overwrites it with the intent action whenever the intent carries one.
     */
    @Autowired(name = "question_extra_action")
    String mAction;

    private static final String TAG = "ConnectQuestionActivity";

    private static final int DEF_MENU_TEXT_VERTI_PADDING_DPS = 12;
    private TextView tv_fail_desc;//扫描不到设备动态提示
    private ListView lv_device_scan;//扫描到的设备展示

    /**
     * These strings travel as the Intent action. Each of them except DEFAULT_FAILED switches the
     * screen to the connect-failed title. CONNECTION_FAILED_TIMES_OVER also picks its own tips
     * array, and it makes connectDevice open the system Bluetooth settings instead of the scanner
     * dialog.
     */
    static final public String DEFAULT_FAILED = "melvivan.goplay.default.failed";
    static final public String BOND_FAILED = "melvivan.goplay.bond.failed";//配对失败
    static final public String HID_CONNECT_FAILED = "melvivan.goplay.hid.connect.failed";//安卓连接失败
    static final public String DEVICE_DISCONNECTED = "melvivan.goplay.device.disconnected";//手柄断开
    static final public String NO_CONNECTING_EVENT_FAILED = "melvivan.goplay.no.connecting.event.failed";//无法收到连接
    static final public String CONNECTION_FAILED_TIMES_OVER = "melvivan.goplay.failed.overtimes";//连接失败次数过多
    static final public String INIT_FAILED = "melvivan.goplay.init.failed";//初始化失败


    private HjDeviceManager mHJDeviceManager;
    private DeviceEventReceiver mBleBroadcastReceiver;
    private int mHidProfileId;
    /**
     * Set only after onDeviceSelected has started ConnectingActivity, so later connecting
     * broadcasts do not launch it a second time.
     */
    private boolean connectionByHand = false;

    /**
     * The failure reason goes in as the intent action, which getActionQuestion reads again on
     * every resume.
     */
    public static void Start(Context context, String action) {
        Logger.debug("ConnectQuestionActivity Started by:" + context.getClass().getSimpleName());
        Intent intent = new Intent(context, ConnectQuestionActivity.class);
        intent.setAction(action);
        context.startActivity(intent);
    }


    @BindView(R.id.connect_toolbar)
    Toolbar mToolbar;

    @Override
    public int setContentViewRes() {
        return R.layout.activity_connect_question;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mToolbar.setTitle("");
    }

    @Override
    public void initContentView() {
        Logger.info(TAG, "mToolbar:%s", mToolbar);
        setSupportActionBar(mToolbar);

        // The receiver is created here but registered only at the end of this method, after the
        // views its callbacks may lead to are in place.
        mHJDeviceManager = HjDeviceManager.getInstance();
        createHJDeviceEventReceiver();

        ARouter.getInstance().inject(this);

        initPermission();

        mMainQuestionView = findViewById(R.id.mainQuestionView);
        mIntroductionRv = findViewById(R.id.connect_failed_introduction);
        tv_question_title = findViewById(R.id.tv_question_title);
        tv_question_desc = findViewById(R.id.tv_question_desc);
        tv_scan = findViewById(R.id.tv_scan);
        tv_fail_desc = findViewById(R.id.tv_fail_desc);
        lv_device_scan = findViewById(R.id.lv_device_scan);
        mScanAdapter = new DeviceListAdapter();
        lv_device_scan.setAdapter(mScanAdapter);
        // The scan stops before the hand-off so no further batches change the adapter behind the
        // tapped position; a null device name falls back to the not_available string.
        lv_device_scan.setOnItemClickListener((parent, view, position, id) -> {
                stopScan();

                final DeviceItem item = (DeviceItem) mScanAdapter.getItem(position);
                final BluetoothDevice device = item.device;
                onDeviceSelected(device, item.name != null ? item.name : getString(R.string.not_available));
            });

        /**
         * 弹出扫描连接框
         */
        mScannerFragment = ScannerFragment.newInstance(BleUuids.SERVICE_FF00_UUID);
        fab = findViewById(R.id.fab);
        // Three cases. If Bluetooth is off, it asks for a silent enable and switches the texts to
        // search mode. If location mode is off, it shows a toast and opens the location settings.
        // Otherwise scanDevice starts or stops a scan.
        fab.setOnClickListener(view -> {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();//请求静默开启
                checkBlueEnableUI(true);
            } else if (!checkLocationService()){
                ToastUtils.showToast(this, this.getString(R.string.conq_toast_loc_service));
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }else {
                scanDevice();
            }
        });
        // The hint shown when a scan finds nothing brings up the scanner dialog with its tips.
        tv_fail_desc.setOnClickListener(view -> connectDevice());

        // On first show with Bluetooth off, the texts and icon prompt the user to turn it on.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            checkBlueEnableUI(false);
        }

        mBleBroadcastReceiver.register(this);
    }

    /**
     * On API 19 and above, any LOCATION_MODE other than off counts as on, and a missing setting
     * gives false. Below 19, a non-empty list of allowed providers means at least one provider is
     * enabled.
     */
    private boolean checkLocationService() {
        if (Build.VERSION.SDK_INT >= 19){
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                if (locationMode != Settings.Secure.LOCATION_MODE_OFF){
                    return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }else {
            String locationProviders = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)){
                return true;
            }
        }
        return false;
    }

    private static void removeBond(BluetoothDevice device) {
        // 清除hid缓存
        if (HidProfileManager.getInstance().isDeviceConnected(device)) {
            HidProfileManager.getInstance().disconnectDevice(device);
        }

        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * true gives the ready-to-search texts and static search icon; false gives the
     * turn-on-Bluetooth prompts and icon.
     */
    private void checkBlueEnableUI(boolean b) {
        if (b){
            tv_question_title.setText(R.string.conqaty_device_not_connected);
            tv_question_desc.setText(R.string.conqaty_desc_init);
            tv_scan.setText(R.string.conqaty_search_device);
            Glide.with(this).load(R.drawable.blue_search).into(fab);
        }else {
            tv_question_title.setText(R.string.conqaty_title_bt_not_enable);
            tv_question_desc.setText(R.string.conqaty_desc_openbt);
            tv_scan.setText(R.string.conqaty_search_openbt);
            Glide.with(this).load(R.drawable.search_bluetooth).into(fab);
        }
    }

    /**
     * Acts as a toggle. While scanning, it only stops. Otherwise it first tries a bonded device
     * whose HID link is up but which the device manager does not count as connected. It falls back
     * to a scan only when there is no such device or StartConnect returns false.
     */
    private void scanDevice() {
        if (isScanning) stopScan();
        else {
            // 配对好但是不是连接状态
            final BluetoothDevice device = getConnectedHid();
            if (device != null && ConnectingActivity.StartConnect(this,device)) {
                Logger.info(TAG, "delayInit: connect device= \"" + device.getName() + "\"");
            } else {
                Logger.warn("没有检测到可以尝试重连的设备");
                startScan();
                lv_device_scan.setVisibility(View.VISIBLE);
            }
        }
    }

    private  DeviceListAdapter mScanAdapter;
    private ScannerFragment mScannerFragment;
    /**
     * Carries only the scan timeout, so stopScan can clear it with
     * removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler();
    private static final long SCAN_DURATION = 8000;

    private boolean isScanning;
    /**
     * With a non-zero report delay, results arrive through onBatchScanResults, so per-result
     * callbacks are ignored. The titles change only when updateResults returns a positive value.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult( int callbackType, ScanResult result) {
            // do nothing
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            if (mScanAdapter.updateResults(results) > 0) {
                tv_question_title.setText(R.string.conqaty_title_found_following);
                tv_question_desc.setText(R.string.conqaty_desc_click2connect);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {

        }
    };

    /**
     * The adapter and texts are reset before the scanner starts, so an earlier scan's devices
     * never mix with new batches. The empty filter list applies no filter, and hardware batching
     * and filtering are turned off, leaving the 750 ms batching to the library.
     */
    private void startScan() {
        Glide.with(this).asGif().load(R.drawable.blue_searching).into(fab);
        mScanAdapter.clear();
        tv_question_title.setText(R.string.conqatv_is_searching);
        tv_question_desc.setText(R.string.conqaty_desc_is_searching);
        tv_scan.setText(R.string.conqaty_scan_cancel);
        tv_fail_desc.setVisibility(View.GONE);


        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        final ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(750)
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareFilteringIfSupported(false).build();
        final List<ScanFilter> filters = new ArrayList<>();
        scanner.startScan(filters, settings, scanCallback);

        // The timeout runs on the same handler thread, after isScanning has been set below.
        // Example: a scan started at time t stops at t+8000 ms, unless an earlier stopScan has
        // removed this callback.
        mHandler.postDelayed(() -> {
                if (isScanning) stopScan();
            },SCAN_DURATION);
        isScanning = true;
    }

    /**
     * Cancels every pending message on mHandler, including the timeout that startScan posted, so a
     * manual stop and the timer cannot both run. The scanner stops first; once the activity is
     * destroyed it returns before any view or Glide work.
     */
    private void stopScan() {
        mHandler.removeCallbacksAndMessages(null);
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        isScanning = false;

        if (isDestroyed()) {
            return;
        }
        Glide.with(this).load(R.drawable.blue_search).into(fab);
        // The device count chosen here decides between the "found following" texts and the
        // search-failed texts with the clickable hint.
        if (mScanAdapter.getDeviceCount() > 0){
            tv_question_title.setText(R.string.conqaty_title_found_following);
            tv_question_desc.setText(R.string.conqaty_desc_click2connect);
            tv_scan.setText(R.string.conqaty_scan_again);
            tv_fail_desc.setVisibility(View.GONE);
        }else {
            tv_question_title.setText(R.string.conqaty_title_search_fail);
            tv_question_desc.setText(R.string.conqaty_desc_question_maybe);
            tv_scan.setText(R.string.conqaty_scan_again);
            tv_fail_desc.setVisibility(View.VISIBLE);
        }

        // Each time a scan stops, the backup session's timestamp is set to now, but only when its
        // type is 0.
        SessionInfo sessionInfo = HjApp.getInstance().getBackupSession();
        long now = TimeUtils.currentTimeMillis();
        if (sessionInfo.getType() == 0) sessionInfo.setTimestamp(now);
    }

    /**
     * 初始化菜单布局
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logi("onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shared main menu is inflated in full, so the login item is removed each time the
        // menu is prepared.
        if (menu.findItem(R.id.action_login) != null) {
            menu.removeItem(R.id.action_login);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 菜单选择事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones it does not handle.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_a_q:
                getRouter().build("/ui/activity/web").withString("web_extra_title", getString(R.string.repository))
                        .withString("web_extra_url", "http://bbs.vendor.example/forum.php?mod=forumdisplay&fid=40").navigation();
                break;
            case R.id.action_about:
                getRouter().build("/ui/activity/about").navigation();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The tips list adapter must exist before onResume calls fetchIntroduction. WaitingActivity is
     * started on top only while the app state reports it is not yet initialised.
     */
    @Override
    public void initOthers() {
        initData();
        if (!HjApp.getInstance().getAppState().isInited()) {
            startActivity(new Intent(this, WaitingActivity.class));
            Logger.debug("WaitingActivity Started by:ConnectQuestionActivity");
        }
    }

    /**
     * 吊起扫描框
     */
    private void connectDevice() {
        // With no Bluetooth adapter, it shows a toast and stops.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Toast.makeText(this, ConnectQuestionActivity.this.getString(R.string.connect_question_activity_nonsupport_blue),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The enable request is started with startActivity, not for a result. The check below
        // reads the adapter again, so the scanner opens in this call only if Bluetooth is already
        // on.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_bt_status_off);
            builder.setMessage(R.string.dialog_msg_open_bt_prompt);
            builder.setPositiveButton(R.string.setting_activity_float_dialog_to_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.create().show();
            Toast.makeText(this, ConnectQuestionActivity.this.getString(R.string.connect_question_activity_open_blue),
                    Toast.LENGTH_SHORT).show();
        }
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (this.getIntent() != null && TextUtils.equals(getIntent().getAction(),
                    CONNECTION_FAILED_TIMES_OVER)) {
                ConnectingActivity.openSysBTSetting(this);
            } else {
                // A scanner dialog already shown under "scanner_tag" is removed before showing it
                // again. Both the commit and show are skipped once state is saved, because
                // fragment commits after onSaveInstanceState throw IllegalStateException.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("scanner_tag");
                if (prev != null || mScannerFragment.isAdded()) {
                    if (!getSupportFragmentManager().isStateSaved()) {
                        ft.addToBackStack(null);
                        ft.remove(prev);
                        ft.commit();
                    }
                }
                if (!getSupportFragmentManager().isStateSaved()) {
                    mScannerFragment.show(getSupportFragmentManager(), "scanner_tag");
                }
            }
        }
    }


    private ArrayList<SimpleTextRvAdapter.Item> mData;
    private SimpleTextRvAdapter mAdapter;


    /**
     * 初始化逻辑
     */
    private void initData() {
        // mData is the list the adapter holds. fetchIntroduction clears and refills this same list
        // rather than replacing it, so the adapter keeps seeing the updates.
        mData = new ArrayList<>();
        mAdapter = new SimpleTextRvAdapter(this, mData, DEF_MENU_TEXT_VERTI_PADDING_DPS, getResources()
                .getDimensionPixelSize(R.dimen.dev_connecting_failed_desc_text_size));
        mIntroductionRv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mIntroductionRv.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    /** 广播接收连接成功 */
    private void createHJDeviceEventReceiver() {
        mBleBroadcastReceiver = DeviceEventReceiver.create(new DeviceEventReceiver.DeviceStateListener() {
                @Override
                public void onDeviceConnecting(BluetoothDevice device) {
                    // Connecting events open ConnectingActivity for that device unless the user
                    // already picked one from this screen.
                    if (!connectionByHand)
                        ConnectingActivity.StartConnect(ConnectQuestionActivity.this, device);
                }
                @Override
                public void onDeviceConnected(BluetoothDevice device) {
                    // Calls the manager's disconnectDevice for that device, then opens the main
                    // screen.
                    mHJDeviceManager.disconnectDevice(device);
                    startMainActivity();
                }

                @Override
                public void onDeviceDisconnect(BluetoothDevice device) {

                }
            });
    }


    private void startMainActivity() {
        logi("startMainActivity");
        ARouter.getInstance().build("/ui/main").navigation();
        // finish() removes this screen from the back stack under the main screen, but code after
        // the call site still runs.
        finish();
    }


    private void logi(String s) {
        Logger.info(TAG, s);
    }


    @Override
    public void onDeviceSelected(BluetoothDevice device, String name) {
        logi("onDeviceSelected");
        if (!ConnectingActivity.StartConnect(this,device)) return;
        connectionByHand = true;
        finish();
    }


    @Override
    public void onNothingSelected() {

    }

    private void loge(String s) {
        Logger.error(TAG, s);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order matters: getActionQuestion refreshes mAction from the intent before
        // fetchIntroduction uses it.
        mMainQuestionView.setText(getActionQuestion());
        fetchIntroduction(mAction);
        Logger.info(TAG, "onResume :连接的设备："  + mHJDeviceManager.getConnectedDeviceCount() +
                " selectDevice:" + mHJDeviceManager.getSelectedHJDevice());
        AppState appState = HjApp.getInstance().getAppState();
        // With a device already selected, it starts the main screen and clears the updated flag,
        // so the reconnect attempt below is skipped.
        if (mHJDeviceManager.getSelectedHJDevice() != null) {
            startMainActivity();
            appState.setUpdated(false);
        }
        // Only when the app state is flagged updated does it try to reconnect a bonded HID device;
        // the flag is then cleared whether or not that succeeds.
        if (appState.isUpdated()) {
            // 配对好但是不是连接状态
            final BluetoothDevice device = getConnectedHid();
            if (device != null && ConnectingActivity.StartConnect(this,device)) {
                Logger.info(TAG, "delayInit: connect device= \"" + device.getName() + "\"");
            } else {
                Logger.warn("没有检测到可以尝试重连的设备");
            }
            appState.setUpdated(false);
        }
    }


    /**
     * Returns the first bonded device that the device manager sees as not connected while the HID
     * profile reports it connected. It returns null when there is no match, including when the
     * bonded list is empty.
     */
    private BluetoothDevice getConnectedHid() {
        List<BluetoothDevice> devices = mHJDeviceManager.getBondedHjDevices();
        for (BluetoothDevice device : devices) {
            if (!mHJDeviceManager.isDeviceConnected(device)) {
                if (HidProfileManager.getInstance().isDeviceConnected(device)) {
                    return device;
                }
            }
        }

        return null;
    }

    private void fetchIntroduction(String action) {
        if (mData == null) {
            mData = new ArrayList<>();
        }else {
            mData.clear();
        }
        String[] datas = null;
        // Only CONNECTION_FAILED_TIMES_OVER gets its own tips array; every other action uses the
        // default tips.
        switch (action) {
            case CONNECTION_FAILED_TIMES_OVER:
                datas = getResources().getStringArray(R.array.conn_failed_too_many_times);
                SimpleTextRvAdapter.fillItems(mData, datas);
                break;
            default:
                datas = getResources().getStringArray(R.array.conn_failed_default_introduction);
                SimpleTextRvAdapter.fillItems(mData, datas);
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts from the generic "device not found" question. Any of the six named failure actions
     * switches to the connect-fail title. When no devices have been scanned, it also sets the
     * maybe-reasons description and shows the hint. Example: BOND_FAILED with an empty adapter
     * gives the connect-fail title, the maybe-reasons text and a visible hint; DEFAULT_FAILED
     * keeps the generic question.
     */
    private String getActionQuestion() {
        String question = getString(R.string.connect_question_activity_not_found_device);
        boolean isBlurQuestion = true;
        if (getIntent() != null && getIntent().getAction() != null) {
            mAction = getIntent().getAction();
            Logger.warn("action:" + mAction);
        }
        switch (mAction) {
            case BOND_FAILED:
                isBlurQuestion = false;
                break;
            case HID_CONNECT_FAILED:
                isBlurQuestion = false;
                break;
            case DEVICE_DISCONNECTED:
                isBlurQuestion = false;
                break;
            case NO_CONNECTING_EVENT_FAILED:
                isBlurQuestion = false;
                break;
            case CONNECTION_FAILED_TIMES_OVER:
                isBlurQuestion = false;
                break;
            case INIT_FAILED:
                isBlurQuestion = false;
                break;
            default:
                break;
        }
        if (!isBlurQuestion) {
            question = getString(R.string.conqaty_title_connect_fail);
            if (mScanAdapter.getDeviceCount() <= 0){
                tv_question_desc.setText(R.string.conqaty_desc_question_maybe);
                tv_fail_desc.setVisibility(View.VISIBLE);
            }
        }
        return question;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        logi("onDestroy");
        // By now isDestroyed() reports true, so stopScan only stops the scanner and the timer,
        // then returns before any view or Glide work.
        if (isScanning) stopScan();
        mBleBroadcastReceiver.unregister(this);
        super.onDestroy();
    }

    /**
     * 按返回键不起任何作用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Request code 200 goes to PermissionUtil. onRequestPermissionsResult passes the results back
     * to it, and it then calls the three callbacks, which are empty here.
     */
    private void initPermission() {
        permissionUtil = PermissionUtil.getInstance();
        permissionUtil.request(this, 200, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionUtil != null) {
            permissionUtil.handleResult(this, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionSuccess() {

    }

    @Override
    public void onPermissionFail() {

    }

    @Override
    public void onPermissionReject(String permission) {

    }
}
