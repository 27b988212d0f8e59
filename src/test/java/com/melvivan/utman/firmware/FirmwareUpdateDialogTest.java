/*
 * Drives FirmwareUpdateDialog on a DeviceInfoActivity host against the controller that
 * FirmwareTestRig connects: once with an image file in place and once with none. The image goes
 * where OadActivity.buildBinPath points for a version, so the file and the dialog must use the
 * same version string. runUntil steps the main looper while the update threads work. tearDown
 * shuts the host down after each test.
 */
package com.melvivan.utman.firmware;

import static com.melvivan.utman.firmware.FirmwareTestRig.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.standin.ControllerStandIn;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The TI update of FirmwareUpdateDialog, over the live connection to the controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateDialogTest {
    private ActivityController<DeviceInfoActivity> host;

    /**
     * host stays null if connectController throws before the activity is built.
     */
    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void dialogWritesTheImageBlockByBlock() throws Exception {
        ControllerStandIn standIn = FirmwareTestRig.connectController();
        host = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        File bin = new File(OadActivity.buildBinPath(host.get(),
                HjDeviceManager.getInstance().getSelectedHJDevice(), "9.9.9", false));
        bin.getParentFile().mkdirs();
        // 256 bytes is the 64 four-byte words that the length written below gives.
        byte[] image = new byte[256];
        for (int i = 0; i < image.length; i++) {
            // Each byte differs from its neighbours (i*5+1), so a block written in the wrong place
            // shows up in the array comparison.
            image[i] = (byte) (i * 5 + 1);
        }
        image[4] = 0x03;    // version word: image B
        image[5] = 0x00;
        image[6] = 64;      // 64 words
        image[7] = 0;
        try (FileOutputStream out = new FileOutputStream(bin)) {
            out.write(image);
        }

        FirmwareUpdateDialog dialog = FirmwareUpdateDialog.newInstance("9.9.9", false);
        dialog.show(host.get().getSupportFragmentManager(), "fw_update");
        String done = host.get().getString(R.string.fw_update_success_for_new_proc);
        assertTrue(runUntil(() -> dialog.getDialog() != null && done.equals(
                ((TextView) dialog.getDialog().findViewById(R.id.fp_dialog_alert)).getText().toString()), 30_000));
        // The controller's OAD receiver must end up holding exactly the file's bytes.
        assertArrayEquals(image, standIn.getOad().getImage());
    }

    @Test
    public void missingImageFileLeavesTheFailureShown() throws Exception {
        FirmwareTestRig.connectController();
        host = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        File bin = new File(OadActivity.buildBinPath(host.get(),
                HjDeviceManager.getInstance().getSelectedHJDevice(), "9.9.8", false));
        // Removes any file left behind for 9.9.8, so the dialog finds no image.
        bin.delete();

        FirmwareUpdateDialog dialog = FirmwareUpdateDialog.newInstance("9.9.8", false);
        dialog.show(host.get().getSupportFragmentManager(), "fw_update");
        String failed = host.get().getString(R.string.fw_bin_file_download_failed);
        assertTrue(runUntil(() -> dialog.getDialog() != null && failed.equals(title(dialog)), 30_000));
        // After 3 more seconds of looper time, the title must still show the failure and not have
        // been replaced.
        FirmwareTestRig.idle(3000);
        assertEquals(failed, title(dialog));
    }

    private static String title(FirmwareUpdateDialog dialog) {
        return ((TextView) dialog.getDialog().findViewById(R.id.fp_dialog_title)).getText().toString();
    }
}
