package com.melvivan.utman.firmware;

import static com.melvivan.utman.firmware.FirmwareTestRig.nextStartedService;
import static com.melvivan.utman.firmware.FirmwareTestRig.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.standin.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The update over the air as OadActivity runs it: the image beside the device's firmware folder,
 * written by the update service (Chip559OadImpl) to the controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OadActivityTest {
    /**
     * The same version goes to buildBinPath and to startWithVersion, so the screen looks for the
     * image at the exact file the tests write.
     */
    private static final String VERSION = "9.9.9";

    private final Context context = RuntimeEnvironment.getApplication();
    private ControllerStandIn standIn;
    private File bin;
    private ActivityController<OadActivity> screen;
    /**
     * Holds every service controller built during a test, so tearDown destroys each one after the
     * test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = FirmwareTestRig.connectController();
        bin = new File(OadActivity.buildBinPath(context, HjDeviceManager.getInstance().getSelectedHJDevice(),
                VERSION, false));
        // FileOutputStream cannot create missing parent folders, so without this call write would
        // throw FileNotFoundException.
        bin.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        // screen stays null when a test fails before startOad, and then there is no activity to
        // take down.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    @Test
    public void updateReportsProgressToCompletion() throws Exception {
        byte[] image = image(256, 256);
        write(bin, image);
        OadActivity activity = startOad();

        runUpdateService();
        ProgressBar progress = activity.findViewById(R.id.oadProgressBar);
        // The lambda is checked again on each poll, so both the bar and the text must reach their
        // final state before the limit runs out.
        assertTrue("update did not complete", runUntil(() -> progress.getProgress() == 100
                && text(activity, R.id.oadInfoTextView).equals(activity.getString(R.string.oad_activity_update_finish)), 30_000));
        assertArrayEquals(image, standIn.getOad().getImage());
        assertEquals(3, standIn.getOad().getExitCount());
        assertTrue(activity.findViewById(R.id.oad_exit_btn).isEnabled());
    }

    @Test
    public void imageOfWrongSizeIsRefusedAfterOneNewDownload() throws Exception {
        // the header gives 256 bytes; the file holds 128
        write(bin, image(128, 256));
        OadActivity activity = startOad();

        runUpdateService();
        String again = activity.getString(R.string.fw_update_bin_size_invalid_re_download);
        // The first refusal asks for a new download rather than ending the update.
        assertTrue(runUntil(() -> text(activity, R.id.oadInfoTextView).equals(again), 10_000));

        // the new download finds nothing to fetch and says so; the image is checked and sent again
        Intent download = nextStartedService(HjFwDownloadService.class,
                intent -> intent.getBooleanExtra("com.melvivan.fw_download_override", false));
        assertNotNull(download);
        // Robolectric only records the start, so the download service is built here from the
        // intent the screen sent and kept for teardown.
        services.add(Robolectric.buildService(HjFwDownloadService.class, download).create().startCommand(0, 2));
        // The second run of the update service checks the same short file again, and this time it
        // refuses without offering another download.
        runUpdateService();
        String refused = activity.getString(R.string.fw_update_bin_size_invalid);
        assertTrue(runUntil(() -> text(activity, R.id.oadInfoTextView).equals(refused), 10_000));
        assertEquals(0, standIn.getOad().getImage().length);
    }

    private OadActivity startOad() throws InterruptedException {
        // startWithVersion needs an activity to start from; the intent it records carries the
        // extras the screen reads, so the screen is built from that same intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OadActivity.startWithVersion(caller, VERSION, 0);
        Intent intent = org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity();
        screen = Robolectric.buildActivity(OadActivity.class, intent).setup();
        return screen.get();
    }

    /** Waits for the update service the screen starts, and runs it. */
    private void runUpdateService() throws InterruptedException {
        // A lambda cannot assign a local variable, so the one-slot array carries the found intent
        // out of the runUntil condition.
        Intent[] started = new Intent[1];
        assertTrue("update service not started",
                runUntil(() -> (started[0] = nextStartedService(OADAndroidService.class)) != null, 10_000));
        // Without this step the update would never run, because Robolectric does not run started
        // services on its own.
        services.add(Robolectric.buildService(OADAndroidService.class, started[0]).create().startCommand(0, 1));
    }

    /** An image whose header (page size, length in words, version) gives declaredSize bytes. */
    private static byte[] image(int size, int declaredSize) {
        // Example for image(128, 256): byte i starts as (i*7+3) mod 256, so bytes 0 and 1 are 3
        // and 10. Bytes 4 and 5 are then set to 0x12 and 0. Bytes 6 and 7 get 256/4 = 64 as low
        // byte 0x40 and high byte 0, a length in four-byte words.
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) {
            // 7 is odd, so the first 256 bytes all differ, and a shifted or dropped byte makes
            // assertArrayEquals fail.
            image[i] = (byte) (i * 7 + 3);
        }
        image[4] = 0x12;
        image[5] = 0;
        image[6] = (byte) (declaredSize / 4);
        image[7] = (byte) (declaredSize / 4 >> 8);
        return image;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // try-with-resources closes the stream, so the whole image is on disk before the screen
        // reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static String text(OadActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
