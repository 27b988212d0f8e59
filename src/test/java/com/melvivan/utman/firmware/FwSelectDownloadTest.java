/*
 * Each test starts a UtmanServer and connects the controller whose firmware folder is 0x10.
 * openVersionList fetches the device's upgrade history from the server and hands it to
 * HjFwDownloadService, which stores it as the version file and FwInfo rows. It then walks from
 * device info through the firmware menu to FwSelectActivity. Robolectric only records startService
 * calls, so download services are built by hand from the intents the app queued. tearDown destroys
 * the activities newest first and stops the server last.
 */
package com.melvivan.utman.firmware;

import static com.melvivan.utman.firmware.FirmwareTestRig.idle;
import static com.melvivan.utman.firmware.FirmwareTestRig.nextStartedService;
import static com.melvivan.utman.firmware.FirmwareTestRig.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvivan.base.utils.ServerConfig;
import com.melvivan.server.UtmanServer;
import com.melvivan.utman.R;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;
import com.melvivan.utman.ui.activity.FwSelectActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A firmware version picked from the list (device info, change version, FwSelectActivity) is fetched by OadActivity through the
 * download service from the server stand-in, and kept as a file; the list itself is kept as the
 * version file and FwInfo rows.
 */
@RunWith(RobolectricTestRunner.class)
public class FwSelectDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UtmanServer server;
    private ActivityController<DeviceInfoActivity> info;
    private ActivityController<FwSelectActivity> list;
    private ActivityController<OadActivity> oad;

    @Before
    public void setUp() throws Exception {
        server = UtmanServer.start();
        // The controller connects after the server is up.
        FirmwareTestRig.connectController();
    }

    @After
    public void tearDown() {
        if (oad != null) {
            oad.pause().stop().destroy();
        }
        if (list != null) {
            list.pause().stop().destroy();
        }
        if (info != null) {
            info.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void pickedVersionIsDownloadedAndStored() throws Exception {
        ArrayList<HistoryFwBean> history = openVersionList();
        RecyclerView rows = list.get().findViewById(R.id.fw_list_container);
        assertEquals(history.size(), rows.getAdapter().getItemCount());
        // Position 1 of the list the server returns is 1.0.9.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();   // 1.0.9
        idle(500);
        DialogFragment confirm = (DialogFragment) list.get().getSupportFragmentManager()
                .findFragmentByTag("com.melvivan_fw_select");
        // android.R.id.button1 is the dialog's positive button.
        confirm.getDialog().findViewById(android.R.id.button1).performClick();
        idle(500);
        // the device's own version is recorded as left behind
        assertEquals(1, HjDbManager.get().db().fwDao().getRecord("2.7.0", "0x10").size());

        // OadActivity is built from the intent that FwSelectActivity queued after the confirm.
        oad = Robolectric.buildActivity(OadActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        Intent[] download = new Intent[1];
        // Takes only a start that carries a single history bean, skipping list downloads queued by
        // openVersionList or other tests.
        assertTrue(runUntil(() -> (download[0] = nextStartedService(HjFwDownloadService.class,
                intent -> intent.hasExtra("com.melvivan.fw_history_bean"))) != null, 10_000));
        runService(download[0]);
        // the device runs image A, so image B of 1.0.9 is the one written
        File bin = new File(OadActivity.buildBinPath(app,
                com.melvivan.utman.hjdevice.HjDeviceManager.getInstance().getSelectedHJDevice(), "1.0.9", false));
        File served = new File(UtmanServer.defaultHome(), "files/firmware/0x10/dataImgB_1.0.9.bin");
        // The file grows while downloading, so the test waits for equal lengths before comparing
        // bytes.
        assertTrue(runUntil(() -> bin.length() == served.length(), 10_000));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(bin.toPath()));
    }

    @Test
    public void pickSurvivesRecreateWithTheDialogOpen() throws Exception {
        openVersionList();
        RecyclerView rows = list.get().findViewById(R.id.fw_list_container);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();   // 1.0.9
        idle(500);

        // Destroys and rebuilds the activity while the confirm dialog is open; confirming
        // afterwards must still start OadActivity with 1.0.9.
        list.recreate();
        idle(500);
        DialogFragment confirm = (DialogFragment) list.get().getSupportFragmentManager()
                .findFragmentByTag("com.melvivan_fw_select");
        confirm.getDialog().findViewById(android.R.id.button1).performClick();
        idle(500);

        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(OadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.0.9", ((HistoryFwBean) next.getParcelableExtra("com.melvivan.fw_bean")).getVersion());
    }

    @Test
    public void stoppedDownloadServiceAnswersStatusRequestsUntilItsImagesAreIn() throws Exception {
        StatusReplies replies = new StatusReplies();
        EventBus.getDefault().register(replies);
        // download services of other tests may still be registered and answer too
        int others = replies.ask().size();
        HistoryFwBean bean = NetManager.getInstance().getApiService()
                .getUpgradeHistory(0x10, 1).blockingFirst().getData().get(0);
        bean.setDevIc(0x10);
        HjFwDownloadService.startHistoryDownload(app, bean, false, true);
        ServiceController<HjFwDownloadService> download = Robolectric.buildService(HjFwDownloadService.class,
                nextStartedService(HjFwDownloadService.class)).create().startCommand(0, 1);
        // the images come in on the main looper, which is not run until the service has stopped
        long end = System.currentTimeMillis() + 10_000;
        // Only sleeps and never runs the looper, so images that come in on the main looper stay
        // pending until this service reports status 1.
        while (!replies.statuses.contains(1) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Destroying the service before the looper runs is the case under test: it must still
        // answer a status request.
        download.destroy();
        List<Integer> answers = replies.ask();
        // Exactly one answer more than before, which comes from the stopped service and carries
        // status 1.
        assertEquals(others + 1, answers.size());
        assertTrue(answers.contains(1));

        // Running the looper lets the images come in. Once status 2 is heard, the stopped service
        // stops answering, so the count falls back to the earlier number.
        assertTrue(runUntil(() -> replies.statuses.contains(2), 10_000));
        assertEquals(others, replies.ask().size());
        EventBus.getDefault().unregister(replies);
    }

    public static class StatusReplies {
        /**
         * A CopyOnWriteArrayList, because replies can be added while ask clears or copies the
         * list.
         */
        final List<Integer> statuses = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onStatus(EventMessage message) {
            if ("com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS".equals(message.getAction())) {
                statuses.add(message.getStatus());
            }
        }

        /** The statuses answered to a request, one for each service that hears it. */
        List<Integer> ask() {
            statuses.clear();
            // EventBus delivers on the posting thread by default, so every subscriber's answer is
            // in statuses when post returns.
            EventBus.getDefault().post(new EventMessage("com.melvivan.event.CHECK_FW_DOWNLOAD_STATUS", 0));
            return new ArrayList<>(statuses);
        }
    }

    /** Keeps the device's history as the main screen does, then opens "change firmware version". */
    private ArrayList<HistoryFwBean> openVersionList() throws Exception {
        // as the main screen does: the device's history, tagged with its code, to the download service
        ArrayList<HistoryFwBean> history = NetManager.getInstance().getApiService()
                .getUpgradeHistory(0x10, 1).blockingFirst().getData();
        for (HistoryFwBean bean : history) {
            bean.setDevIc(0x10);
        }
        // Queues the list download with compat false; runService below picks exactly that intent.
        HjFwDownloadService.startHistoryListDownload(app, history, false);
        runService(nextStartedService(HjFwDownloadService.class,
                intent -> intent.hasExtra("com.melvivan.fw_history_bean_array")
                        && !intent.getBooleanExtra("com.melvivan.fw_is_compat", false)));
        // The version file for folder 0x10 under the app's firmware directory.
        File versions = new File(ServerConfig.FIRMWARE_DIR + "/0x10/version");
        // the version file may be left from an earlier test, so the FwInfo rows are waited for too
        assertTrue(runUntil(() -> versions.isFile()
                && HjDbManager.get().db().accessFwInfo().getMd5Checksum(0x10, 0, "1.0.9") != null, 10_000));

        // device info, firmware menu, "change firmware version"
        info = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        // Gives the device info screen a second of looper time before the click.
        idle(1000);
        info.get().findViewById(R.id.dev_fw_version).performClick();
        // The popup's RecyclerView has no child views until it is measured and laid out by hand:
        // 480 wide and at most 800 high.
        RecyclerView menu = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 480, menu.getMeasuredHeight());
        String change = app.getString(R.string.dev_fw_ver_change);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Clicks each menu entry whose text matches the "change version" string.
            if (change.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        // FwSelectActivity is built from the intent the device info screen queued.
        list = Robolectric.buildActivity(FwSelectActivity.class, shadowOf(info.get()).getNextStartedActivity()).setup();
        idle(500);
        return history;
    }

    private static void runService(Intent intent) {
        assertNotNull(intent);
        // create and then startCommand (flags 0, start id 1) run the service's start on the test
        // thread.
        Robolectric.buildService(HjFwDownloadService.class, intent).create().startCommand(0, 1);
    }
}
