package com.melvivan.utman.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.app.RouteHost;
import com.melvivan.utman.common.DeviceItem;
import com.melvivan.utman.common.DeviceListAdapter;
import com.melvivan.utman.common.ScannerFragment;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.standin.ControllerStandIn;
import com.melvivan.utman.ui.activity.ConnectQuestionActivity;
import com.melvivan.utman.ui.activity.ConnectingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** The question page's scan and the connecting page, with the v1 controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {

    private final ControllerStandIn standIn = ControllerStandIn.v1("HJ K3 Stand-in", "C0:4B:33:00:00:01");
    private Application app;
    private BluetoothDevice device;
    /**
     * Only created, never started by Robolectric; startConnecting calls onStartCommand on it with
     * each intent that carries a device.
     */
    private HJDeviceService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RouteHost.install(app);
        // Without this reset, getInstance could return a manager, with its connections, left from
        // an earlier test.
        Field instance = HjDeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        device = standIn.install(app);
        // the host's part of running the app's service: Robolectric starts no services by itself
        service = Robolectric.buildService(HJDeviceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HJDeviceService.class), service.onBind(null));
    }

    @Test
    public void scanningFindsTheStandInAndATapConnectsIt() {
        // Set before the page is built, so the page reads location as on when the scan starts.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        ConnectQuestionActivity page = Robolectric.buildActivity(ConnectQuestionActivity.class,
                new Intent(app, ConnectQuestionActivity.class).setAction(ConnectQuestionActivity.DEFAULT_FAILED))
                .setup().get();
        // The DEFAULT_FAILED action gives the not-connected title and one introduction item per
        // string in the default array.
        assertEquals(app.getString(R.string.conqaty_device_not_connected),
                ((TextView) page.findViewById(R.id.tv_question_title)).getText().toString());
        RecyclerView intro = page.findViewById(R.id.connect_failed_introduction);
        assertEquals(app.getResources().getStringArray(R.array.conn_failed_default_introduction).length,
                intro.getAdapter().getItemCount());
        page.findViewById(R.id.fab).performClick();
        idle(100);
        standIn.advertise();
        idle(1000);
        DeviceListAdapter adapter = (DeviceListAdapter) ((ListView) page.findViewById(R.id.lv_device_scan)).getAdapter();
        assertEquals(1, adapter.getDeviceCount());
        // The count is 1, yet the device is at position 1, so position 0 of the adapter is not a
        // device entry.
        assertEquals("HJ K3 Stand-in", ((DeviceItem) adapter.getItem(1)).name);

        // a tap on it opens the connecting page for it
        ((ListView) page.findViewById(R.id.lv_device_scan)).performItemClick(null, 1, 1);
        assertConnectingStarted();
    }

    @Test
    public void theFailureHintOpensTheScannerDialogWhosePickConnects() {
        // This test grants coarse location and leaves the location mode unset.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectQuestionActivity page = Robolectric.buildActivity(ConnectQuestionActivity.class,
                new Intent(app, ConnectQuestionActivity.class).setAction(ConnectQuestionActivity.DEFAULT_FAILED))
                .setup().get();
        page.findViewById(R.id.tv_fail_desc).performClick();
        idle(100);
        standIn.advertise();
        idle(1000);
        // The hint's tap shows the scanner as a dialog fragment under this tag, and its list shows
        // the device at position 1.
        ScannerFragment scanner = (ScannerFragment) page.getSupportFragmentManager().findFragmentByTag("scanner_tag");
        ListView list = scanner.getDialog().findViewById(android.R.id.list);
        assertEquals("HJ K3 Stand-in", ((DeviceItem) list.getAdapter().getItem(1)).name);

        list.performItemClick(null, 1, 1);
        assertConnectingStarted();
    }

    private void assertConnectingStarted() {
        Intent next;
        // Each call removes one recorded start, so any activities started before
        // ConnectingActivity are skipped. The loop stops at null when none is left.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !ConnectingActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        // The connecting page must get the installed device itself, not just any device.
        assertEquals(device, next.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
    }

    @Test
    public void connectingReachesTheMainScreenWithVersionAndSerial() {
        startConnecting();
        // Twelve simulated seconds cover the connection and the version and serial reads before
        // the page moves on.
        idle(12000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melvivan.utman.MainActivity", next.getComponent().getClassName());
        HJDevice connected = HjDeviceManager.getInstance().getSelectedHJDevice();
        assertNotNull(connected);
        assertEquals("2.7.0", connected.getFirmwareVersion().toString());
        assertEquals("101112131415161718191a1b1c1d1e1f", connected.getSerialNumber());
    }

    @Test
    public void connectionThatNeverAnswersGoesBackToTheQuestionPage() {
        standIn.setAnswering(false);
        startConnecting();
        // Sixteen simulated seconds pass with no answer, after which the page must open the
        // question page with INIT_FAILED.
        idle(16000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ConnectQuestionActivity.INIT_FAILED, next.getAction());
    }

    @Test
    public void connectionThatNeverAnswersStillTimesOutAfterLeavingAndReturning() {
        standIn.setAnswering(false);
        ActivityController<ConnectingActivity> page = startConnecting();
        idle(2000);
        // After 2 s the page goes through stop and restart, and a further 16 s must still produce
        // the failure, so the timeout must survive the page's lifecycle.
        page.pause().stop().restart().start().resume();
        idle(16000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ConnectQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ConnectQuestionActivity.INIT_FAILED, next.getAction());
    }

    /** Opens the connecting page for the stand-in, then hands the device it sends to the service. */
    private ActivityController<ConnectingActivity> startConnecting() {
        ActivityController<ConnectingActivity> page = Robolectric.buildActivity(ConnectingActivity.class,
                new Intent(app, ConnectingActivity.class)
                        .setAction(ConnectingActivity.ACTION_CONNECT_DEVICE)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)).setup();
        Intent started;
        // Every recorded service start is drained, but only intents carrying EXTRA_DEVICE reach
        // the service, each with start id 1.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.hasExtra("EXTRA_DEVICE"))
                service.onStartCommand(started, 0, 1);
        }
        return page;
    }

    private static void idle(long millis) {
        // Advances the main looper's simulated clock by millis and runs whatever becomes due, with
        // no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
