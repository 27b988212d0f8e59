/*
 * Acts as the start-up waiting screen: it binds the device manager and then decides which screen
 * comes next. initOthers connects HjDeviceManager, schedules delayInit one second later on mHand
 * if the window's decor view is visible, and copies the touchdata assets to external storage on a
 * separate thread. delayInit first prunes extra bonded devices. It then opens the main screen when
 * a device is connected through the manager, hands a device connected only through the HID profile
 * to ConnectingActivity, or else opens ConnectQuestionActivity. mHand and mHJDeviceManager are
 * shared across these steps and released in onDestroy.
 */
package com.melvivan.utman.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.AssetUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.hjdevice.HidProfileManager;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.contract.EmptyContract;
import com.melvivan.utman.mvp.model.StubSource;
import com.melvivan.utman.presenter.PresenterStub;
import com.melvivan.utman.util.PermissionUtil;
import com.melvivan.utman.util.PreferenceHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WaitingActivity extends HjBaseActivity implements EmptyContract.EmptyView,
        SimpleDialogFragment.DialogResultListener{


    private HjDeviceManager mHJDeviceManager;
    private boolean mIsDeviceManagerBind;
    private String TAG = WaitingActivity.class.getSimpleName();
    /**
     * While true, onDestroy skips disconnecting the manager; onConfirm clears it after a
     * privacy-policy confirm.
     */
    private boolean mNotSupported = false;
    private AlertDialog mDialog;
    private ProgressDialog downLoadDialog;
    private PresenterStub mPresenter;
    private static final int UNINSTALL_REQUEST_CODE = 100;
    private static final int REQ_CODE_PRIVACY_POLICY = 102;
    private PermissionUtil permissionUtil;

    private Handler mHand;

    @Override
    public void initContentView() {

    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_waiting;
    }

    @Override
    public void initOthers() {

        //初始化设备管理者
        initDeviceManager();
        View rootView = getWindow().getDecorView();
        if(rootView.getVisibility() == View.VISIBLE){
            initConnect();
        }

        new Thread("copytouch"){
            @Override public void run() {
                super.run();
                copyPreTouchData();
            }
        }.start();

    }
    private void initDeviceManager(){
        mIsDeviceManagerBind = false;
        // Connects only once per instance; mIsDeviceManagerBind turns true when the service
        // callback arrives.
        if(mHJDeviceManager == null) {
            mHJDeviceManager = HjDeviceManager.getInstance();
            mHJDeviceManager.connect(this, new HjDeviceManager.ServiceListener() {
                @Override
                public void onServiceConnected() {
                    mIsDeviceManagerBind = true;
                }

                @Override
                public void onServiceDisconnected() {
                    Logger.log("ServiceDisconnected");
                }
            });
        }
        if(mHand == null) {
            // The Handler is tied to the calling thread's looper, so delayInit later runs on that
            // thread.
            mHand = new Handler();
        }
        mPresenter = new PresenterStub(this,new StubSource());
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayInit so it can't run after the activity is gone.
        if(mHand != null) mHand.removeCallbacksAndMessages(null);
        if(!mNotSupported && mHJDeviceManager != null)
            mHJDeviceManager.disconnect(this);
        super.onDestroy();
    }

    private void initConnect() {
        //延时后自动进入连接驱动
        if(mHand != null) mHand.postDelayed(()->delayInit(),1000);
    }

    private void delayInit() {
        HjApp.getInstance()
             .getAppState()
             .setForeground(true);
        // Clears any other pending callbacks, so a second scheduled delayInit does not also run.
        mHand.removeCallbacksAndMessages(null);
        BluetoothDevice device = getConnectedDevice(); //查询已连接的设备
        // Pruning happens before the branch and keeps the manager-connected device, if there is
        // one.
        unpairMorePairedDevices(device);

        if(device != null){
            // A device already connected through the manager is disconnected, and then the main
            // screen opens.
            mHJDeviceManager.disconnectDevice(device);
            ARouter.getInstance()
                   .build("/ui/main")
                   .navigation();
        }else{
            BluetoothDevice hidDevice = getConnectedHid(); //查询已连接的HID驱动
            // A false result from StartConnect also leads to the question screen, the same as
            // finding no HID device.
            if (hidDevice != null
                    && ConnectingActivity.StartConnect(WaitingActivity.this,hidDevice)) {
                Logger.log(TAG,"delayInit: connect device= \""+hidDevice.getName()+"\"");
            } else {
                ConnectQuestionActivity.Start(WaitingActivity.this,"melvivan.goplay.default.failed");
            }
        }

    }

    private void copyPreTouchData() {

        // Copies the touchdata asset folder into utman/touchdata on external storage; initOthers
        // runs this off the main thread.
        File touchdata = new File(Environment.getExternalStorageDirectory(),
                "utman/touchdata");
            AssetUtils.copyAssetsDir(this,
                    "touchdata",
                    touchdata.getPath(),
                    true);
    }

    /**
     * Returns the first bonded device that the HID profile reports connected but the device
     * manager does not, or null if there is none.
     */
    private BluetoothDevice getConnectedHid() {
        for (BluetoothDevice device : mHJDeviceManager.getBondedHjDevices()) {
            if (!mHJDeviceManager.isDeviceConnected(device)
                && HidProfileManager.getInstance()
                                    .isDeviceConnected(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the first bonded device that the manager reports connected, logging each name
     * checked up to it, or null if there is none.
     */
    private BluetoothDevice getConnectedDevice() {
        for (BluetoothDevice device : mHJDeviceManager.getBondedHjDevices()) {
            Logger.log(TAG,"connected device name:%s",device.getName());
            if (mHJDeviceManager.isDeviceConnected(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * 绑定设备超过7个时，解除除config设备外的所有设备配对
     */
    private void unpairMorePairedDevices(BluetoothDevice configDevice) {
        List<BluetoothDevice> deviceList = mHJDeviceManager.getBondedHjDevices();
        int size = deviceList.size();
        // Runs only with more than seven bonded devices. With eight, every device except
        // configDevice loses its bond; with a null configDevice, all eight do. removeBond is a
        // hidden BluetoothDevice method, so it is called through reflection; each failure is
        // logged and the loop goes on.
        if(size > 7){
            for(BluetoothDevice device : deviceList){

                if(configDevice != null && device != null && configDevice.equals(device)) continue;
                try{
                    if(device != null){
                        Method m = device.getClass()
                                         .getMethod("removeBond");
                        try{
                            m.invoke(device);
                        } catch(IllegalAccessException | InvocationTargetException e){
                            Logger.error(TAG,e,"unpairMorePairedDevices");
                        }
                    }else{
                        Logger.log(TAG,"unpairMorePairedDevices device is null");
                    }
                } catch(NoSuchMethodException e){
                    Logger.error(TAG,e,"unpairMorePairedDevices");
                }
            }
        }
        else{
            Logger.log(TAG,"unpairMorePairedDevices device size < 7,size:%s",size);
        }
    }


    @Override
    public void onCancel(int requestCode) {
        // Declining the privacy policy closes the screen.
        if(requestCode == REQ_CODE_PRIVACY_POLICY){
            finish();
        }
    }

    @Override
    public void onChecked(int requestCode, boolean state) {}

    @Override
    public void onConfirm(int requestCode) {
        if(requestCode == REQ_CODE_PRIVACY_POLICY){
            // privacy_policy_shown is saved only while mNotSupported is true, and clearing
            // mNotSupported lets onDestroy disconnect the manager.
            if(mNotSupported) {
                PreferenceHelper.getInstance(this).put("privacy_policy_shown", true);
                mNotSupported = false;
            }
        }
    }


}
