/*
 * Runs a firmware update on the selected device, from checking the image file on disk to showing
 * write progress. `onCreate` reads the launch extras and wires the views and listeners.
 * `prepareFirmware` then builds the image path, and `checkBinAsync` validates the file on an IO
 * thread. A valid file goes to `executeProgramming`; an invalid one triggers `startDownload`, and
 * the download-status events posted back through EventBus re-run the check without allowing
 * another download. The progress listener drives the UI and re-enables the exit button when the
 * update ends. The shared flags `isProgramming` and `hasRetried` and the `completionTimer` keep
 * programming, re-downloads and the late completion check from running more than once.
 */
package com.melvivan.utman.firmware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.hjdevice.DeviceIcon;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.oad.OadListenerHelper;
import com.melvivan.utman.hjdevice.oad.OadLogListener;
import com.melvivan.utman.hjdevice.oad.OadLogListenerAdapter;
import com.melvivan.utman.hjdevice.oad.OadProgressListener;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.manager.UpgradeHolder;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.util.ToastUtils;
import com.melvivan.utman.widget.FloatingNumProgressBar;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OadActivity extends AppCompatActivity {

    private static final String TAG = OadActivity.class.getSimpleName();

    /**
     * Part counters are shared between the two progress callbacks: `onProgressChanged` stores the
     * part index and total, and `onPartProgressChanged` stores the current part.
     */
    private int partIndex;
    private int partCount;
    private int currentPart;

    TextView infoTextView;
    private FloatingNumProgressBar progressBar;
    TextView speedTextView;
    TextView logTextView;
    private ImageView deviceIcon;
    private Button exitButton;

    private HistoryFwBean fwBean;
    /**
     * Taken from the selected device's connect type and used as the key for the checksum lookup in
     * `isBinValid`.
     */
    private int chipId;
    /**
     * A non-zero value selects the chip-559 path: a checksum-based validity check and the
     * `dataCompatImg.bin` image name.
     */
    private int chipFlag;
    private String fwVersion;
    private String binPath;

    /**
     * Only messages of level 10 or higher are appended, but the scroll adjustment runs on every
     * event. For example, with 20 lines of 30 px (600 px) in a 400 px view, it scrolls to y = 200
     * so the last line stays visible.
     */
    private OadLogListener logCallback = new OadLogListenerAdapter() {
        @Override
        public void onLogEvent(String appName, int level, String message) {
            if (level >= 10) {
                logTextView.append(message + "\n");
            }

            // auto scroll down
            int targetDivision = logTextView.getLineCount() * logTextView.getLineHeight();
            if (targetDivision > logTextView.getHeight()) {
                logTextView.scrollTo(0, targetDivision - logTextView.getHeight());
            }
        }
    };

    private CompositeDisposable disposables;
    /**
     * Guards `executeProgramming` so that several successful bin checks start the device update
     * only once; it is cleared again before each new attempt.
     */
    private boolean isProgramming;
    /**
     * Allows just one automatic re-download after the invalid-bin-size error.
     */
    private boolean hasRetried;
    /**
     * Created at most once, when progress first reaches 99, and never reset, so the delayed
     * completion check runs at most once per activity.
     */
    private Timer completionTimer;

    /**
     * Launches the update for a version string. `onCreate` uses this version only when no history
     * bean was passed.
     */
    public static void startWithVersion(Context context, String fwVersion, int chipFlag) {
        final Intent intent = new Intent(context, OadActivity.class);
        intent.putExtra("fw_version", fwVersion);
        intent.putExtra("com.melvivan.utman.oad.IS_CHIP559", chipFlag);
        context.startActivity(intent);
    }

    /**
     * Launches the update for a history firmware entry. Its version takes precedence over
     * `fw_version`, and it makes `startDownload` fetch that historical image.
     */
    public static void startWithBean(Context context, HistoryFwBean bean, int chipFlag) {
        final Intent intent = new Intent(context, OadActivity.class);
        intent.putExtra("com.melvivan.fw_bean", bean);
        intent.putExtra("com.melvivan.utman.oad.IS_CHIP559", chipFlag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The EventBus registration and the disposables container are set up first because
        // `prepareFirmware`, at the end of this method, may immediately post events and add
        // subscriptions.
        EventBus.getDefault().register(this);
        disposables = new CompositeDisposable();
        super.onCreate(savedInstanceState);

        final Intent calledIntent = getIntent();
        fwVersion = calledIntent.getStringExtra("fw_version");
        chipFlag = calledIntent.getIntExtra("com.melvivan.utman.oad.IS_CHIP559", 0);
        fwBean = calledIntent.getParcelableExtra("com.melvivan.fw_bean");

        setContentView(R.layout.activity_oad);

        infoTextView = findViewById(R.id.oadInfoTextView);
        showInfo("");

        progressBar = findViewById(R.id.oadProgressBar);
        speedTextView = findViewById(R.id.oadSpeedTextView);
        speedTextView.setText("");
        logTextView = findViewById(R.id.oadLogTextView);

        logTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The bar starts dimmed and is brought to full opacity by `onProcessStarting`.
        progressBar.setAlpha(0.5f);

        deviceIcon = findViewById(R.id.oad_device_icon);
        if (null != HjDeviceManager.getInstance().getSelectedBluetoothDevice()) {
            deviceIcon.setImageResource(
                    new DeviceIcon(HjDeviceManager.getInstance().getSelectedBluetoothDevice()).getIconResource());
        }

        exitButton = findViewById(R.id.oad_exit_btn);
        exitButton.setOnClickListener(v -> onExitClick(v));

        // Listeners are registered before `prepareFirmware` so that callbacks from an update
        // started synchronously are not missed.
        registerDfuListener();

        prepareFirmware();
    }

    private void onExitClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clearing pending bin checks stops `onBinChecked` from running against a destroyed
        // activity, and cancelling the timer stops its delayed completion call.
        disposables.clear();
        if (completionTimer != null) {
            completionTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows the message in the warning colour and then starts a download service. A history bean
     * selects the historical image, otherwise an override download runs. The posted event asks for
     * a download status report, which comes back to `onDownloadingStatusFeedback`.
     */
    private void startDownload(int msgIds) {
        showInfoLevel(getString(msgIds), 4);
        if (null != fwBean) {
            HjFwDownloadService.startHistoryDownload(this, fwBean, chipFlag != 0, true);
        } else {
            HjFwDownloadService.startOverride(this, true);
        }
        EventBus.getDefault().post(new EventMessage("com.melvivan.event.CHECK_FW_DOWNLOAD_STATUS", 0));
    }

    private void showInfo(String info) {
        showInfoLevel(info, 3);
    }

    /**
     * Level 4 uses the warning colour, level 5 the error colour, and any other level the info
     * colour.
     */
    private void showInfoLevel(String info, int level) {
        infoTextView.setTextColor(ContextCompat.getColor(this,
                level == 4 ? R.color.oad_info_level_w :
                        (level == 5 ? R.color.oad_info_level_e : R.color.oad_info_level_i)));
        infoTextView.setText(info);
    }

    private void showInfoResource(int msgId) {
        showInfoLevel(getString(msgId), 3);
    }

    private void prepareFirmware() {
        HJDevice selectedDevice = HjDeviceManager.getInstance().getSelectedHJDevice();
        // Without a selected device nothing is checked or started, and the exit button stays
        // enabled.
        if (selectedDevice == null) {
            Toast.makeText(this, getString(R.string.dev_info_invalid_device_desc), Toast.LENGTH_SHORT).show();
            return;
        }
        this.chipId = selectedDevice.getConnectType();
        this.binPath = buildBinPath(this, selectedDevice,
                null == fwBean ? fwVersion : fwBean.getVersion(), chipFlag != 0);
        if (binPath != null) {
            // Resets the guard so this fresh attempt may start programming. Passing `true` lets
            // the first failed check fetch the image.
            isProgramming = false;
            Logger.info(TAG, "exe fw programming:%s.", binPath);
            checkBinAsync(binPath, true);
        } else {
            logTextView.append(getString(R.string.fw_update_failed_for_bin_file_empty) + "\n");
        }
    }

    private void checkBinAsync(String binPath, boolean allowReFetch) {
        if (binPath == null) {
            ToastUtils.show(this, "path null", Toast.LENGTH_SHORT);
            return;
        }
        // `defer` postpones `isBinValid` until subscription, which happens on the IO scheduler, so
        // the file and database work stays off the main thread while the result is delivered on
        // it. Errors are only logged, so a failed check leaves the screen unchanged.
        disposables.add(
                Observable.defer(() -> checkBinObservable(binPath))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                (Consumer<Boolean>) valid -> onBinChecked(allowReFetch, valid),
                                (Consumer<Throwable>) error -> logCheckError(error)
                        )
        );
    }

    private ObservableSource<Boolean> checkBinObservable(String binPath) {
        Logger.info(TAG, "check bin:%s.", binPath);
        return Observable.just(isBinValid(binPath));
    }

    /**
     * An invalid file with `allowReFetch` set triggers one download. After download feedback
     * `allowReFetch` is false, so a still-invalid file stops here without any further message.
     */
    private void onBinChecked(boolean allowReFetch, Boolean valid) {
        Logger.info(TAG, "checkAndExecute, valid:%b.", valid);
        if (valid) {
            executeProgramming();
        } else if (allowReFetch) {
            startDownload(R.string.fw_update_downloading_bin);
        }
    }

    private static void logCheckError(Throwable ex) {
        Logger.info(TAG, "check bin file error", ex);
    }


    private boolean isBinValid(String fwPath) {
        boolean isFlieAvailable = false;
        // For chip-559 images the file is compared with the MD5 stored for this chip, fixed type 1
        // and version. When no checksum is stored, the file only has to exist; a hashing or read
        // error counts as invalid.
        if (chipFlag != 0) {
            String checkFwVer = fwBean == null ? fwVersion : fwBean.getVersion();
            String binCheckSum = HjDbManager.get().db().accessFwInfo().
                    getMd5Checksum(chipId, 1, checkFwVer);
            try {
                if (TextUtils.isEmpty(binCheckSum)) {
                    return new File(fwPath).exists();
                }

                String fwMD5 = FileUtils.getFileMd5(fwPath);
                Logger.info(TAG, "checksum check, chip:%d; ver:%s; bin(%s) while db(%s)",
                        chipId, checkFwVer, fwMD5, binCheckSum);
                return TextUtils.equals(binCheckSum, fwMD5);
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // For other chips the file must exist and its byte count reported by `available()` must be
        // a multiple of 4. For example, 4096 bytes pass and 4097 fail; an IOException leaves the
        // result false.
        File file = new File(fwPath);
        if (!file.exists()) {
            return false;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            int length = inputStream.available();
            isFlieAvailable = (length % 4 == 0);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isFlieAvailable;
    }

    /**
     * Reacts only to the notify action. Statuses 0, 1 and 8 are logged as still downloading.
     * Statuses 2 to 7 are treated as the end of a download and re-check the file with re-fetch
     * disabled, so a bad download cannot loop into endless downloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadingStatusFeedback(EventMessage message) {
        Logger.info(TAG, "onDownloadingStatusFeedback:%s; status:%d.",
                message.getAction(), message.getStatus());
        if (TextUtils.equals(message.getAction(), "com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS")) {
            switch (message.getStatus()) {
                case 0:
                case 1:
                case 8:
                    logTextView.append(String.format(Locale.getDefault(), "downloading:%d.", message.getStatus()));
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    logTextView.append(String.format(Locale.getDefault(),
                            "download feedback:%d.", message.getStatus()));
                    checkBinAsync(binPath, false);
                    break;
                default:
                    Logger.warn(TAG, "unkown status:%d.", message.getStatus());
                    break;
            }
        }
    }

    /**
     * Keeps the exit button disabled and the screen on until a listener callback reports an end
     * state.
     */
    private void executeProgramming() {
        if (!isProgramming) {
            isProgramming = true;
            HjDeviceManager.getInstance().startFirmwareUpdate(this, binPath, chipFlag);
            setExitButtonEnabled(false);
        }
    }

    /**
     * Returns null, after a toast, when the device has no firmware info. With the debug preference
     * set, the directory gets a `P` suffix. For non-559 chips the image targets the slot the
     * device is not running: a device on image A gets `dataImgB.bin`, and any other image gets
     * `dataImgA.bin`. The version is then appended to the path.
     */
    public static String buildBinPath(
            Context context,
            HJDevice targetDevice,
            String processFwVer,
            boolean isChip559) {
        FirmwareInfo fwInfo = targetDevice.getFirmwareInfo();
        if (fwInfo == null) {

            Logger.warn(TAG, "dev info fetch failed.");
            ToastUtils.show(context, "dev info fetch failed", Toast.LENGTH_SHORT);
            return null;
        }

        boolean isFwDebug = ((boolean) PreferenceHelper.getInstance(context).get(
                "firmware_debug", false));

        String fwPath = isFwDebug ? ServerConfig.FIRMWARE_DIR + 'P' : ServerConfig.FIRMWARE_DIR;
        fwPath = FileUtils.joinPath(new String[]{
                fwPath,
                FirmwareUtils.getDeviceCode(targetDevice),
                isChip559 ? "dataCompatImg.bin" :
                        (fwInfo.image == FirmwareInfo.FirmwareImage.A ? "dataImgB.bin" : "dataImgA.bin")
        });
        return FileUtils.appendVersion(fwPath, processFwVer);
    }

    private void setExitButtonEnabled(boolean enabled) {
        exitButton.setTextColor(ContextCompat.getColor(this,
                enabled ? R.color.colorAccent : R.color.common_btn_disabled_text_color));
        exitButton.setClickable(enabled);
        exitButton.setEnabled(enabled);

        // The screen is kept on only while the exit button is disabled, that is, while
        // programming.
        if (enabled) {
            // stop keep screen on
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void registerDfuListener() {
        OadListenerHelper.registerProgressListener(this, new OadProgressListener() {

            @Override
            public void onProcessStarting(String deviceAddress) {
                if (progressBar.getAlpha() < 1.0f) {
                    progressBar.setAlpha(1.0f);
                }
            }

            @Override
            public void onAborted(String deviceAddress) {
                showInfoResource(R.string.oad_activity_update_false);
                setExitButtonEnabled(true);
            }

            // Setting the progress to 100 also stops the delayed completion check from firing
            // again. The dialog is skipped once the state is saved. Any earlier dialog with the
            // same tag is removed, so a real completion plus the timer's completion cannot stack
            // two dialogs.
            @Override
            public void onCompleted(String deviceAddress) {
                progressBar.setProgress(100);
                showInfoResource(R.string.oad_activity_update_finish);

                if (null != UpgradeHolder.getInstance().getUpgrade()) {
                    UpgradeHolder.getInstance().getUpgrade().setConfig(null);
                }

                setExitButtonEnabled(true);
                if (!getSupportFragmentManager().isStateSaved()) {
                    Fragment previousFragment = (getSupportFragmentManager().findFragmentByTag("fw_write_completed_alert"));

                    if (previousFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(previousFragment).commitAllowingStateLoss();
                    }

                    SimpleDialogFragment.newInstance(
                            11,
                            getString(R.string.fw_written_completed_alert_title),
                            getString(R.string.fw_written_completed_alert_msg),
                            null,
                            ""
                    ).show(getSupportFragmentManager(), "fw_write_completed_alert");
                }
            }

            @Override
            public void onDeviceDisconnected(String deviceAddress) {
                // A disconnect at 99% or more is not reported, since the device is expected to
                // restart at the end of an update and the completion timer covers that case.
                if (progressBar.getProgress() < 99) {
                    showInfoResource(R.string.oad_activity_device_unconnect);
                }
                setExitButtonEnabled(true);
            }

            @Override
            public void onError(String deviceAddress, int error, int errorType, String message) {
                // invalid bin size: download the bin again once before reporting the failure
                if (error == 4108) {
                    // On the second occurrence the error is shown in the error colour. On the
                    // first, the guard is cleared so the next successful bin check can start
                    // programming again.
                    if (hasRetried) {
                        showInfoLevel(getString(R.string.fw_update_bin_size_invalid), 5);
                    } else {
                        Logger.info(TAG, "oError, re-downloading...");
                        isProgramming = false;
                        startDownload(R.string.fw_update_bin_size_invalid_re_download);
                        hasRetried = true;
                    }
                } else {
                    logTextView.append(String.format(Locale.getDefault(),"error:%d(%d),msg:%s.", error, errorType, message));
                }

                // The exit button is re-enabled for every error, including while the re-download
                // runs.
                setExitButtonEnabled(true);
            }

            @Override
            public void onDeviceConnecting(String deviceAddress) {
            }

            @Override
            public void onDeviceConnected(String deviceAddress) {
            }

            @Override
            public void onProcessStarted(String deviceAddress) {
            }

            @Override
            public void onEnablingUpdateMode(String deviceAddress) {
            }

            @Override
            public void onFirmwareValidating(String deviceAddress) {
            }

            @Override
            public void onDeviceDisconnecting(String deviceAddress) {
            }

            @Override
            public void onProgressChanged(String deviceAddress, final int progress, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
                // The info text is rebuilt only when the part index or part total changes, not on
                // every progress tick.
                if (currentPart != partIndex || partsTotal != partCount) {
                    showInfo(getString(R.string.dfu_status_uploading_part, OadActivity.this
                            .currentPart, currentPart, partsTotal));
                    partIndex = currentPart;
                    partCount = partsTotal;
                }

                speedTextView.setText(String.format(Locale.getDefault(), "programming speed:%.2f kb/s", avgSpeed));

                progressBar.setIndeterminate(false);

                if (infoTextView.getAlpha() < 1.0f) {
                    infoTextView.setAlpha(1.0f);
                }
                progressBar.setProgress(progress);

                // Between 99 and 100 the timer re-checks 9000 ms later on its own thread. If the
                // activity is still alive and the bar is not at 100, `onCompleted` is posted to
                // the UI thread.
                if (progress >= 99 && progress < 100 && completionTimer == null) {
                    // workaround: check again after 9 seconds whether the update has completed
                    completionTimer = new Timer();
                    completionTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "workaround, delay after 9s, finish:%b; destroy:%b; progress:%d.",
                                    isFinishing(), isDestroyed(), progressBar.getProgress());
                            if (!isFinishing() && (!isDestroyed())
                                    && progressBar.getProgress() != 100) {
                                runOnUiThread(() -> onCompleted(deviceAddress));
                            }
                        }
                    }, 9000);
                }
            }

            @Override
            public void onPartProgressChanged(String deviceAddress, final int progress, final int currentPart) {
                progressBar.setSecondaryProgress(progress);
                showInfo(getString(R.string.dfu_status_uploading_part, currentPart, OadActivity
                        .this.partIndex, OadActivity.this.partCount));
                OadActivity.this.currentPart = currentPart;
            }
        });
        // Log events go to `logCallback`, which appends to and auto-scrolls the log view.
        OadListenerHelper.registerLogListener(this, logCallback);
    }
}
