package com.melvivan.utman.firmware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.standin.ControllerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * For the firmware and device-test screens: the v1 controller stand-in connected through the
 * connection service, as the app reaches it; and waits that run the main looper while the update
 * and download threads work.
 */
public final class FirmwareTestRig {

    private FirmwareTestRig() {
    }

    /** A K3 stand-in whose chip id makes its firmware folder 0x10, connected and selected. */
    public static ControllerStandIn connectController() throws Exception {
        ControllerStandIn standIn = ControllerStandIn.v1("HJ K3 Stand-in", "C0:4B:33:00:00:01");
        standIn.chipId = 0x10;
        Field instance = HjDeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = standIn.install(app);
        HJDeviceService service = Robolectric.buildService(HJDeviceService.class,
                new Intent().putExtra("EXTRA_DEVICE", device)).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HJDeviceService.class), service.onBind(null));
        HjDeviceManager.getInstance().connect(app, new HjDeviceManager.ServiceListener() {
            @Override public void onServiceConnected() { }
            @Override public void onServiceDisconnected() { }
        });
        idle(10_000);
        return standIn;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper in 50 ms steps (and lets other threads run) until the condition holds;
     * false when it did not within the given real time.
     */
    public static boolean runUntil(BooleanSupplier condition, long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
            Thread.sleep(5);
        }
        return true;
    }

    /** The next service the app started of the given class, skipping others; null if none. */
    public static Intent nextStartedService(Class<?> serviceClass) {
        return nextStartedService(serviceClass, intent -> true);
    }

    /**
     * The next start of the given service that the test is after, skipping others (screens left
     * over from other tests may start services too); null if none.
     */
    public static Intent nextStartedService(Class<?> serviceClass, Predicate<Intent> wanted) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && serviceClass.getName().equals(intent.getComponent().getClassName())
                    && wanted.test(intent)) {
                return intent;
            }
        }
        return null;
    }
}
