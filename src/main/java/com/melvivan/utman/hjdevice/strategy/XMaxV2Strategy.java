/*
 * Sets up a device through the FFF0 service. After service discovery it stores six characteristics
 * and, 1.4 s later on the handler, enables FFF2 notifications, which starts a thread that waits 1
 * s and then runs initDevice. initDevice sends four requests, blocks its calling thread for 1.5 s,
 * and then reads the connection parameters five times, 500 ms apart, on a separate thread. Nothing
 * happens when the FFF0 service is absent.
 */
package com.melvivan.utman.hjdevice.strategy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDeviceConnection;

public class XMaxV2Strategy extends V2DeviceStrategy {

    public XMaxV2Strategy(HJDeviceConnection deviceConnection) {
        super(deviceConnection);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(BleUuids.SERVICE_FFF0_UUID);
        if (service != null) {
            Logger.i("XMaxV2Strategy", "Reading HJDevice channels2");
            versionCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF2_UUID);
            notifyCharacteristicV2 = service.getCharacteristic(BleUuids.CHAR_FFF3_UUID);
            connParamsCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF9_UUID);
            firmwareInfoCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF5_UUID);
            serialNoCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFFC_UUID);
            connectTypeCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF6_UUID);
            handler.postDelayed(() -> afterServicesDelay(gatt), 1400);
        }
    }

    private void afterServicesDelay(BluetoothGatt gatt) {
        enableNotifications(gatt);
    }

    @Override
    public void initDevice() {
        requireFirmwareInfo();

        requestConnectType(HjApp.getInstance().getAppState().getConnectType());

        requestConnParams();

        requireSerialNo();
        try {
            // This sleep runs on the thread that called initDevice (the one started by
            // enableNotifications), before the reader thread starts.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        new Thread(){
            @Override
            public void run() {
                super.run();
                // A failed read is only printed, and the loop still makes all five attempts.
                for(int i=0;i<5;++i) {
                    try {
                        Thread.sleep(500);
                        readConnParams();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    // fff2 for notification cmd
    private void enableNotifications(BluetoothGatt gatt) {
        Logger.i("XMaxV2Strategy", "EnableNotifications1");
        // Only versionCharacteristic (FFF2) has notifications turned on. Both the gatt flag and the device
        // notification are set before initDevice runs.
        gatt.setCharacteristicNotification(versionCharacteristic, true);
        device.setNotification(versionCharacteristic, true);
        new Thread() {
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                initDevice();
            }
        }.start();
    }
}
