/*
 * Connects firmware and device events to a DeviceInfoView. The constructor sets up a broadcast
 * receiver, a device-state callback and a ConfigTransfer callback, and each one forwards its
 * events to the view. Most getters delegate to DeviceInfoModel using the view's context. A
 * firmware-update broadcast updates the model before the view refreshes. Game names read through
 * ConfigTransfer are posted to the main looper before they reach the view. loadDeviceInfo changes
 * the transfer's mode on an IO thread, and release() undoes all three registrations and disposes
 * that work.
 */
package com.melvivan.utman.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.PatternMatcher;
import android.text.TextUtils;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.DeviceStateCallback;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.drag.transfer.ConfigTransfer;
import com.melvivan.utman.firmware.HjFwDownloadService;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.mvp.model.DeviceInfoModel;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DeviceInfoPresenter {
    /**
     * This receiver handles both firmware-update and IAP-status actions. The filter also declares
     * a data scheme and a scheme-specific part, so an intent of either action is delivered only
     * when it carries the matching hjnotify data URI built by sendFwUpdateBroadcast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("DeviceInfo", "onReceive, action:%s.", action);
            // An intent with no action is logged and then dropped.
            if (TextUtils.isEmpty(action)) {
                return;
            } else if (action.equals("com.melvivan.action.FW_UPDATE_AVAILABLE")) {
                // The model is updated before updateFwView so that the view reads the new info.
                // Both calls run in one posted Runnable on the main looper, which keeps them in
                // order.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fwInfoHelper.updateFwInfo(intent);
                        view.updateFwView();
                    }
                });
            } else if (action.equals("com.melvivan.chip559_iap_status")) {
                // The IAP status defaults to 0 when the extra is missing, and it goes to the view
                // directly without being posted.
                view.updateIapStatus(intent.getIntExtra("extra_iap_status", 0));
            }
        }
    };
    /**
     * This handler is bound to the context's main looper. It moves receiver and transfer callbacks
     * onto that looper and is exposed through getMainHandler.
     */
    private Handler mainHandler;
    private DeviceInfoPresenter.DeviceInfoView view;
    /**
     * This model holds the firmware state taken from update intents, and the firmware getters
     * below read from it.
     */
    private DeviceInfoModel fwInfoHelper;
    /**
     * It is registered in the constructor and unregistered in release(), and it is also the input
     * to loadDeviceInfo.
     */
    private ConfigTransfer dragConfigManager;
    /**
     * The callback is kept so that release() can hand the same instance back to HjDeviceManager to
     * unregister it.
     */
    private DeviceStateCallback deviceListener;

    /**
     * Registration happens here, so every instance needs release() to unregister the receiver, the
     * config transfer and the device listener.
     */
    public DeviceInfoPresenter(DeviceInfoPresenter.DeviceInfoView view) {
        this.view = view;
        fwInfoHelper = new DeviceInfoModel(view.getContext());
        mainHandler = new Handler(view.getContext().getMainLooper());
        registerFwReceiver();
        registerDeviceListener();
        dragConfigManager = new ConfigTransfer(view.getContext()).register()
                .setCallback(new ConfigTransfer.DefaultCallback() {
                    @Override
                    public void onGameName(int index, String gameName) {
                        // Posting means view.onReadDeviceInfoReady runs on the main looper,
                        // whatever thread reports the name.
                        mainHandler.post(() -> deliverGameName(index, gameName));
                    }

                    private void deliverGameName(int index, String gameName) {
                        view.onReadDeviceInfoReady(index, gameName);
                    }
                });
    }

    /**
     * This undoes each registration made in the constructor. disposable stays null until
     * loadDeviceInfo has run, which is why it is checked.
     */
    public void release() {
        unregisterFwReceiver();
        dragConfigManager.unregister();
        HjDeviceManager.getInstance().unregisterStateCallback(deviceListener);
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * The update details are sent as three extras with a permission, so only receivers holding the
     * package's SEND_FW_UPDATE permission get them. After sending, HjFwDownloadService is started
     * with false.
     */
    public static void sendFwUpdateBroadcast(Context context, int updateType, boolean forceUpdate, String latestVersion) {
        Intent intent = new Intent("com.melvivan.action.FW_UPDATE_AVAILABLE");
        // This URI has scheme "hjnotify" and scheme-specific part
        // "//com.melvivan.goplay.devdetails", which is exactly what the filter matches.
        intent.setData(Uri.parse("hjnotify://com.melvivan.goplay.devdetails"));
        intent.putExtra("extra_fw_latest_ver", latestVersion);
        intent.putExtra("extra_fw_update_type", updateType);
        intent.putExtra("extra_fw_update_force", forceUpdate);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.SEND_FW_UPDATE");
        HjFwDownloadService.startOverride(context, false);
    }

    private void registerFwReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.melvivan.action.FW_UPDATE_AVAILABLE");
        intentFilter.addAction("com.melvivan.chip559_iap_status");
        intentFilter.addDataScheme("hjnotify");
        // The literal match on the scheme-specific part pairs with the URI set in
        // sendFwUpdateBroadcast. An intent with a different host or path is not delivered.
        intentFilter.addDataSchemeSpecificPart("//com.melvivan.goplay.devdetails", PatternMatcher.PATTERN_LITERAL);
        (view.getContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * release() already calls this method.
     */
    public void unregisterFwReceiver() {
        (view.getContext()).unregisterReceiver(receiver);
    }

    private void registerDeviceListener() {
        // Both callbacks log the device address and pass the device unchanged to the view.
        HjDeviceManager.getInstance().registerStateCallback(deviceListener = new DeviceStateCallback.DeviceConnectionListener() {
            @Override
            public void onDeviceConnected(BluetoothDevice device, Intent intent) {
                Logger.log("DeviceInfo", "onDeviceConnected:%s.", device.getAddress());
                view.onDeviceConnected(device);
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device, Intent intent) {
                Logger.log("DeviceInfo", "onDeviceDisconnected:%s.", device.getAddress());
                view.onDeviceDisconnected(device);
            }
        });
    }

    /**
     * Returns the model's getDeviceName result for the view's context.
     */
    public String getCurrentFwVersion() {
        return fwInfoHelper.getDeviceName(view.getContext());
    }

    /**
     * Passes percent and patchCount through to the model's getWrappedSn and returns the string it
     * builds.
     */
    public String formatFwProgress(float percent, int patchCount) {
        return fwInfoHelper.getWrappedSn(view.getContext(), percent, patchCount);
    }

    public String getLatestFwVersion() {
        return fwInfoHelper.getDeviceCode(view.getContext());
    }

    public String getDeviceFwVersion() {
        return fwInfoHelper.getDeviceMac(view.getContext());
    }

    public ArrayList<HistoryFwBean> getFwHistory() {
        return fwInfoHelper.getFwHistory();
    }

    /**
     * Unlike getFwHistory, this returns the model's sorted history.
     */
    public ArrayList<HistoryFwBean> getLocalFwHistory() {
        return fwInfoHelper.getSortedFwHistory();
    }


    /**
     * Returns the model's force-update flag, while isFwUpdateRequired returns hasUpdate.
     */
    public boolean isFwUpdateAvailable() {
        return fwInfoHelper.isForceUpdate();
    }

    public boolean isFwDownloaded() {
        return fwInfoHelper.openDevTest(view.getContext());
    }

    /**
     * The log reads both flags after the model is updated. For example, with firstReceived true,
     * isPopFwDialog true and hasUpdate true, the dialog pops. A later call with firstReceived
     * false only refreshes the model and logs.
     */
    public void updateFwInfo(Intent intent, boolean firstReceived) {
        fwInfoHelper.updateFwInfo(intent);
        Logger.log("DeviceInfo", "updateFwInfo, update:%b; pop:%b.", fwInfoHelper.hasUpdate(), fwInfoHelper.isPopFwDialog());
        if (firstReceived && fwInfoHelper.isPopFwDialog() && fwInfoHelper.hasUpdate()) {
            view.popFwUpdateDailog();
        }
    }

    public boolean isFwUpdateRequired() {
        return fwInfoHelper.hasUpdate();
    }

    public FirmwareInfo.FirmwareImage getFirmwareInfo() {
        return fwInfoHelper.getImageInfo();
    }

    public String getFwFileName() {
        return fwInfoHelper.getLatestVersion();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public interface DeviceInfoView {
        void updateFwView();

        void updateIapStatus(int status);

        Context getContext();

        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnected(BluetoothDevice device);

        void onReadDeviceInfoReady(int gameIndex, String gameName);

        void popFwUpdateDailog();
    }

    /**
     * This is set by loadDeviceInfo and disposed in release().
     */
    private Disposable disposable;

    public void loadDeviceInfo() {
        // subscribeOn runs the map on an IO thread. There is no observeOn, so the result consumer
        // runs there too, and errors go to GlobalExceptionHelper.
        disposable = Observable.just(dragConfigManager)
                .map(config -> initDragConfig(config))
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) aBoolean -> onInitResult(aBoolean), GlobalExceptionHelper.getInstance());
    }

    /**
     * Switches the transfer to mode 1 and then to mode 2, in that order, on the IO thread. It
     * returns false in every case.
     */
    private static Boolean initDragConfig(ConfigTransfer configTransfer) {
        configTransfer.setMode(1);
        configTransfer.setMode(2);
        return false;
    }

    private static void onInitResult(Boolean status) {
    }
}
