package com.melvivan.utman.hjdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melvivan.utman.HJDeviceCallback;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;
import com.melvivan.utman.standin.ControllerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The connection service with the v1 controller stand-in, reached as the app does through HjDeviceManager. */
@RunWith(RobolectricTestRunner.class)
public class HJDeviceServiceTest {

    private final ControllerStandIn standIn = ControllerStandIn.v1("HJ K3 Stand-in", "C0:4B:33:00:00:01");
    private HjDeviceManager manager;

    @Before
    public void connect() throws Exception {
        // Setting the static instance to null makes getInstance build a new manager instead of
        // returning one left over from an earlier test.
        Field instance = HjDeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = HjDeviceManager.getInstance();
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = standIn.install(app);
        HJDeviceService service = Robolectric.buildService(HJDeviceService.class,
                new Intent().putExtra("EXTRA_DEVICE", device)).create().startCommand(0, 1).get();
        // After this call, any bindService for this component receives this binder, so
        // manager.connect binds to the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HJDeviceService.class), service.onBind(null));
        manager.connect(app, new HjDeviceManager.ServiceListener() {
            @Override public void onServiceConnected() { }
            @Override public void onServiceDisconnected() { }
        });
        // The connection and its version and serial reads are driven by posted main-looper work,
        // so simulated time must pass before any test checks them.
        idle(10);
    }

    @Test
    public void connectsAndReadsVersionAndSerial() {
        assertTrue(manager.isDeviceConnected(standIn.getDevice()));
        HJDevice device = manager.getSelectedHJDevice();
        assertNotNull(device);
        assertEquals("2.7.0", device.getFirmwareVersion().toString());
        assertEquals("101112131415161718191a1b1c1d1e1f", device.getSerialNumber());
    }

    @Test
    public void keyPressReachesRegisteredCallback() {
        List<KeyEventArgs> keys = new ArrayList<>();
        manager.registerActionCallback(new HJDeviceCallback.SimpleCallback() {
            @Override
            public void onKey(HJDevice device, KeyEventArgs args) {
                keys.add(args);
            }
        });
        standIn.pressKeys(1);   // K3 key 650
        standIn.releaseKeys();
        idle(1);
        // One press and one release give two key events: first down (action 1) for key code 110,
        // then up (action 0).
        assertEquals(2, keys.size());
        assertEquals(110, keys.get(0).getKeyCode());
        assertEquals(1, keys.get(0).getAction());
        assertEquals(0, keys.get(1).getAction());
    }

    @Test
    public void stickMovesOutsideTheDeadZoneReachRegisteredCallback() {
        List<MotionEventArgs> moves = new ArrayList<>();
        manager.registerActionCallback(new HJDeviceCallback.SimpleCallback() {
            @Override
            public void onMotion(HJDevice device, MotionEventArgs args) {
                moves.add(args);
            }
        });
        standIn.moveSticks(15, -19, 0, 0);   // both axes under 20: still at rest
        standIn.moveSticks(100, 0, 0, 50);   // the right Y comes negated
        idle(1);
        // Only the second call gives events: left stick (motion id 1) with x 100, and right stick
        // (motion id 2) with its 50 delivered as y -50.
        assertEquals(2, moves.size());
        assertEquals(1, moves.get(0).getMotionId());
        assertEquals(100, moves.get(0).getX());
        assertEquals(2, moves.get(1).getMotionId());
        assertEquals(-50, moves.get(1).getY());
    }

    @Test
    public void controllerComesBackAfterBluetoothIsSwitchedOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(1);
        assertFalse(manager.isDeviceConnected(standIn.getDevice()));

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // the controller's input profile connects again
        app.sendBroadcast(new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra("android.bluetooth.profile.extra.STATE", 2)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, standIn.getDevice()));
        // Ten simulated seconds let the service reconnect after the input profile reports the
        // device connected again.
        idle(10);
        assertTrue(manager.isDeviceConnected(standIn.getDevice()));
    }

    private static void idle(int seconds) {
        // idleFor moves the main looper's simulated clock forward and runs every task that becomes
        // due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
