/*
 * Sends a firmware image file to the selected Bluetooth LE device over an OAD GATT service and
 * shows progress in a dialog. onCreateDialog looks up the selected device and image path, and
 * startOadProcedure wraps the device's GATT in a client. handleServicesDiscovered then waits 3 s
 * and runs prepareOadTransfer on a worker thread, which finds the OAD characteristics, requests
 * the target image info, writes connection parameters, loads the file and posts startProgramming.
 * After startProgramming writes the image header, the device notifies the block index it wants,
 * and programBlock sends that 16-byte block. A 1 s handler watchdog, a 450 ms monitor thread and a
 * 1 s Timer share programming, programProgress and lastBlockSeen across threads.
 */
package com.melvivan.utman.firmware;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.TimeUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.common.FirmAlertDialogBuilder;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.util.ByteArrayFormatter;
import com.melvivan.utman.widget.FloatingNumProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpdateDialog extends DialogFragment {

    private static final String     LOG_TAG = "FirmwareUpdateDialog";

    private TextView                titleView;
    private TextView                messageView;
    private TextView                alertView;
    private Button                  interactButton;
    private TextView                extraMsgView;
    private FloatingNumProgressBar  progressBar;
    private View                    bottomPlaceHolder;

    /**
     * Selected device taken in onCreateDialog; while it is null the OAD procedure is not started
     * and a disconnected message is shown.
     */
    private HJDevice                device;
    /**
     * Set when handleServicesDiscovered runs with procedure 2; it is the base for the 30-minute
     * limit in updateStats and the 4 s countdown in the handler.
     */
    private long                    startTime;
    private String                  binFilePath;
    /**
     * Invoked by the interact button after dismiss, depending on the button label, only when
     * non-null.
     */
    private ConfirmCancelListener   actionListener;
    /**
     * Branches test 1 to use legacyClient and 2 to use gattOadClient; onCreate fixes it to 2.
     */
    private int                     procedure = 0; /// 0 start, 1 old, 2 new
    /**
     * When greater than 1, displayImageInfo shows the image's position as 2 for type A and 1 for
     * type B.
     */
    private int                     imageCount;
    private boolean                 forceOfficial;
    private String                  firmwareVersion;

    /**
     * Each step picks its client by procedure, so the client matching procedure must be non-null
     * before any GATT step runs.
     */
    private LegacyOadClient         legacyClient;
    private GattOadClient           gattOadClient;

    /**
     * Filled in handleServicesDiscovered and then scanned by the worker thread in
     * prepareOadTransfer.
     */
    private List<BluetoothGattService> services;
    /**
     * Both lists come from getCharacteristics of the same OAD service; the transfer needs at least
     * two entries in each.
     */
    private List<BluetoothGattCharacteristic> oadCharacteristics, oadCharacteristicsBackup;

    /**
     * Used only by the MSG_GATT_SERVICE_DISCOVER countdown when arg1 is not 1.
     */
    private int                     scanTimeout;
    private long                    scanStartTime;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; its posted runnables touch the views.
     */
    private DialogMessageHandler    handler = new DialogMessageHandler(this);

    /**
     * Unregistered and cleared by unregisterDisconnectReceiver, which skips the call while it is
     * null.
     */
    private BroadcastReceiver disconnectReceiver;

    /// 1. connected
    /// 2. bt gatt service discovered
    /// 3. program procedure
    private BluetoothGattCallback    gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        // Bonded devices wait 1600 ms through the handler before discovery, and unbonded ones
        // sleep 600 ms on the callback thread. A disconnect ends in a message whose text depends
        // on whether the status was success.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Logger.info(LOG_TAG, "onConnectionStateChange, status:%d; new state:%d.", status, newState);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        // Posting the delay keeps the GATT callback thread free during the wait.
                        handler.postDelayed(() -> discoverServices(gatt), 1600);
                    } else {
                        // Blocks the GATT callback thread for 600 ms before discovery starts.
                        sleepMs(600);
                        discoverServices(gatt);
                    }
                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    showMessageRes(R.string.fw_update_failed_for_gatt_disconnected, true, false);
                }
            } else {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The failing status code is put into the shown text so it can be told apart
                    // from a normal disconnect.
                    showMessageOnUi(String.format(Locale.getDefault(),
                            "gatt failed(%d), disconnected.", status), true, false);
                }
            }
        }

        // Forwards to the outer class method of the same name, which only calls
        // gatt.discoverServices.
        private void discoverServices(BluetoothGatt gatt) {
            FirmwareUpdateDialog.this.discoverServices(gatt);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.info(LOG_TAG, "onServiceDiscovered, gatt:%s; status:%d.", status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The client is only replaced after a successful discovery; on failure,
                // handleServicesDiscovered shows a toast.
                gattOadClient = new GattOadClient(getContext(), gatt);
            }
            // Runs for both outcomes; on failure only the toast branch of handleServicesDiscovered
            // is taken.
            handleServicesDiscovered(status);
        }


        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Feeds notifications into the same listener that startOadProcedure registers on the
            // device, with status fixed at 0.
            if (transportListener != null) {
                transportListener.onDataReceived(characteristic.getUuid().toString(), characteristic.getValue(), 0);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    /// OadTransportListener, callbacks:
    private OadTransportListener transportListener = new OadTransportCallbacks();

    /**
     * imageInfoCharacteristic is entry 0 and blockWriteCharacteristic is entry 1 of the OAD
     * service. connParamCharacteristic is entry 1 of the second list, which is read from the same
     * service.
     */
    private BluetoothGattCharacteristic
            imageInfoCharacteristic = null,
            blockWriteCharacteristic = null,
            connParamCharacteristic = null;

    /**
     * Block n starts at byte n * 16 of imageBuffer, so block 3 covers bytes 48 to 63.
     */
    private static final int BLOCK_SIZE = 16;
    /**
     * 0x40000 is 262144 bytes, the most loadImageFile reads from a file.
     */
    private static final int IMAGE_BUFFER_LENGTH = 0x40000; /// 16384->16384*16=256KB
    private final byte[] imageBuffer = new byte[IMAGE_BUFFER_LENGTH];
    /**
     * Holds a 2-byte little-endian block index followed by 16 data bytes, 18 bytes in all, reused
     * for every block sent.
     */
    private final byte[] blockBuffer = new byte[2+BLOCK_SIZE];

    /// meta data of an image file
    private ImageInfo localImageInfo = new ImageInfo();
    /// read from the device via BLE
    private ImageInfo targetImageInfo = new ImageInfo();

    /// timer building stats information
    private Timer elapsedTimer = null;
    /**
     * Written by programBlock and reset, read by the monitor thread, the watchdog, the Timer task
     * and updateStats.
     */
    private ProgramProgress programProgress = new ProgramProgress();
    private TimerTask elapsedTask = null;

    /**
     * Set to true when both characteristic lists have at least two entries; initTargetImage checks
     * it before touching the characteristics.
     */
    private boolean oadReady = false;
    /**
     * Set to true by startProgramming and to false by stopProgramming or a watchdog restart. The
     * monitor thread loops on it, and programBlock sends nothing while it is false.
     */
    private boolean programming = false;
    /**
     * Block index at which the monitor thread last posted updateStats; reset to 0 by
     * ProgramProgress.reset.
     */
    private int lastStatBlock = -1;
    /**
     * Block index seen at the previous watchdog check. It stays -1 until the delayed setup in
     * handleServicesDiscovered sets it to 0, and onDisconnected treats -1 as the phase before
     * setup.
     */
    private int lastBlockSeen = -1;

	/**
	 * Computed by programBlock and read later by a runnable posted to the handler, so the bar
	 * shows the latest stored value.
	 */
	private int progressPercent = 0;

    /**
     * Implemented by OadTransportCallbacks, registered on the device and also fed by
     * gattCallback's characteristic notifications.
     */
    public interface OadTransportListener {
        void onDataReceived(String uuid, byte[] value, int status);
        void onCommandAck(String uuid, int status);
        void onDisconnected(String address, int status);
        void onGattError(BluetoothGattCharacteristic characteristic, int status);
    }

    /**
     * Callbacks for the confirm / cancel button
     */
    public interface ConfirmCancelListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Puts the version and flag into the fragment arguments so that onCreate can read them back
     * after a re-creation.
     */
    public static FirmwareUpdateDialog newInstance(String firmwareVersion, boolean forceOfficial) {
        FirmwareUpdateDialog dialog = new FirmwareUpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fw_version", firmwareVersion);
        bundle.putBoolean("force_official", forceOfficial);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so every later branch takes the gattOadClient path.
        procedure = 2;
        imageCount = 1;
        forceOfficial = getArguments().getBoolean("force_official");
        firmwareVersion = getArguments().getString("fw_version");
        Logger.info(LOG_TAG, "onCreate, procedure:%d.", procedure);
        super.onCreate(savedInstanceState);
    }

    private void discoverServices(BluetoothGatt gatt) {
        gatt.discoverServices();
    }

    /**
     * Blocks the calling thread; an interrupt is logged and swallowed, so the caller continues
     * after a shortened wait.
     */
    private void sleepMs(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Logger.error(LOG_TAG, ex, "sleep:%d ms; interrupted.", millis);
        }
    }

    /**
     * Does not start a new discovery: it reports success right away, relying on the device's GATT
     * already holding its services. setButtonMode runs first, so the views must already be bound.
     */
    private void startOadProcedure() {
        setButtonMode(false, -1);

        if (device != null) {

            // Clears any pending reconnect timeout so it cannot overwrite the progress view with a
            // timeout message.
            if (handler.hasMessages(MSG_RE_CONNECT_TIMEOUT)) {
                handler.removeMessages(MSG_RE_CONNECT_TIMEOUT);
            }

            device.setUpdateListener(transportListener);

            gattOadClient = new GattOadClient(getContext(), device.getGatt());

            handleServicesDiscovered(BluetoothGatt.GATT_SUCCESS);
        } else {
            showMessageRes(R.string.oad_status_disconnecting, true, false);
        }
    }

    /**
     * Builds the dialog views and then starts the procedure at once. The views are bound before
     * startOadProcedure because setButtonMode and the message helpers write to them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Logger.info(LOG_TAG, "onCreateDialog");

        FirmAlertDialogBuilder builder = new FirmAlertDialogBuilder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.flexible_progress_dialog2, null, false);

        titleView = view.findViewById(R.id.fp_dialog_title);
        messageView = view.findViewById(R.id.fp_dialog_message);

        progressBar = view.findViewById(R.id.fp_dialog_progressbar);
        interactButton = view.findViewById(R.id.fp_dialog_interact_btn);

        bottomPlaceHolder = view.findViewById(R.id.bottom_place_holder);
        extraMsgView = view.findViewById(R.id.extra_msg);

        alertView = view.findViewById(R.id.fp_dialog_alert);
        alertView.setVisibility(View.VISIBLE);

        titleView.setVisibility(View.VISIBLE);

        progressBar.setIndeterminate(true);
        setTitleText("Preparing...", 0);

        HJDevice dev = HjDeviceManager.getInstance().getSelectedHJDevice();
        if (dev != null) {
            device = dev;
            // A null path means no image is available for this device and version, and the dialog
            // ends with an error message.
            binFilePath = OadActivity.buildBinPath(getContext(), dev, firmwareVersion, false);

            if (binFilePath != null) {
                startOadProcedure();
            } else {
                showMessageRes(R.string.fw_update_failed_for_bin_file_empty, true, false);
            }
        } else {
            showMessageRes(R.string.oad_status_disconnecting, true, false);
        }

        interactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then chooses the callback by comparing the button label with
                // the confirm and cancel strings.
                dismiss();
                if (interactButton.getText().equals(getString(R.string.confirm)) && actionListener != null) {
                    actionListener.onConfirm();
                } else if (interactButton.getText().equals(getString(R.string.cancel)) && actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });

        AlertDialog dialog = builder.setView(view).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first back press, so the dialog cannot be closed with the back key
                // during an update.
                if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * In confirm mode the button is shown and the placeholder and extra message are hidden;
     * otherwise the reverse. titleRes is applied only in confirm mode, so -1 is ignored.
     */
    private void setButtonMode(boolean confirm, int titleRes) {
        interactButton.setVisibility(confirm ? View.VISIBLE : View.GONE);
        bottomPlaceHolder.setVisibility(confirm ? View.GONE : View.VISIBLE);
        extraMsgView.setVisibility(confirm ? View.GONE : View.VISIBLE);
        if (confirm) {
            interactButton.setText(titleRes);
        }
    }

    /**
     * Returns early with no context, because getString needs the fragment to be attached.
     */
    private void showMessageRes(int resId, boolean title, boolean indeterminate) {
        if (getContext() == null) return;
        showMessageOnUi(getString(resId), title, indeterminate);
    }

    private void showFormattedMessage(boolean indeter, int resId, Object... args) {
        if (getContext() == null) return;
        showMessageOnUi(getString(resId, args), true, indeter);
    }

    /**
     * May be called from any thread; the view update is moved to the UI thread through the
     * activity and skipped when the fragment is not added or is being removed.
     */
    private void showMessageOnUi(String message, boolean title, boolean progressBarVisible) {
        if (!isAdded() || isRemoving()) {
            return;
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updateMessageViews(title, message, progressBarVisible));
        }
    }

    /**
     * With title true the text replaces the title and hides the alert view; otherwise it goes to
     * the alert view. Every call switches the button to confirm, so any message ends the progress
     * state and offers a way to close.
     */
    private void updateMessageViews(boolean title, String message, boolean progressBarVisible) {
        if (title) {
            setTitleText(message, 0);
            alertView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            alertView.setText(message);
            alertView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.INVISIBLE);
        }
        setButtonMode(true, R.string.confirm);
        progressBar.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
    }

    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            getContext().unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    /**
     * Always stops programming; only procedure 2 goes on to post the disconnected message, which
     * shows the status code.
     */
    private void handleDisconnect(int status) {
        stopProgramming();
        if (procedure == 1) {

        } else if (procedure == 2) {
            handler.post(() -> showDeviceDisconnected(status));
        }
    }

    private void showDeviceDisconnected(int status) {
        showFormattedMessage(false, R.string.fw_update_dev_disconnected, status);
    }

    /**
     * Called when the Fragment is detached from its parent activity.
     */
    @Override
    public void onDetach() {
        Logger.info(LOG_TAG, "onDetach");
        if (device != null) {
            device.setUpdateListener(null);
        }
        unregisterDisconnectReceiver();
        stopProgramming();
        if (elapsedTask != null) {
            elapsedTask.cancel();
        }
        elapsedTimer = null;
        super.onDetach();
    }

    /**
     * On success it requires a non-empty service list in which every service has characteristics.
     * After 3000 ms it resets the block counters and starts prepareOadTransfer.
     */
    private void handleServicesDiscovered(int status) {
        if (handler.hasMessages(MSG_GATT_SERVICE_DISCOVER)) {
            handler.removeMessages(MSG_GATT_SERVICE_DISCOVER);
            // The title changes only when a discovery countdown message was still queued.
            setTitleText("Bt Gatt init...", 0);
        }

        if (procedure == 2) {
            startTime = TimeUtils.currentTimeMillis();
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {

            if (procedure == 2) {
                services = gattOadClient.getSupportedGattServices();
            } else {
                services = legacyClient.getSupportedGattServices();
            }

            // An empty list is only logged, so the dialog stays in its preparing state.
            if (services == null || services.size() == 0) {
                Logger.warn(LOG_TAG, "initBtGatt, NONE GATT service.");
                return;
            }

            // A single service without characteristics is enough to abort the whole setup.
            for (int i=0; i<services.size(); i++) {
                List<BluetoothGattCharacteristic> characteristics = services.get(i).getCharacteristics();
                if (characteristics.size() == 0) {
                    showMessageOnUi("No characteristics found for this service !", true, false);
                    return;
                }
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have left the screen during the 3 s delay, so the runnable
                    // does nothing then.
                    if (!isAdded() || isRemoving() || isDetached()) {
                        return;
                    }

                    setTitleText("finding service...", 0);
                    setProgressIndeterminate(false);

                    // Starting from block 0 with lastBlockSeen 0 lets the watchdog tell a stall
                    // before any block apart from one later in the transfer.
                    programProgress.blockIndex = 0;
                    lastBlockSeen = 0;

                    prepareOadTransfer();
                }
            }, 3000);

        } else {
            Toast.makeText(getContext(), "gatt service discover failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A determinate bar gets a maximum of 100, matching the percentage that programBlock computes.
     */
    private void setProgressIndeterminate(boolean value) {
        progressBar.setIndeterminate(value);
        if (!value) {
            progressBar.setMax(100);
        }
    }

    /// ti oad service uuid:
    public static boolean isOadService(BluetoothGattService service) {
        // Matches the lowercase string form of the service UUID exactly; UUID.toString always
        // gives lowercase hex.
        return service.getUuid().toString().compareTo("f000ffc0-0451-4000-b000-000000000000") == 0;
    }

    /// 准备OAD升级操作，并且启动升级操作
    private void prepareOadTransfer() {
        // Runs on its own thread because it sleeps about 1 s and performs GATT writes with
        // retries. The watchdog calls it again to restart a transfer that never passed block 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first matching service wins; every other service is only logged.
                for (int i = 0; i < services.size(); i++) {
                    BluetoothGattService service = services.get(i);

                    if (isOadService(service)) {
                        oadCharacteristics = service.getCharacteristics();
                        oadCharacteristicsBackup = service.getCharacteristics();

                        Logger.info(LOG_TAG, "Found TI OAD Service:%s.", service.getUuid().toString());
                        break;
                    } else {
                        Logger.info(LOG_TAG, "initService, uuid:" + service.getUuid().toString());
                    }
                }

                // With no OAD service found, a failure message is shown and the thread ends.
                if (oadCharacteristics == null || oadCharacteristicsBackup == null) {
                    showMessageRes(R.string.fw_update_failed_for_oad_init, true, false);
                    return;
                }

                /// is valid
                oadReady = oadCharacteristics.size() >= 2 && oadCharacteristicsBackup.size() >= 2;

                // With fewer than two characteristics the thread ends without a message and
                // oadReady stays false.
                if (oadReady) {
                    imageInfoCharacteristic = oadCharacteristics.get(0);
                    blockWriteCharacteristic = oadCharacteristics.get(1);

                    // Blocks are written without response; the pace comes from the device's
                    // block-index notifications.
                    blockWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    if (procedure == 2) {
                        // These notifications carry the next requested block index into
                        // onDataReceived.
                        gattOadClient.setCharacteristicNotification(blockWriteCharacteristic, true /*notify changed*/);
                    } else if (procedure == 1) {
                        legacyClient.setCharacteristicNotification(blockWriteCharacteristic, true /*notify changed*/);
                    }

                    connParamCharacteristic = oadCharacteristicsBackup.get(1);

                    try {
                        // The two sleeps add up to about 1 s between enabling notifications, the
                        // image-info requests and loading the file.
                        Thread.sleep(120);
                        initTargetImage();

                        Thread.sleep(880); /// delay 1s onto next process

                        if (!isDetached() && loadImageFile(binFilePath, false)) {
                            // Display and start run on the handler's thread because they touch the
                            // views. The programming check stops a second start while a transfer
                            // is already running.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    displayImageInfo();
                                    if (!programming) {
                                        startProgramming();
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException ex) {
                        Logger.info(LOG_TAG, "delay before build conn or load file, failed.", ex);
                    }
                }
            }
        }).start();
    }

    /**
     * Requests the target image info and writes connection parameters only when oadReady, then
     * completes the client's init for the active procedure.
     */
    private void initTargetImage() {
        if (oadReady) {
            readTargetImageInfo();
            setConnectionParams();
        } else {
            showMessageRes(R.string.fw_update_failed_for_oad_init, true, false);
        }

        if (procedure == 2) {
            gattOadClient.completeInit();
        } else if (procedure == 1) {
            legacyClient.completeInit();
        }
    }

    /**
     * The 12-byte header holds the version at bytes 0–1 and the length in words at bytes 2–3, both
     * little-endian, then the 4-byte uid at bytes 4–7; bytes 8–11 stay zero. For example,
     * versionWord 0x0102 gives 0x02, 0x01.
     */
    private void startProgramming() {

        programming = true;

        byte[] imageInfoBuffer = new byte[12];

        imageInfoBuffer[0] = lowByte(localImageInfo.versionWord);
        imageInfoBuffer[1] = highByte(localImageInfo.versionWord);

        // Casting to short keeps the low 16 bits of the length, which lowByte and highByte then
        // split.
        imageInfoBuffer[2] = lowByte((short)localImageInfo.lengthWords);
        imageInfoBuffer[3] = highByte((short)localImageInfo.lengthWords);

        System.arraycopy(localImageInfo.uid, 0, imageInfoBuffer, 4, 4);

        imageInfoCharacteristic.setValue(imageInfoBuffer);
        if (procedure == 2) {
            gattOadClient.writeCharacteristic(imageInfoCharacteristic);
        } else {
            legacyClient.writeCharacteristic(imageInfoCharacteristic);
        }

        // Arms the first watchdog check 1 s after the header write; each check re-arms itself.
        handler.sendEmptyMessageDelayed(MSG_OAD_BLOCK_RESP, 1000);

        /// statistics, also other dispatch task:
        new Thread(new ProgressMonitorTask()).start();

        // Fixed rate with zero delay, so the first 1000 ms is added at once and elapsedMs counts
        // whole started seconds.
        elapsedTimer = new Timer();
        elapsedTask = new ElapsedTimeTask();
        elapsedTimer.scheduleAtFixedRate(elapsedTask, 0, 1000);
    }

    /// stop programing and cancle elapstimer and set programming as false
    private void stopProgramming() {
        // When programming is already false nothing is cancelled here, so a caller needing the
        // timer stopped must cancel it itself.
        if (!programming) {
            return;
        }

        cancelElapsedTimer();

        // Only gattOadClient has its transfer stopped here.
        if (gattOadClient != null) {
            gattOadClient.stopTransfer();
        }

        programming = false;
    }

    /**
     * Cancels and purges the timer but keeps the field, while the task field is cleared.
     * startProgramming always makes a new timer and task.
     */
    private void cancelElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer.purge();
        }
        if (elapsedTask != null) {
            elapsedTask.cancel();
            elapsedTask = null;
        }
    }

    /// read a .bin file into imageBuffer, and fill localImageInfo #versionWord #lengthWords #imageType #uid
    private boolean loadImageFile(String filePath, boolean inAsset) {

        // Reads at most 262144 bytes from either an asset or a file; an open or read failure shows
        // the download-failed message and returns false.
        try (InputStream stream = inAsset ? getContext().getAssets().open(filePath)
                : new FileInputStream(new File(filePath))) {
            stream.read(imageBuffer, 0, imageBuffer.length);
        } catch (IOException ex) {
            Logger.warn(LOG_TAG, "file:%s open failed.", filePath);
            showMessageRes(R.string.fw_bin_file_download_failed, true, false);
            return false;
        }

        // The header is little-endian. Bytes 4–5 are the version, whose bit 0 picks type B when
        // set and A when clear, bytes 6–7 are the length in 4-byte words, and bytes 8–11 are the
        // uid. Bytes 0x03 0x00 give version 3, so type B.
        localImageInfo.versionWord = (short)combineBytes(imageBuffer[5], imageBuffer[4]);
        localImageInfo.lengthWords = combineBytes(imageBuffer[7], imageBuffer[6]);
        localImageInfo.imageType = ((localImageInfo.versionWord & 0x1) == 1) ? 'B' : 'A';
        System.arraycopy(imageBuffer, 8, localImageInfo.uid, 0, 4);

        // Must run after the header parse, because reset derives blockCount from lengthWords.
        programProgress.reset();

        return true;
    }

    /// UI
    private synchronized void displayImageInfo() {

        // Posted from the worker thread, so the fragment may already be gone when it runs.
        if (!isAdded() || isRemoving()) {
            return;
        }

        showImageInfo(null, localImageInfo);

        // The type comparison is used only in the log line.
        boolean checkOkay = localImageInfo.imageType != targetImageInfo.imageType;
        Logger.info(LOG_TAG, "file:%s(len:%d); target:%s(len:%d) > %s.",
                localImageInfo.imageType, localImageInfo.lengthWords,
                targetImageInfo.imageType, targetImageInfo.lengthWords,
                (checkOkay ? "check okay!" : "Incompatible image type!"));

        setTitleText("file loaded.", 0);

        SpannableString spannableString;
        // For imageCount 2 and type A the text is "(2/2)". The bold span covers character index 1,
        // the current image number.
        if (imageCount > 1) {
            spannableString = new SpannableString(String.format(Locale.getDefault(), "(%d/%d)",
                    localImageInfo.imageType.equals('A') ? 2 : 1, imageCount));
        } else {
            spannableString = new SpannableString("(1/1)");
        }
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        extraMsgView.setText(spannableString);
    }

    /**
     * A non-zero margin sets the bottom padding in dp; every caller in this class passes 0.
     */
    private void setTitleText(String text, int verticalMarginDp) {
        if (titleView == null || !isAdded() || isRemoving()) return;
        titleView.setText(text);
        if (verticalMarginDp != 0) {
            titleView.setPadding(0, 0, 0, DensityUtil.dpToPx(verticalMarginDp));
        }
    }

    /**
     * Shifting out bit 0 drops the type flag from the version, and words are multiplied by 4 for
     * bytes. versionWord 5 shows as type B, version 2.
     */
    private void showImageInfo(TextView textView, ImageInfo imageInfo) {
        if (textView == null) return;
        int version = imageInfo.versionWord >> 1;
        int size = imageInfo.lengthWords * 4;
        textView.setText(Html.fromHtml(String.format(Locale.getDefault(),
                "Type: %c Ver.: %d Size: %d", imageInfo.imageType, version, size)));
    }

    /** set connection params using TI Oad Service
     *   characteristic #connParamCharacteristic
     */
    private void setConnectionParams() {
        // Eight bytes forming four little-endian 16-bit values: 8, 12, 0 and 0.
        byte[] params = new byte[] {
                lowByte((short)8), highByte((short)8), /// min:0x08, max:0x0C
                lowByte((short)12), highByte((short)12),
                0, 0,
                lowByte((short)0), highByte((short)0)
        };

        connParamCharacteristic.setValue(params);
        Logger.info(LOG_TAG, "set connection:%s(%s).", connParamCharacteristic.getUuid().toString(),
                Arrays.toString(params));

        if (procedure == 2) {
            gattOadClient.writeCharacteristic(connParamCharacteristic);
        } else if (procedure == 1) {
            legacyClient.writeCharacteristic(connParamCharacteristic);
        }
    }

    /// target image is the downloading in device
    /// there are two imageInfo: A or B;
    private void readTargetImageInfo() {
        // Enables notifications on the image-info characteristic, then writes 0 and then 1, for at
        // most 5 attempts. The loop ends once both writes return 0, and a -1 posts a failure
        // message and stops. Any other non-zero result is retried, so 0 then 2 retries and 0 then
        // 0 ends. The replies arrive in onDataReceived and fill targetImageInfo.
        final int maxRetryCount = 5;

        if (procedure == 2) {
            gattOadClient.setCharacteristicNotification(imageInfoCharacteristic, true /* image info has notification */);
        } else if (procedure == 1) {
            legacyClient.setCharacteristicNotification(imageInfoCharacteristic, true /* image info has notification */);
        }

        int wrResult = 1;
        int retryCount = 0;
        while (wrResult != 0 && retryCount < maxRetryCount) {
            retryCount++;

            if (procedure == 2) {
                wrResult = gattOadClient.writeByte(imageInfoCharacteristic, (byte)0);
            } else if (procedure == 1) {
                wrResult = legacyClient.writeByte(imageInfoCharacteristic, (byte)0);
            }

            Logger.info(LOG_TAG, "getTargetImageInfo[%d], wr imgA:%d;", retryCount, wrResult);
            if (wrResult == -1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessageRes(R.string.fw_updated_failed_for_target_img_fetching, true, false);
                    }
                });
                break;
            }

            if (wrResult == 0) {
                if (procedure == 2) {
                    wrResult = gattOadClient.writeByte(imageInfoCharacteristic, (byte)1);
                } else if (procedure == 1) {
                    wrResult = legacyClient.writeByte(imageInfoCharacteristic, (byte)1);
                }

                Logger.info(LOG_TAG, "getTargetImageInfo[%d], wr imgB:%d;", retryCount, wrResult);
                if (wrResult == -1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessageRes(R.string.fw_updated_failed_for_target_img_fetching, true, false);
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Header fields shared by the local file and the device's reported image; imageType is 'A' or
     * 'B', derived from bit 0 of versionWord.
     */
    private class ImageInfo {
        short    versionWord;
        int lengthWords;
        Character imageType;
        byte[]    uid = new byte[4];
    }

    /**
     * blockIndex starts at -1 until reset or setup sets it. reset also clears the outer
     * lastStatBlock and derives blockCount as lengthWords / 4, since a 16-byte block is 4 words:
     * 4096 words give 1024 blocks.
     */
    private class ProgramProgress {
        int    byteOffset = 0;
        short     blockIndex = -1;
        short     blockCount = 0;
        int    elapsedMs = 0;
        void reset() {
            byteOffset = 0;
            blockIndex = 0;
            elapsedMs = 0;
            lastStatBlock = 0;
            blockCount = (short)(localImageInfo.lengthWords / 4);
        }
    }

    /**
     * Runs on the Timer thread, adding 1000 each second to the elapsed time that updateStats
     * divides by.
     */
    private class ElapsedTimeTask extends TimerTask {

        @Override
        public void run() {
            if (programProgress != null) {
                programProgress.elapsedMs += 1000;
            }
        }
    }

    /// byte order helpers
    public static byte lowByte(short low) {
        // Keeps bits 0–7; for 0x1234 it gives 0x34, and highByte gives 0x12.
        return (byte) (low & 0x00FF);
    }

    public static int combineBytes(byte hi, byte low) {
        // Masking stops sign extension: combineBytes((byte)0x12, (byte)0xFF) is 0x12FF, not a
        // negative value.
        return ((hi & 0x00FF) << 8) + (low & 0x00FF);
    }

    public static byte highByte(short high) {
        return (byte) (high >> 8);
    }

    /**
     * Every 450 ms while programming, it posts updateStats when the index has moved at least 100
     * blocks past the last post, or is still below 5. With lastStatBlock 0 and blockIndex 250, 250
     * / 100 = 2, so it posts and records 250.
     */
    private class ProgressMonitorTask implements Runnable {
        @Override
        public void run() {
            while (programming) {
                try {
                    Thread.sleep(450);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                if (((programProgress.blockIndex - lastStatBlock) / 100 > 0) ||
                        (programProgress.blockIndex < 5)) {

                    lastStatBlock = programProgress.blockIndex;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateStats();
                        }
                    });
                }
            }
        }
    }

    private static final int MSG_GATT_SERVICE_DISCOVER = 0xC010;

    private static final int MSG_OAD_BLOCK_RESP = 0xC011;

    private static final int MSG_RE_CONNECT_TIMEOUT = 0xC140;

    /**
     * Static, holding the dialog through a weak reference so that queued messages do not keep the
     * fragment alive. Messages arriving while the dialog is gone or not added are dropped.
     * retryCount lives on the handler and so carries over between transfer attempts.
     */
    private static class DialogMessageHandler extends Handler {

        private WeakReference<FirmwareUpdateDialog> wrDialog;
        private int retryCount = 0;

        DialogMessageHandler(FirmwareUpdateDialog dialog) {
            wrDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            FirmwareUpdateDialog dialog = wrDialog.get();
            if (dialog != null && dialog.isAdded() && !dialog.isRemoving()) {
                int what = msg.what;
                switch (what) {
                    case MSG_GATT_SERVICE_DISCOVER: {
                        // arg1 1 counts down 4 s from startTime, re-posting every 450 ms; at 1500
                        // ms elapsed it shows "(2s)". Past 4000 ms it shows the failure and stops.
                        // Any other arg1 counts down scanTimeout from scanStartTime and stops
                        // quietly when it runs out.
                        if (msg.arg1 == 1) {
                            int elapsed = (int)(TimeUtils.currentTimeMillis() - dialog.startTime);
                            if (elapsed > 4000) {
                                dialog.showMessageOnUi("cannot connect to ble service", true, false);
                            } else {
                                dialog.setTitleText(String.format(Locale.getDefault(), "try to connect ble service(%ds)",
                                        (4000 - elapsed) / 1000), 0);

                                Message msg1 = Message.obtain();
                                msg1.what = MSG_GATT_SERVICE_DISCOVER;
                                msg1.arg1 = 1;
                                sendMessageDelayed(msg1, 450);
                            }
                        } else {
                            int elapsed = (int)(TimeUtils.currentTimeMillis() - dialog.scanStartTime);
                            if (elapsed <= dialog.scanTimeout) {
                                dialog.setTitleText(String.format(Locale.getDefault(), "scanning:%ds",
                                        (dialog.scanTimeout - elapsed)/1000), 0);

                                sendEmptyMessageDelayed(MSG_GATT_SERVICE_DISCOVER, 450);
                            }
                        }
                        break;
                    }

                    case MSG_OAD_BLOCK_RESP: { /// checks every 1000ms whether the block index advanced
                        if (!dialog.programming) {
                            Logger.info(LOG_TAG, "programming is finished.");
                            return;
                        }

                        // No block has been taken since the last check. retryCount++ is evaluated
                        // before the lastBlockSeen test, so a stall later in the transfer also
                        // counts.
                        if (dialog.lastBlockSeen == dialog.programProgress.blockIndex) {

                            Logger.info(LOG_TAG, "detect, retry %d times, block:%d;",
                                    retryCount+1, dialog.programProgress.blockIndex);

                            // Stuck at block 0: up to three restarts of the whole preparation.
                            // Clearing programming lets the posted startProgramming run again, and
                            // it re-arms this check.
                            if ((retryCount++ < 3) && (dialog.lastBlockSeen == 0)) {
                                /// restart the transfer preparation:
                                dialog.programming = false;
                                dialog.cancelElapsedTimer();
                                dialog.prepareOadTransfer();
                            } else if (retryCount <= 3 && dialog.lastBlockSeen > 0) {
                                dialog.programBlock(dialog.programProgress.blockIndex);

                                sendEmptyMessageDelayed(MSG_OAD_BLOCK_RESP, 1000);
                            }
                        } else {
                            // Progress was made, so the stall counter starts over.
                            dialog.lastBlockSeen = dialog.programProgress.blockIndex;
                            retryCount = 0;

                            sendEmptyMessageDelayed(MSG_OAD_BLOCK_RESP, 1000); /// 1s
                        }

                        break;
                    }

                    case MSG_RE_CONNECT_TIMEOUT:
                        // The receiver is dropped before the message so that a late disconnect
                        // broadcast cannot act on the ended procedure.
                        dialog.unregisterDisconnectReceiver();
                        dialog.showMessageOnUi("re-connect timeout", true, false);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    class OadTransportCallbacks implements OadTransportListener {

        @Override
        public void onCommandAck(String addr, int ackType) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onDataReceived(String uuidStr, byte[] value, int status) {

            if (isRemoving() || !isAdded()) {
                return;
            }

            if (imageInfoCharacteristic == null) {
                return;
            }

            // Matching by UUID string works for calls from both the device listener and
            // gattCallback.
            if (uuidStr.equals(imageInfoCharacteristic.getUuid().toString())) {

                if (value != null && value.length >= 4) {
                    targetImageInfo.versionWord = (short)combineBytes(value[1], value[0]);
                    targetImageInfo.imageType = ((targetImageInfo.versionWord & 0x1) == 1) ? 'B' : 'A';
                    targetImageInfo.lengthWords = combineBytes(value[3], value[2]);
                    showImageInfo(null, targetImageInfo);
                } else {
                    Logger.warn(LOG_TAG, "data change callback, value ERROR for %s.", uuidStr);
                    return;
                }
            }

            // Only the imageInfoCharacteristic null check comes before this; both characteristics
            // are assigned together in prepareOadTransfer.
            if (uuidStr.equals(blockWriteCharacteristic.getUuid().toString())) {

                if (programming) {
                    int fIdx = ((value[1] << 8) & 0xFF00) + (value[0] & 0xFF);
                    programBlock(fIdx);
                }
            }
        }

        @Override
        public void onDisconnected(String addr, int status) {
           Logger.info(LOG_TAG, "onDisconnected.");

           if (handler.hasMessages(MSG_OAD_BLOCK_RESP)) {
               handler.removeMessages(MSG_OAD_BLOCK_RESP);
           }

           if (programming || lastBlockSeen < 0) {
               handleDisconnect(status);
           }
        }

        @Override
        public void onGattError(BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Toast.makeText(getContext(), "GATT error: status=" + status, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void programBlock(int block) {

        if (!programming) { /// stop
            return;
        }

        // The bound check uses the previously stored index, not block. After reset, blockIndex
        // is 0, so a blockCount of 0 stops the transfer here, before the percentage division
        // below.
        if (programProgress.blockIndex >= programProgress.blockCount) {
            Logger.warn(LOG_TAG, "programBlock, block:%d/%d.", programProgress.blockIndex, programProgress.blockCount);
            stopProgramming();
            return;
        }

            // The requested index replaces the stored one, so the device decides the order; block
            // 261 gives a byte offset of 4176.
            programming = true;
            programProgress.blockIndex = (short) block;
            programProgress.byteOffset = block * BLOCK_SIZE;

            /// 0 1 byte, for index:block
            blockBuffer[0] = lowByte(programProgress.blockIndex);
            blockBuffer[1] = highByte(programProgress.blockIndex);

            boolean boolCopied = true;
            try {
                // A block reaching past the 262144-byte buffer, index 16383 and above, fails the
                // copy. The write is still attempted, but the result counts as a failure.
                System.arraycopy(imageBuffer, programProgress.byteOffset, blockBuffer, 2, BLOCK_SIZE);
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
                boolCopied = false;
            }

            Logger.info(LOG_TAG, "programBlock, TX Block[%d][%d]: %s",
                    block, programProgress.byteOffset, ByteArrayFormatter.formatBytes(blockBuffer, true));

            blockWriteCharacteristic.setValue(blockBuffer);

            boolean isWriteSuccess = boolCopied;

            // Success needs both the copy and the no-response write. A failure stops programming
            // without a message, leaving the watchdog unable to re-arm.
            if (procedure == 1) {
                isWriteSuccess = legacyClient.writeNoResponse(blockWriteCharacteristic) && boolCopied;
            } else if (procedure == 2) {
                isWriteSuccess = gattOadClient.writeNoResponse(blockWriteCharacteristic) && boolCopied;
            }

            if (isWriteSuccess) {
                // Percent of blocks sent including this one: block 511 of 1024 gives 512 * 100 /
                // 1024 = 50.
                progressPercent = (programProgress.blockIndex + 1) * 100 / programProgress.blockCount;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progressPercent);
                    }
                });

                // After the last block the watchdog is cancelled, and a posted runnable shows
                // final stats, stops programming and reports success or the old-procedure state.
                if ((programProgress.blockIndex + 1) >= programProgress.blockCount) {
                    if (handler.hasMessages(MSG_OAD_BLOCK_RESP)) {
                        handler.removeMessages(MSG_OAD_BLOCK_RESP);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded() || isRemoving()) {
                                return;
                            }

                            updateStats();

                            stopProgramming();

                            if (procedure == 1 && imageCount > 1) {
                                setProgressIndeterminate(true);
                                setTitleText("old procedure, finished.", 0);
                            } else {
                                // Shown in the alert view with the progress bar still visible, and
                                // the button set to confirm.
                                showMessageRes(R.string.fw_update_success_for_new_proc, false, true);
                            }
                        }
                    });
                }
            } else {
                stopProgramming();
            }
    }

    /**
     * Stops with a timeout after 1800000 ms, 30 minutes, counted from startTime. Otherwise, while
     * programming, it estimates total and remaining seconds from the bytes sent so far.
     */
    private void updateStats() {
        if (!isAdded() || isRemoving()) {
            return;
        }

        /// if updating has took 30 minutes !
        long duration = TimeUtils.currentTimeMillis() - startTime;
        if (duration > 1800000) {
            stopProgramming();
            showMessageRes(R.string.fw_update_failed_for_timeout, true, false);
        } else if (programming) {
            if (programProgress.byteOffset > 0) {
                int elapsedSec = programProgress.elapsedMs / 1000;
                // Skipped while elapsedMs is below 1000, which also avoids dividing by zero.
                if (elapsedSec <= 0) {
                    return;
                }

                int bytesPerSec = programProgress.byteOffset / (elapsedSec);
                /// byte count であるべき: lengthWords * 4.
                float bytesToXfer = localImageInfo.lengthWords * 4.0f;
                // Scales elapsed time by total over sent bytes. With 16384 bytes total, 8192 sent
                // and 10 s elapsed, the ratio is 2.0, the estimate 20 s and the remaining time 10
                // s.
                float proportionToXfer = bytesToXfer / (float)programProgress.byteOffset;
                int estimatedSec = (int)(proportionToXfer * elapsedSec);
                int remainingSec;
                // An estimate below the elapsed time is clamped to 0 remaining rather than going
                // negative.
                if (estimatedSec >= elapsedSec) {
                    remainingSec = estimatedSec - elapsedSec;
                } else {
                    remainingSec = 0;
                }

                Logger.info(LOG_TAG, "displayStats, len:%d; iBytes:%d.", localImageInfo.lengthWords, programProgress.byteOffset);

                String desc = getString(R.string.fw_update_progress_desc, estimatedSec, remainingSec);
                messageView.setText(desc);
            }
        }
    }

}
