package com.melvivan.utman.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.standin.ControllerStandIn;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part of having a controller: the device stand-in installed, the app's device
 * service running (Robolectric starts no services by itself) and the controller connected
 * through it, as it is when the app comes up with the controller on.
 */
public final class ControllerHost {

    private ControllerHost() {
    }

    public static BluetoothDevice connect(Application app) throws Exception {
        Field instance = HjDeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BluetoothDevice device = ControllerStandIn.v1("HJ K3 Stand-in", "C0:4B:33:00:00:01").install(app);
        HJDeviceService service = org.robolectric.Robolectric.buildService(HJDeviceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HJDeviceService.class), service.onBind(null));
        HjDeviceManager.getInstance().connect(app, new HjDeviceManager.ServiceListener() {
            @Override
            public void onServiceConnected() {
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        HjDeviceManager.getInstance().sendDeviceToService(app, device);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(started, 0, 1);
        }
        for (int i = 0; i < 200 && !HjDeviceManager.getInstance().isDeviceConnected(device); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // What the connection itself opened is not part of the app's start.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return device;
    }
}
