/*
 * Each update request runs onHandleIntent on the worker thread. It reads the extras, opens and
 * checks the image, then takes the GATT of the selected device only when its address matches the
 * request. It installs the process's callback on that device and runs start,
 * discoverCharacteristics and performDfu in order. Each failure path ends in one error broadcast
 * and a failure notification, while an abort sets its own state and notification. The finally
 * block always stops the process. progress and deviceAddress belong to the current run and are
 * overwritten by the next intent.
 */
package com.melvivan.utman.hjdevice.oad;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a firmware image to a connected device over the air (OAD). Not the connection service
 * of the same name in hjdevice: this one borrows the GATT of the live connection, routes its
 * callbacks to an {@link OadProcess} ({@link Chip559OadImpl}) and runs the transfer on its worker
 * thread. Progress, errors and log lines go out as local broadcasts, which
 * {@link OadListenerHelper} hands to listeners; the result is also posted as a notification that
 * opens {@link #getActivityClass()}.
 * <p>
 * The concrete service is declared in the manifest with an intent filter for
 * {@link #ACTION_START}; {@link #start} finds it there.
 */
public abstract class BaseDeviceService extends IntentService implements OadProgress.Listener {
    private static final String TAG = "OadService";

    /**
     * When true, sendLog writes every level to Logger. Otherwise only INFO and above are written.
     */
    public static boolean DEBUG = false;

    public static final String ACTION_START = "melvivan.android.oad.action.START";

    public static final String BROADCAST_PROGRESS = "melvivan.android.oad.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "melvivan.android.oad.broadcast.BROADCAST_ERROR";
    public static final String BROADCAST_LOG = "melvivan.android.oad.broadcast.BROADCAST_LOG";

    public static final String EXTRA_DEVICE_ADDRESS = "melvivan.android.oad.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "melvivan.android.oad.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_FILE_PATH = "melvivan.android.oad.extra.EXTRA_FILE_PATH";
    /**
     * 0 for an image with its own header; any other value for a chip559 boot-loader image.
     */
    public static final String EXTRA_SLOT = "melvivan.android.oad.extra.EXTRA_SLOT";
    public static final String EXTRA_PART_CURRENT = "melvivan.android.oad.extra.EXTRA_PART_CURRENT";
    public static final String EXTRA_PARTS_TOTAL = "melvivan.android.oad.extra.EXTRA_PARTS_TOTAL";
    public static final String EXTRA_DATA = "melvivan.android.oad.extra.EXTRA_DATA";
    public static final String EXTRA_SPEED_B_PER_MS = "melvivan.android.oad.extra.EXTRA_SPEED_B_PER_MS";
    public static final String EXTRA_AVG_SPEED_B_PER_MS = "melvivan.android.oad.extra.EXTRA_AVG_SPEED_B_PER_MS";
    public static final String EXTRA_ERROR_TYPE = "melvivan.android.oad.extra.EXTRA_ERROR_TYPE";
    public static final String EXTRA_LOG_LEVEL = "melvivan.android.oad.extra.EXTRA_LOG_LEVEL";
    public static final String EXTRA_LOG_MESSAGE = "melvivan.android.oad.extra.EXTRA_LOG_MESSAGE";

    /**
     * States set through OadProgress.setState. onHandleIntent itself sets only ABORTED and
     * DISCONNECTED.
     */
    public static final int PROGRESS_CONNECTING = -1;
    public static final int PROGRESS_STARTING = -2;
    public static final int PROGRESS_ENABLING_UPDATE_MODE = -3;
    public static final int PROGRESS_VALIDATING = -4;
    public static final int PROGRESS_DISCONNECTING = -5;
    public static final int PROGRESS_COMPLETED = -6;
    public static final int PROGRESS_ABORTED = -7;
    public static final int PROGRESS_DISCONNECTED = -8;

    /**
     * Every error code carries the 0x1000 bit. Examples: ERROR_FILE_NOT_FOUND is 0x1001 and
     * ERROR_FILE_SIZE_INVALID is 0x100C.
     */
    public static final int ERROR_MASK = 0x1000;
    public static final int ERROR_DEVICE_DISCONNECTED = ERROR_MASK;
    public static final int ERROR_FILE_NOT_FOUND = ERROR_MASK | 0x01;
    public static final int ERROR_FILE_IO_EXCEPTION = ERROR_MASK | 0x02;
    public static final int ERROR_SERVICE_NOT_FOUND = ERROR_MASK | 0x06;
    /**
     * The image is not a whole number of 4-byte words, or not as long as its header says.
     */
    public static final int ERROR_FILE_SIZE_INVALID = ERROR_MASK | 0x0C;
    /**
     * ORed with a GATT status, as in {@link OadGattException}.
     */
    public static final int ERROR_CONNECTION_MASK = 0x4000;

    /**
     * OTHER is used for file errors, COMMUNICATION_STATE for a missing link or service, and
     * COMMUNICATION for an OadGattException.
     */
    public static final int ERROR_TYPE_OTHER = 0;
    public static final int ERROR_TYPE_COMMUNICATION_STATE = 1;
    public static final int ERROR_TYPE_COMMUNICATION = 2;

    /**
     * The levels rise with severity, so sendLog can filter with a single comparison.
     */
    public static final int LOG_LEVEL_VERBOSE = 1;
    public static final int LOG_LEVEL_DEBUG = 5;
    public static final int LOG_LEVEL_INFO = 10;
    public static final int LOG_LEVEL_WARNING = 15;
    public static final int LOG_LEVEL_ERROR = 20;

    private static final String NOTIFICATION_CHANNEL = "oad";
    /**
     * One fixed id, so each result notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 0x0AD;

    /**
     * Progress of the running update; set before the process is built, which reads it.
     */
    public OadProgress progress;

    /**
     * A private monitor used only by waitFor. This class never notifies it, so a wait ends only on
     * timeout, interrupt or a spurious wake-up.
     */
    private final Object waitLock = new Object();
    /**
     * Set at the start of each run and sent with every broadcast, so listeners can tell which
     * device a message is about.
     */
    private String deviceAddress;

    public BaseDeviceService() {
        // The tag also names the worker thread.
        super(TAG);
    }

    /**
     * The screen the result notification opens.
     */
    protected abstract Class<? extends Activity> getActivityClass();

    /**
     * Starts the update service the app declares for {@link #ACTION_START}.
     *
     * @param filePath the image; null only asks the device for its update state
     * @param slot     0 for an image with a header, otherwise a chip559 boot-loader image
     */
    public static void start(Context context, String address, String name, String filePath, int slot) {
        Intent intent = new Intent(ACTION_START);
        intent.setPackage(context.getPackageName());
        // Looks up the service this package declares for ACTION_START. setClassName then makes the
        // intent explicit, which startService requires from API 21 on.
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        // If no service is declared, the request is dropped after a log line, with no broadcast or
        // notification.
        if (info == null || info.serviceInfo == null) {
            Logger.e(TAG, "no update service declared for %s.", ACTION_START);
            return;
        }
        intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(EXTRA_DEVICE_NAME, name);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_SLOT, slot);
        // Requests are queued, and the IntentService handles them one at a time on one worker
        // thread.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
        int slot = intent.getIntExtra(EXTRA_SLOT, 0);
        // A new OadProgress for each run, created with this service passed in, before the process
        // is built.
        progress = new OadProgress(this);

        OadImage image = null;
        // Without a file path the image stays null, and the run only asks the device for its
        // state.
        if (filePath != null) {
            try {
                image = openImage(filePath, slot);
            } catch (ImageSizeException e) {
                reportError(ERROR_FILE_SIZE_INVALID, ERROR_TYPE_OTHER, e.getMessage());
                return;
            } catch (FileNotFoundException e) {
                reportError(ERROR_FILE_NOT_FOUND, ERROR_TYPE_OTHER, e.getMessage());
                return;
            } catch (IOException e) {
                reportError(ERROR_FILE_IO_EXCEPTION, ERROR_TYPE_OTHER, e.getMessage());
                return;
            }
        }

        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        // The link is used only if the selected device is the one addressed. Otherwise the run
        // ends as disconnected.
        BluetoothGatt gatt = device != null && TextUtils.equals(device.getAddress(), deviceAddress)
                ? device.getGatt() : null;
        if (gatt == null) {
            reportError(ERROR_DEVICE_DISCONNECTED, ERROR_TYPE_COMMUNICATION_STATE,
                    "device " + deviceAddress + " not connected");
            return;
        }

        OadProcess process = new Chip559OadImpl(this);
        // The callback is in place before start, so the process receives the GATT events that
        // follow its own writes.
        device.setGattCallback(process.getCallback());
        try {
            process.start(intent, gatt, image);
            // A missing service still passes through the finally block, which stops the process
            // and clears the callback.
            if (!process.discoverCharacteristics(intent, gatt)) {
                reportError(ERROR_SERVICE_NOT_FOUND, ERROR_TYPE_COMMUNICATION_STATE,
                        "update service not found");
                return;
            }
            process.performDfu(intent);
            // A successful state-only run posts no notification.
            if (image != null) {
                showResultNotification(R.string.oad_notification_completed);
            }
        } catch (OadAbortedException e) {
            sendLog(LOG_LEVEL_WARNING, "update aborted");
            progress.setState(PROGRESS_ABORTED);
            showResultNotification(R.string.oad_notification_aborted);
        } catch (OadGattException e) {
            // The error number comes from the exception, for example a GATT status ORed with
            // ERROR_CONNECTION_MASK.
            reportError(e.getErrorNumber(), ERROR_TYPE_COMMUNICATION, e.getMessage());
        } catch (OadException e) {
            // thrown when the link dropped during the update
            progress.setState(PROGRESS_DISCONNECTED);
            reportError(ERROR_DEVICE_DISCONNECTED, ERROR_TYPE_COMMUNICATION_STATE, e.getMessage());
        } finally {
            // Runs on every path, including the early return after a missing service.
            process.stop();
            // A run without an image keeps its callback: the device answers it after the writes,
            // and the callback reports that state once. The next run replaces it.
            if (image != null) {
                device.setGattCallback(null);
            }
        }
    }

    private OadImage openImage(String filePath, int slot) throws IOException {
        File file = new File(filePath);
        long length = file.length();
        // The stream is opened before the size check, so a missing file fails here with
        // FileNotFoundException rather than with a size error.
        try (InputStream is = new FileInputStream(file)) {
            // Example: 1024 bytes pass, 1026 fail (1026 % 4 = 2) and an empty file fails.
            if (length == 0 || length % 4 != 0) {
                throw new ImageSizeException("image size " + length + " is not a whole number of words");
            }
            OadImage image = new OadImage(is, slot);
            // For slot 0, the header's block count times 4 must equal the length exactly: 256
            // blocks need 1024 bytes. For any other slot, the file may not be longer than the
            // header size: with a size of 2048, a 1024-byte file passes and a 4096-byte file
            // fails. The 4L multiplies in long, so it cannot overflow.
            if (slot == 0 ? image.getBlockCount() * 4L != length : length > image.getSize()) {
                throw new ImageSizeException("image size " + length + " does not match its header ("
                        + (slot == 0 ? image.getBlockCount() * 4L : image.getSize()) + ")");
            }
            // The stream closes on return, so OadImage must read all it needs in its constructor.
            return image;
        }
    }

    /**
     * Log line for the log listener, at one of the LOG_LEVEL_ values.
     */
    public void sendLog(int level, String message) {
        // Only the local log is filtered. The broadcast goes out at every level.
        if (DEBUG || level >= LOG_LEVEL_INFO) {
            Logger.i(TAG, message);
        }
        Intent intent = new Intent(BROADCAST_LOG);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        intent.putExtra(EXTRA_LOG_LEVEL, level);
        intent.putExtra(EXTRA_LOG_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sleeps the worker thread.
     */
    public void waitFor(long millis) {
        synchronized (waitLock) {
            try {
                // wait releases waitLock while sleeping. On interrupt, the call returns early and
                // the interrupt flag is not restored.
                waitLock.wait(millis);
            } catch (InterruptedException e) {
                Logger.w(TAG, "wait interrupted.");
            }
        }
    }

    @Override
    public void onProgressUpdated(OadProgress progress) {
        Intent intent = new Intent(BROADCAST_PROGRESS);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        // The state goes in EXTRA_DATA, the same key error broadcasts use for the error code.
        // Receivers tell the two apart by action.
        intent.putExtra(EXTRA_DATA, progress.getState());
        intent.putExtra(EXTRA_SPEED_B_PER_MS, progress.getSpeed());
        intent.putExtra(EXTRA_AVG_SPEED_B_PER_MS, progress.getAverageSpeed());
        intent.putExtra(EXTRA_PART_CURRENT, progress.getCurrentPart());
        intent.putExtra(EXTRA_PARTS_TOTAL, progress.getPartsTotal());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Every error is logged, sent as an ERROR-level log broadcast and as an error broadcast, and
     * posted as a failure notification.
     */
    private void reportError(int error, int errorType, String message) {
        Logger.e(TAG, "update error %d(%d): %s.", error, errorType, message);
        sendLog(LOG_LEVEL_ERROR, message);
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        intent.putExtra(EXTRA_DATA, error);
        intent.putExtra(EXTRA_ERROR_TYPE, errorType);
        intent.putExtra(EXTRA_LOG_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        showResultNotification(R.string.oad_notification_failed);
    }

    private void showResultNotification(int textRes) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels are needed from Android O on. Creating an existing channel again does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.oad_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, getActivityClass());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is added where the platform knows it (M and later). With request code 0
        // and FLAG_UPDATE_CURRENT, one pending intent is reused across notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                .setContentTitle(getString(R.string.oad_notification_title))
                .setContentText(getString(textRes))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Extends IOException so openImage's throws clause covers it, while onHandleIntent catches it
     * first to report a size error.
     */
    private static class ImageSizeException extends IOException {
        ImageSizeException(String message) {
            super(message);
        }
    }
}
