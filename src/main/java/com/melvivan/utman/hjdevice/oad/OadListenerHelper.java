/*
 * Turns the local broadcasts of BaseDeviceService into calls on one progress listener and one log
 * listener. Each register method creates and registers its receiver only on the first call, under
 * the class lock, and then just swaps the listener that receiver holds. Progress and error
 * broadcasts share one receiver, which tells them apart by action; log broadcasts have their own.
 */
package com.melvivan.utman.hjdevice.oad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Delivers the broadcasts of {@link BaseDeviceService} to listeners, on the main thread. One
 * progress listener and one log listener are held for the process: registering replaces the one
 * before.
 */
public class OadListenerHelper {
    private static ProgressReceiver progressReceiver;
    private static LogReceiver logReceiver;

    public static void registerProgressListener(Context context, OadProgressListener listener) {
        synchronized (OadListenerHelper.class) {
            // Only the first call registers with LocalBroadcastManager; later calls, even with
            // another context, only replace the listener.
            if (progressReceiver == null) {
                progressReceiver = new ProgressReceiver();
                IntentFilter filter = new IntentFilter(BaseDeviceService.BROADCAST_PROGRESS);
                filter.addAction(BaseDeviceService.BROADCAST_ERROR);
                LocalBroadcastManager.getInstance(context).registerReceiver(progressReceiver, filter);
            }
            // Setting the listener to null leaves the receiver registered, and it then drops every
            // broadcast.
            progressReceiver.listener = listener;
        }
    }

    public static void registerLogListener(Context context, OadLogListener listener) {
        synchronized (OadListenerHelper.class) {
            if (logReceiver == null) {
                logReceiver = new LogReceiver();
                LocalBroadcastManager.getInstance(context).registerReceiver(logReceiver,
                        new IntentFilter(BaseDeviceService.BROADCAST_LOG));
            }
            logReceiver.listener = listener;
        }
    }

    private static class ProgressReceiver extends BroadcastReceiver {
        private OadProgressListener listener;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once into a local, so a listener swapped mid-delivery cannot split one
            // broadcast across two listeners.
            OadProgressListener l = listener;
            if (l == null) {
                return;
            }
            String address = intent.getStringExtra(BaseDeviceService.EXTRA_DEVICE_ADDRESS);
            if (BaseDeviceService.BROADCAST_ERROR.equals(intent.getAction())) {
                // When the extras are missing, the error number defaults to 0 and the type to
                // ERROR_TYPE_OTHER.
                l.onError(address,
                        intent.getIntExtra(BaseDeviceService.EXTRA_DATA, 0),
                        intent.getIntExtra(BaseDeviceService.EXTRA_ERROR_TYPE, BaseDeviceService.ERROR_TYPE_OTHER),
                        intent.getStringExtra(BaseDeviceService.EXTRA_LOG_MESSAGE));
                return;
            }
            // EXTRA_DATA holds either a PROGRESS_ state constant or a percentage; a missing extra
            // reads as 0 and so as a percentage.
            int progress = intent.getIntExtra(BaseDeviceService.EXTRA_DATA, 0);
            switch (progress) {
                case BaseDeviceService.PROGRESS_CONNECTING:
                    l.onDeviceConnecting(address);
                    break;
                case BaseDeviceService.PROGRESS_STARTING:
                    // One STARTING broadcast makes two calls, connected then starting, in that
                    // order.
                    l.onDeviceConnected(address);
                    l.onProcessStarting(address);
                    break;
                case BaseDeviceService.PROGRESS_ENABLING_UPDATE_MODE:
                    l.onEnablingUpdateMode(address);
                    break;
                case BaseDeviceService.PROGRESS_VALIDATING:
                    l.onFirmwareValidating(address);
                    break;
                case BaseDeviceService.PROGRESS_DISCONNECTING:
                    l.onDeviceDisconnecting(address);
                    break;
                case BaseDeviceService.PROGRESS_DISCONNECTED:
                    l.onDeviceDisconnected(address);
                    break;
                case BaseDeviceService.PROGRESS_COMPLETED:
                    l.onCompleted(address);
                    break;
                case BaseDeviceService.PROGRESS_ABORTED:
                    l.onAborted(address);
                    break;
                default:
                    // A percentage of 0 also announces the start, e.g. 0 gives onProcessStarted,
                    // onProgressChanged(0, …) and onPartProgressChanged(0, …) in turn.
                    if (progress == 0) {
                        l.onProcessStarted(address);
                    }
                    // Part and parts total default to 1, so an update with no part extras reads as
                    // part 1 of 1; the same percent goes to both the whole-update and the part
                    // callbacks.
                    int part = intent.getIntExtra(BaseDeviceService.EXTRA_PART_CURRENT, 1);
                    l.onProgressChanged(address, progress,
                            intent.getFloatExtra(BaseDeviceService.EXTRA_SPEED_B_PER_MS, 0f),
                            intent.getFloatExtra(BaseDeviceService.EXTRA_AVG_SPEED_B_PER_MS, 0f),
                            part,
                            intent.getIntExtra(BaseDeviceService.EXTRA_PARTS_TOTAL, 1));
                    l.onPartProgressChanged(address, progress, part);
                    break;
            }
        }
    }

    private static class LogReceiver extends BroadcastReceiver {
        private OadLogListener listener;

        @Override
        public void onReceive(Context context, Intent intent) {
            OadLogListener l = listener;
            if (l != null) {
                // The level defaults to 0 when the extra is missing.
                l.onLogEvent(intent.getStringExtra(BaseDeviceService.EXTRA_DEVICE_ADDRESS),
                        intent.getIntExtra(BaseDeviceService.EXTRA_LOG_LEVEL, 0),
                        intent.getStringExtra(BaseDeviceService.EXTRA_LOG_MESSAGE));
            }
        }
    }
}
