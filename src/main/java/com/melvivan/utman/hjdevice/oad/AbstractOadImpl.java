/*
 * Runs an OAD firmware transfer over a BluetoothGatt by pairing a blocking worker side with a
 * callback side. A worker thread calls setCccd or writeOpCode, which start one GATT operation and
 * then wait on lock. The GattCallback methods, run from the Bluetooth stack, record each outcome
 * in the shared fields (responseReceived, descriptorWritten, errorCode, connected, readValue) and
 * call wakeWaiters to release the worker. pause, resume and cancel flip suspended and aborted from
 * outside and wake the same waiters, so a paused transfer stays blocked even after its response
 * arrives. start must run before either helper, because it stores the gatt used for writes and
 * creates the main-looper handler that onDescriptorWrite posts to.
 */
package com.melvivan.utman.hjdevice.oad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.util.ByteArrayFormatter;

/**
 * 对于每个执行oad发送过程的类
 *
 */
public abstract class AbstractOadImpl implements OadProcess {
    /**
     * Upper-case digits indexed by a 4-bit value; toHex uses them to print each byte as two
     * characters.
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Single monitor for every wait in setCccd and writeOpCode; callbacks and pause/resume/cancel
     * notify it through wakeWaiters.
     */
    protected final Object lock = new Object();
    /**
     * 连接状态
     */
    protected boolean connected;
    /**
     * While true, both wait loops keep waiting even after their response, error or disconnect has
     * arrived; resume or cancel clears it and wakes them.
     */
    protected boolean suspended;
    /**
     * 发送结束
     */
    protected boolean aborted;
    /**
     * 应答是否接收
     */
    protected boolean responseReceived;
    /**
     * Set by onDescriptorWrite once the descriptor write has completed.
     */
    private boolean descriptorWritten;

    protected BluetoothGatt gatt;
    /**
     * 错误码
     */
    protected int errorCode;
    protected Handler handler;
    protected CountDownTimer timeoutTimer;

    protected OadImage image;
    protected int imageSize;

    /**
     * Cleared to null at the start of setCccd and writeOpCode, and set only by a successful
     * onCharacteristicRead.
     */
    protected byte[] readValue = null;

    /**
     * Starts at 20 bytes, the payload of the default 23-byte ATT MTU less its 3-byte header;
     * onMtuChanged only ever replaces it with a larger array.
     */
    protected byte[] packetBuffer = new byte[20];
    /**
     * This field is set only once and allows to send messages (logs).
     */
    protected BaseDeviceService owner;
    protected OadProgress progressListener;

    /**
     * The transfer starts out as connected; in this code only GattCallback.onDisconnected sets
     * connected back to false.
     */
    public AbstractOadImpl(BaseDeviceService owner) {
        this.owner = owner;
        progressListener = owner.progress;
        connected = true;
    }

    @Override
    public void onStatus(int status) {
        // A status report counts as the response writeOpCode waits for, so it ends that wait just
        // as a write callback would.
        responseReceived = true;
        wakeWaiters();
    }

    @Override
    public void pause() {
        suspended = true;
    }

    @Override
    public void resume() {
        suspended = false;
        wakeWaiters();
    }

    @Override
    public void cancel() {
        // Clearing suspended lets a paused wait loop exit; writeOpCode then sees aborted and
        // throws OadAbortedException, and any later setCccd or writeOpCode call throws before
        // starting a GATT operation.
        suspended = false;
        aborted = true;
        wakeWaiters();
    }

    @Override
    public boolean start(Intent intent, BluetoothGatt gatt, OadImage image) {
        this.gatt = gatt;
        // The handler is bound to the main looper, so the delayed descriptorWritten update posted
        // by onDescriptorWrite runs on the main thread rather than on the callback thread.
        handler = new Handler(Looper.getMainLooper());
        this.image = image;
        if (image != null) {

            imageSize = image.getSize();

            // Part numbers come from intent extras and default to 1 of 1 when absent; progress is
            // initialised only when there is an image, and start returns true in every case.
            int mCurrentPart = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_PART_CURRENT", 1);
            int mTotalParts = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_PARTS_TOTAL", 1);
            progressListener.init(imageSize, mCurrentPart, mTotalParts);
        }
        return true;
    }

