package com.melvivan.utman.ui.activity;

import static com.melvivan.utman.firmware.FirmwareTestRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.firmware.FirmwareTestRig;
import com.melvivan.utman.hjdevice.HjDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The device info screen for the connected controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    private ActivityController<DeviceInfoActivity> screen;

    @Before
    public void setUp() throws Exception {
        FirmwareTestRig.connectController();
        screen = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        idle(1000);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // screen is null after closedScreenNoLongerFollowsTheDevice has already destroyed it,
            // and a second destroy is avoided.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void showsTheVersionAndSerialOfTheDevice() {
        assertEquals("HJ K3 Stand-in", value(R.id.dev_name));
        assertEquals("2.7.0", value(R.id.dev_fw_version));
        // a serial too wide for the row is split by a space
        assertEquals("101112131415161718191a1b1c1d1e1f", value(R.id.dev_serial_number).replace(" ", ""));
    }

    @Test
    public void testRowOpensTheDeviceTestForTheDeviceType() {
        screen.get().findViewById(R.id.dev_details_btn_test).performClick();
        Intent test = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(HjDevTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(6, test.getIntExtra("hj_dev_type", -1));   // a K3
    }

    @Test
    public void firmwareNewsReachingTheOpenScreenAsksToUpdate() {
        // newIntent hands the extras to the screen that is already running, instead of building a
        // new one.
        screen.newIntent(new Intent()
                .putExtra("extra_fw_latest_ver", "9.9.9")
                .putExtra("extra_fw_update_type", 1)
                .putExtra("extra_pop_fw_dialog", true));
        idle(1000);
        // Only the dialog's fragment tag is checked; the dialog's contents are not.
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("details_fw_update_notify_dialog"));
    }

    @Test
    public void closedScreenNoLongerFollowsTheDevice() {
        DeviceInfoActivity closed = screen.get();
        screen.pause().stop().destroy();
        // Clearing screen keeps tearDown from taking the same activity down a second time.
        screen = null;
        HjDeviceManager.getInstance().disconnectAll();
        idle(1000);
        // The destroyed screen's views still show the old name, so disconnecting every device did
        // not update them.
        assertEquals("HJ K3 Stand-in", value(closed, R.id.dev_name));
    }

    private String value(int row) {
        return value(screen.get(), row);
    }

    private static String value(DeviceInfoActivity activity, int row) {
        // Each row is a layout whose setting_item_content child holds the value, so the search is
        // by row id first.
        TextView content = activity.findViewById(row).findViewById(R.id.setting_item_content);
        return content.getText().toString();
    }
}
