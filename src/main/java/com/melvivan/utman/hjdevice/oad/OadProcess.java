package com.melvivan.utman.hjdevice.oad;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;

/**
 * One firmware transfer to a device, driven by {@link BaseDeviceService} on its worker thread:
 * start, discoverCharacteristics, then performDfu. pause, resume and cancel may come from any
 * thread while performDfu runs.
 */
public interface OadProcess {

    /**
     * A status answer from the device for the current step.
     */
    void onStatus(int status);

    void pause();

    void resume();

    void cancel();

    /**
     * Binds the process to the connected GATT and the image to send. A null image makes a run
     * that only asks the device for its state.
     */
    boolean start(Intent intent, BluetoothGatt gatt, OadImage image);

    /**
     * The callback the owner routes the GATT events of the device to while the process runs.
     */
    OadCallbacks.BaseGattCallback getCallback();

    /**
     * Finds the update service and characteristics; false when the device lacks them.
     */
    boolean discoverCharacteristics(Intent intent, BluetoothGatt gatt);

    void performDfu(Intent intent) throws OadException, OadGattException, OadAbortedException;

    void stop();
}