    /**
     * Same as {@link #setCccd(BluetoothGattCharacteristic, int)} with value = 1 (notifications).
     *
     * @param characteristic the characteristic to enable notifications for
     */
    protected void enableNotifications(final BluetoothGattCharacteristic characteristic)
            throws OadException, OadGattException, OadAbortedException {
        setCccd(characteristic, 1);
    }

    /**
     * Does nothing when no timer has been set; the descriptor and characteristic write callbacks
     * call it on each completion.
     */
    protected void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * Enables notifications or indications for a given characteristic.
     *
     * @param characteristic the characteristic to enable notifications/indications
     * @param value          1 to enable notifications, any other value to enable indications.
     */
    protected void setCccd(final BluetoothGattCharacteristic characteristic,
                           final int value) throws OadException, OadGattException, OadAbortedException {
        final BluetoothGatt gatt = this.gatt;
        final String attribute = value == 1 ? "notifications" : "indications";

        // These checks run before any flag or descriptor value is changed, so a disconnected or
        // aborted transfer fails without touching the descriptor.
        if (!connected)
            throw new OadException("Unable to set " + attribute + " state: device disconnected");
        if (aborted)
            throw new OadAbortedException();

        // The result flags are cleared first, so the wait below can end only on this write's own
        // callback, an error or a disconnect.
        readValue = null;
        errorCode = 0;
        descriptorWritten = false;
        final BluetoothGattDescriptor cccd = characteristic.getDescriptor(BleUuids.CUSTOM_UUID_1);
        boolean isEnabled = false;
        // The descriptor counts as already enabled when it holds two bytes with the first positive
        // and the second zero, which covers both {1,0} for notifications and {2,0} for
        // indications; in that case nothing is written and no callback is awaited.
        if (cccd.getValue() != null && cccd.getValue().length == 2 && cccd.getValue()[0] > 0  && cccd.getValue()[1] == 0)
            isEnabled = true;

        if (isEnabled)
            return;

        // Enable notifications/indications in the Android API
        gatt.setCharacteristicNotification(characteristic, true);

        // Enable notifications/indications on the device
        cccd.setValue(value == 1 ?
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

        logInfo("Enabling " + attribute + characteristic.getUuid() + "...");
        owner.sendLog(1, "Enabling " + attribute + " for " + characteristic.getUuid());
        // setValue has already stored the enable bytes locally, so the loop below waits for the
        // descriptor write callback instead. A write the stack refuses, for example while another
        // operation is pending, is tried again a few times, 20 ms apart.
        boolean started = gatt.writeDescriptor(cccd);
        // There are at most five writeDescriptor calls in all, so a stack that keeps refusing
        // costs about 80 ms before the OadException below.
        for (int attempt = 1; !started && attempt < 5; attempt++) {
            owner.waitFor(20);
            started = gatt.writeDescriptor(cccd);
        }
        if (!started)
            throw new OadException("Unable to set " + attribute + " state: write not started");

        // We have to wait until device receives a response or an error on Bluetooth Adapter
        try {
            synchronized (lock) {
                // The wait ends when onDescriptorWrite's delayed post sets descriptorWritten
                // (about 200 ms after success). It ends at once when a callback sets errorCode or
                // onDisconnected clears connected, and it never ends while suspended. aborted is
                // not tested here, so a cancel during this wait shows only at the next call.
                while ((descriptorWritten == false && connected && errorCode == 0) || suspended) {
                    Logger.i("OADImpl", "enableCCCD, wait.");
                    lock.wait();
                    if (cccd.getValue() != null && cccd.getValue().length == 2 && cccd.getValue()[0] > 0 && cccd.getValue()[1] == 0)
                        isEnabled = true;
                    else
                        isEnabled = false;
                }
            }
        } catch (final InterruptedException e) {
            // An interrupt is only logged; the checks below still decide the outcome from whatever
            // flags are set.
            logException("Sleeping interrupted", e);
        }

        // The error is tested before the disconnect, so a failed write reported just before the
        // link drops surfaces as OadGattException with its code.
        if (errorCode != 0)
            throw new OadGattException("Unable to set " + attribute + " state", errorCode);
        if (!connected)
            throw new OadException("Unable to set " + attribute + " state: device disconnected");
    }

    /**
     * Every flag change a waiter depends on is followed by this call; notifyAll wakes each waiting
     * loop, which then rechecks its own condition.
     */
    protected void wakeWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Writes value and blocks until a callback or onStatus sets responseReceived. With disconnect
     * true, a write that never starts, a reported error or a disconnect all return without an
     * exception, and only aborted still throws.
     */
    protected void writeOpCode(final BluetoothGattCharacteristic characteristic,
                               final byte[] value, final int mac, boolean disconnect)
            throws OadException, OadGattException, OadAbortedException {
        if (aborted)
            throw new OadAbortedException();

        readValue = null;
        errorCode = 0;
        responseReceived = false;

        // Send the Op Code to the device
        final int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        // WRITE_TYPE_DEFAULT asks the device for a write response, and that response is what
        // triggers the write callback that sets responseReceived.
        characteristic.setWriteType(writeType);
        characteristic.setValue(value);

        // A write the stack refuses is tried again a few times, 20 ms apart; one still not started
        // ends here. Otherwise the wait below relies on a callback, a disconnect or an error to end.
        boolean result = gatt.writeCharacteristic(characteristic);
        // The same retry rule as setCccd applies: at most five writeCharacteristic calls, 20 ms
        // apart.
        for (int attempt = 1; !result && attempt < 5; attempt++) {
            owner.waitFor(20);
            result = gatt.writeCharacteristic(characteristic);
        }
        Logger.i("OADImpl", "block char, written:%s.", "<" +ByteArrayFormatter.formatBytes(value, true) + "> on " + characteristic.getUuid().toString() + ":" + result);
        if (!result) {
            if (!disconnect)
                throw new OadException("Unable to write Op Code " + value[0] + ": write not started");
            return;
        }
        // We have to wait until device receives a response
        try { // Let's start waiting
            synchronized (lock) {
                // Unlike setCccd, this wait ends on responseReceived, so any callback that sets it
                // ends the wait, whichever operation that callback belongs to.
                while ((responseReceived == false && connected && errorCode == 0) || suspended) {
                    Logger.i("OADImpl", "writeOpCode, wait.");
                    lock.wait();
                }
            }
        } catch (final InterruptedException e) {
            logException("Sleeping interrupted", e);
        }

        // aborted is rechecked after waking, so a cancel during the wait throws here even when
        // disconnect is true.
        if (aborted)
            throw new OadAbortedException();

        if (!disconnect) {
            if (errorCode != 0)
                throw new OadGattException("Unable to write Op Code " + value[0], errorCode);
            if (!connected)
                throw new OadException("Unable to write Op Code " + value[0] + ": device disconnected");
        }
    }

    void logError(final String message) {
        Logger.e("OADImpl", message);
    }

    void logException(final String message, final Throwable t) {
        Logger.i("OADImpl", message,t);
    }

    void logDebug(final String message) {
        if(BaseDeviceService.DEBUG)
            Logger.d("OADImpl", message);
    }

    void logInfo(final String message) {
        if(BaseDeviceService.DEBUG)
            Logger.i( "OADImpl", message);
    }

    /**
     * Callback side of the handshake: each override stores its result in the outer object's fields
     * and then wakes the waiters.
     */
    protected class GattCallback extends OadCallbacks.BaseGattCallback {

        @Override
        public void onDisconnected() {
            // This ends every pending wait; setCccd then throws a disconnect OadException, and so
            // does writeOpCode unless it was called with disconnect true.
            connected = false;
            wakeWaiters();
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                owner.sendLog(5, "Read Response received from " + characteristic.getUuid() + ", value (0x): " + describeValue(characteristic));

                readValue = characteristic.getValue();
                responseReceived = true;
            } else {
                logError("Characteristic read error: " + status);
                // OR-ing 0x4000 into a non-success status keeps errorCode non-zero, which is what
                // the wait loops test; for example, status 133 becomes 0x4085 (16517).
                errorCode = status | 0x4000;
            }
            wakeWaiters();
        }

        @Override
        public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // On success, only the CUSTOM_UUID_1 descriptor of the CUSTOM_UUID_2
                // characteristic counts as a response; other descriptors are logged or ignored,
                // but the waiters are still woken.
                if(BleUuids.CUSTOM_UUID_1.equals(descriptor.getUuid())) {
                    owner.sendLog(5, "Read Response received from descr." + descriptor.getCharacteristic().getUuid() + ", value (0x): " + describeDescriptorValue(descriptor));
                    if(BleUuids.CUSTOM_UUID_2.equals(descriptor.getCharacteristic().getUuid())){
                        responseReceived = true;
                    }
                    else{
                        logError("Unknown descriptor read");
                    }
                }

            } else {
                logError("Descriptor read error: " + status);
                errorCode = status | 0x4000;
            }
            wakeWaiters();
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            Logger.i("OADImpl", "onDescriptorWrite:%s; status:%d; value:%s.", descriptor.getUuid(), status, ByteArrayFormatter.formatBytes(descriptor.getValue(), true));
            // responseReceived or errorCode is set at once, but descriptorWritten, which setCccd
            // waits on, is set only 200 ms later on the main-looper handler. A successful write
            // therefore holds setCccd for that extra time, while an error ends its wait
            // immediately.
            cancelTimeout();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                responseReceived = true;
            } else {
                logError("Descriptor write error: " + status);
                errorCode = status | 0x4000;
            }
            handler.postDelayed(() -> {
                descriptorWritten = true;
                wakeWaiters();
            }, 200);
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                owner.sendLog(5, "MTU changed to: " + mtu);
                // ATT uses 3 bytes of each packet, so the usable payload is mtu - 3. For example,
                // 247 gives 244 bytes and replaces the 20-byte buffer, while a result no larger
                // than the current buffer leaves it unchanged.
                final int Maximum_Transmission_Unit = mtu - 3;
                if (Maximum_Transmission_Unit > packetBuffer.length)
                    packetBuffer = new byte[Maximum_Transmission_Unit];
                logDebug("MTU changed to: " + mtu);
            } else {
                // The MTU request failed -> keep the current packet size
                logDebug("Changing MTU failed: " + status + " (mtu: " + mtu + ")");
            }
            // Set on failure too, so a waiter for the MTU exchange resumes either way; on failure
            // the packet size simply stays as it was.
            responseReceived = true;
            wakeWaiters();
        }

        protected String describeValue(final BluetoothGattCharacteristic characteristic) {
            return toHex(characteristic.getValue());
        }

        protected String describeDescriptorValue(final BluetoothGattDescriptor descriptor) {
            return toHex(descriptor.getValue());
        }

        /**
         * Each byte takes three characters (two hex digits and a dash) except the last, which has
         * no dash: {0x0A, 0xFF} fills 2*3-1 = 5 chars as "0A-FF". A null or empty array returns
         * "".
         */
        private String toHex(final byte[] bytes) {
            if (bytes == null)
                return "";

            final int length = bytes.length;
            if (length == 0)
                return "";

            final char[] hexChars = new char[length * 3 - 1];
            int v;
            for (int j = 0; j < length; j++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 before the nibble
                // split, so it prints as FF instead of giving a negative index.
                v = bytes[j] & 0xFF;
                hexChars[j * 3] = HEX_DIGITS[v >>> 4];
                hexChars[j * 3 + 1] = HEX_DIGITS[v & 0x0F];
                if (j != length - 1)
                    hexChars[j * 3 + 2] = '-';
            }
            return new String(hexChars);
        }
    }
}
