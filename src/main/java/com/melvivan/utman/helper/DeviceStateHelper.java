/*
 * Forwards Bluetooth device state changes to MainActivity. A connect schedules a firmware refresh
 * through MainPresenter one second later and posts a type-1 BusEvent with false. A disconnect
 * opens the presenter's disconnect prompt and posts the same event type with true. Connecting
 * events do nothing.
 */
package com.melvivan.utman.helper;

import android.bluetooth.BluetoothDevice;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.hjdevice.DeviceEventReceiver;
import com.melvivan.utman.presenter.MainPresenter;

/**
 * 设备状态
 *
 */

public class DeviceStateHelper implements DeviceEventReceiver.DeviceStateListener {

    private MainActivity activity;

    public DeviceStateHelper(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Logger.info("HjDeviceStateHelper", "onDeviceConnected:%s", device.getName());
        // Posting on the main_ctl view runs the refresh on the UI thread after 1000 ms. The bus
        // event below is posted at once, before the refresh runs.
        activity.findViewById(R.id.main_ctl).postDelayed(
                () -> refreshPresenter(), 1000);
        RxBus.getInstance().post(new BusEvent(1, false));
    }

    /**
     * Requires the activity's presenter to be a MainPresenter; the three calls run in this order
     * on each connect.
     */
    private void refreshPresenter() {
        ((MainPresenter) activity.getPresenter()).fetchFwHistory();
        ((MainPresenter) activity.getPresenter()).checkFirmwareUpgrade();
        ((MainPresenter) activity.getPresenter()).fetchCompatFw();
    }

    @Override
    public void onDeviceDisconnect(BluetoothDevice device) {
        // The device may be null here, so the log substitutes "null".
        Logger.info("HjDeviceStateHelper", "onDeviceDisconnect:%s",
                device != null ? device.getName() : "null");
        ((MainPresenter) activity.getPresenter()).openDisconnectQuestion();
        RxBus.getInstance().post(new BusEvent(1, true));
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {

    }

}
