/*
 * Dialog fragment that runs a Bluetooth LE scan through the Nordic compat scanner and lists the
 * batched results. When the user picks a device, it goes to the host activity, which must
 * implement DeviceSelectListener. startScan checks that Bluetooth is on and that coarse location
 * is granted, clears the list, shows the normal tips and schedules an 8-second timeout. stopScan
 * runs on timeout, on selection and in onStop. It keeps a count of empty scans in the app's backup
 * SessionInfo, and three or more within 60 seconds of the first counted one bring up the abnormal
 * tips and a button to system Bluetooth settings. The cancel button closes the dialog while
 * scanning and starts a new scan otherwise.
 */
package com.melvivan.utman.common;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.TimeUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.app.SessionInfo;
import com.melvivan.utman.ui.activity.ConnectQuestionActivity;
import com.melvivan.utman.ui.activity.ConnectingActivity;
import com.melvivan.utman.ui.device.DeviceSelectListener;
import com.melvivan.utman.drag.manager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class ScannerFragment extends DialogFragment {
    private final static String TAG = "ScannerFragment";

    private final static String PARAM_UUID = "param_uuid";
    /**
     * Request code that onRequestPermissionsResult matches before it retries the scan.
     */
    private final static int REQ_PERMISSION_REQUEST_COARSE_LOCATION = 76;

    /**
     * Created on the thread that builds the fragment and used only for the scan timeout. startScan
     * clears it before each new post.
     */
    private final Handler handler = new Handler();

    private DeviceListAdapter deviceAdapter;
    private Button cancelButton;
    private Button turnOnBtButton;

    private RecyclerView troubleshootGuide;
    private LinearLayout troubleshootContainer;
    private SimpleTextRvAdapter troubleshootAdapter;
    private ArrayList<SimpleTextRvAdapter.Item> troubleshootData;

    /**
     * Null when newInstance received no UUID.
     */
    private ParcelUuid uuid;
    /**
     * True between a started scan and stopScan. It guards stopScan and the timeout so the
     * empty-scan count changes only once per scan, and it decides what the cancel button does.
     */
    private boolean scanning = false;

    /**
     * Because the settings set a report delay, results arrive only through onBatchScanResults;
     * single results and failures are ignored.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            // Do nothing
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            deviceAdapter.updateResults(results);
            // Once the list holds devices, the tips are hidden. Later batches keep them hidden
            // until the next showTroubleshoot call.
            if (hasDevices() && troubleshootGuide.getVisibility() == View.VISIBLE) {
                troubleshootContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // Do nothing
        }
    };

    /**
     * The UUID is optional and is wrapped in ParcelUuid so it can live in the arguments bundle
     * across fragment recreation.
     */
    public static ScannerFragment newInstance(final UUID customUUID) {
        final ScannerFragment fragment = new ScannerFragment();

        final Bundle args = new Bundle();
        if (customUUID != null)
            args.putParcelable(PARAM_UUID, new ParcelUuid(customUUID));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on newInstance having set the arguments. The value is null when no UUID was
        // passed.
        uuid = getArguments().getParcelable(PARAM_UUID);
        // Created here, before onCreateDialog, because the tips adapter wraps this same list and
        // showTroubleshoot refills it in place.
        troubleshootData = new ArrayList<>();
    }

    @Override
    public void onStop() {
        // Leaving the screen ends the scan. It also counts as an empty scan if nothing was found
        // yet.
        stopScan();

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final LayoutInflater adbInflater = LayoutInflater.from(getActivity());
        // A null root is used because the AlertDialog supplies the parent when the view is set.
        final View dialogView = adbInflater.inflate(R.layout.fragment_scanner_device_selection, null);

        final ListView devicesListView = dialogView.findViewById(android.R.id.list);
        troubleshootGuide = dialogView.findViewById(R.id.troubleshoot_guide);
        troubleshootContainer = dialogView.findViewById(R.id.troubleshoot_guide_container);
        troubleshootGuide.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        troubleshootAdapter = new SimpleTextRvAdapter(getContext(), troubleshootData, 8,
                getResources().getDimensionPixelOffset(R.dimen.dev_scan_tips_text_size));
        troubleshootGuide.setAdapter(troubleshootAdapter);

        devicesListView.setEmptyView(dialogView.findViewById(android.R.id.empty));
        // The adapter is created only here, so scanCallback, hasDevices and startScan must run
        // after onCreateDialog.
        devicesListView.setAdapter(deviceAdapter = new DeviceListAdapter());
        dialogBuilder.setTitle(R.string.scanner_title);
        dialogBuilder.setView(dialogView);

        // The dialog is created before the listeners so the cancel listener can call dialog.cancel
        // on it.
        final AlertDialog dialog = dialogBuilder.create();
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // User has selected the device he/she wants to connect to. Close the dialog and send the
                // result to the activity.
                stopScan();
                // The scan is stopped before dismissing so the empty-scan counter is updated while
                // the dialog views still exist.
                dismiss();

                // A device without an advertised name is reported with the not_available string.
                // The host activity must implement DeviceSelectListener or this cast fails.
                final DeviceItem item = (DeviceItem) deviceAdapter.getItem(position);
                ((DeviceSelectListener) getActivity())
                        .onDeviceSelected(item.device, item.name != null ? item.name : getString(R.string.not_available));
            }
        });

        cancelButton = dialogView.findViewById(R.id.action_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.action_cancel) {
                    // While scanning the button closes the dialog, otherwise it starts a new scan.
                    if (scanning) {
                        ((DeviceSelectListener) getActivity()).onNothingSelected();
                        dialog.cancel();
                    } else {
                        startScan();

                        // The settings button is hidden on every rescan, even when startScan
                        // returns early because Bluetooth is off or permission is missing.
                        turnOnBtButton.setVisibility(View.GONE);
                    }
                }

            }
        });

        // 启动系统蓝牙按钮
        turnOnBtButton = dialogView.findViewById(R.id.action_turn_to_sys_bt);
        turnOnBtButton.setOnClickListener(this::onTurnOnBtClick);
        // Stays hidden until stopScan sees three or more empty scans within 60 seconds.
        turnOnBtButton.setVisibility(View.GONE);

        // A scan starts automatically only on first creation. After recreation the user has to
        // press the scan button.
        if (savedInstanceState == null)
            startScan();

        return dialog;
    }

    /**
     * Opens system Bluetooth settings and resets the empty-scan count to 0, so the next stopScan
     * starts a fresh counting window with a new timestamp.
     */
    private void onTurnOnBtClick(View view) {
        ConnectingActivity.openSysBTSetting(getContext());

        // 点击后次数清零
        HjApp.getInstance().getBackupSession().setType((byte)0);
    }

    /**
     * true selects the scanned_nothing_normal tips, false the abnormal ones. fillItems writes into
     * the list the adapter already holds, which is why notifyDataSetChanged is enough.
     */
    private void showTroubleshoot(boolean normal) {
        troubleshootContainer.setVisibility(View.VISIBLE);

        String[] tips = getResources().getStringArray(normal ?
                R.array.scanned_nothing_normal : R.array.scanned_nothing_abnormal);
        SimpleTextRvAdapter.fillItems(troubleshootData, tips);
        Logger.d(TAG, "updateTrouble, data:%d items.", troubleshootData.size());
        troubleshootAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // grantResults can be empty when the permission request is interrupted, so its length is
        // checked before index 0.
        switch (requestCode) {
            case REQ_PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // We have been granted the Manifest.permission.ACCESS_COARSE_LOCATION permission. Now we may scan.
                    startScan();
                } else {
                    // User denied the permission.
                    Toast.makeText(getActivity(), R.string.rationale_permission_denied, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A scan starts only when Bluetooth is on and coarse location is granted. Otherwise
     * permission is requested, and onRequestPermissionsResult retries on grant.
     */
    private void startScan() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the activity is opened instead and the method returns without
        // touching scanning, the list or the timeout.
        if (!adapter.isEnabled()) {
            // 显示蓝牙未开启
            ConnectQuestionActivity.Start(getActivity(), "melvivan.goplay.default.failed");
            return;
        }

        // Scanning settings
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(2)
                .setReportDelay(750L)
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareFilteringIfSupported(false)
                .build();

        // Location permission is required for scanning.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The ACCESS_COARSE_LOCATION permission is not granted. We have to ask user for it, also
            // after an earlier refusal; no rationale is shown.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_PERMISSION_REQUEST_COARSE_LOCATION);
        } else {
            // Permission has been granted. Scan for devices and show the condition dialog.
            deviceAdapter.clear();
            // While a scan runs, the button is labelled cancel; stopScan switches the label back
            // to scan.
            cancelButton.setText(R.string.scanner_action_cancel);

            // The normal tips are shown for the whole scan. The callback hides them as soon as
            // devices appear.
            showTroubleshoot(true);

            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // An empty filter list means every advertising device is reported.
            scanner.startScan(new ArrayList<>(), settings, scanCallback);
            scanning = true;
            // 搜索超时
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::onScanTimeout, 8000L);
        }
    }

    private void onScanTimeout() {
        // The scan may already have ended through selection or onStop, and then there is nothing
        // to count.
        if (scanning) {
            stopScan();
        }
    }

    /**
     * Stops scanning and updates the count of scans that found no device.
     */
    private void stopScan() {
        if (scanning) {
            cancelButton.setText(R.string.scanner_action_scan);
            SessionInfo sessionInfo = HjApp.getInstance().getBackupSession();
            long now = TimeUtils.currentTimeMillis();
            // 首次计数时记录时间
            if (sessionInfo.getType() == 0) {
                sessionInfo.setTimestamp(now);
            }
            if (!hasDevices()) {
                // 计数：扫不到设备的次数
                sessionInfo.setType((byte) (sessionInfo.getType() + 1));
                // The duration runs from the first counted scan. If the third empty scan comes at
                // 70 s, the duration is 70000 ms, the button stays hidden, and the count keeps
                // growing until a device is found or the settings button is pressed.
                int duration = (int) (now - sessionInfo.getTimestamp());
                Logger.d(TAG, "scan failed, count:%d; time:%ds", sessionInfo.getType(), duration / 1000);
                if (sessionInfo.getType() >= 3 && duration < 60000) {
                    showTroubleshoot(false);
                    turnOnBtButton.setVisibility(View.VISIBLE);
                } else {
                    turnOnBtButton.setVisibility(View.GONE);
                }
            } else {
                // Any scan that finds devices resets the count, which ends the window.
                sessionInfo.setType((byte) 0);

                turnOnBtButton.setVisibility(View.GONE);
            }

            // The scan is stopped after the UI updates, and scanning is cleared last so that no
            // second call repeats the counting.
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            scanning = false;
        }
    }

    private boolean hasDevices() {
        // Returns false only when the adapter reports exactly two rows and row 1 has view type 2.
        // Any other shape counts as having devices.
        return deviceAdapter.getCount() != 2
                || deviceAdapter.getItemViewType(1) != 2;
    }
}
