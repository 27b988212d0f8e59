package com.melvivan.utman.hjdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melvivan.utman.hjdevice.strategy.V2D3Strategy;
import com.melvivan.utman.standin.ControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A v2 controller (no FF00): its values are read from characteristics, then it is marked connected. */
@RunWith(RobolectricTestRunner.class)
public class V2DeviceTest {

    @Test
    public void v2ControllerIsReadAndMarkedConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ControllerStandIn standIn = ControllerStandIn.v2("HJ D3 Stand-in", "C0:4B:D3:00:00:02");
        HJDeviceService service = Robolectric.buildService(HJDeviceService.class,
                new Intent().putExtra("EXTRA_DEVICE", standIn.install(app))).create().startCommand(0, 1).get();
        // The binder is used directly, so the test reads the service's state without going through
        // HjDeviceManager.
        BaseDeviceService.ServiceBinder binder = (BaseDeviceService.ServiceBinder) service.onBind(null);
        // the v2 set-up runs on a worker thread after a real one-second wait
        for (int i = 0; i < 300 && binder.getCurrentDevice() == null; i++) {
            // Each round runs posted main-looper work and then sleeps 50 ms of real time for the
            // worker thread. The loop gives up after 300 rounds, which is about 15 s of real sleep
            // and 60 s of simulated time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        HJDevice device = binder.getCurrentDevice();
        assertTrue(binder.isProfileLoaded(standIn.getDevice().getAddress()));
        assertTrue(device.getConnection().getStrategy() instanceof V2D3Strategy);
        assertEquals("2.7.3", device.getFirmwareVersion().toString());
        assertEquals("101112131415161718191a1b1c1d1e1f", device.getSerialNumber());
        assertEquals(0, standIn.getConnectType());   // AppState's connect type, written to FFF6
    }
}
