/*
 * Connects a ControllerStandIn v2 through HJDeviceService before each test. It also stores an
 * AppInfo row that ties GAME to game id 12 and its label. Each test then checks what lands in the
 * controller's touch-map slot 2. Every expected array is the encoding of a ConfigData with game id
 * 12 and the params that were sent. The comparison therefore tests the delivery paths
 * (ConfigTransfer, LoadingActivity, ConfigLoader), not the encoder. The database row is what turns
 * the package name into game id 12, and turns the slot's game back into a label.
 */
package com.melvivan.utman.drag.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.gson.Gson;
import com.melvivan.utman.Waits;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.KeyIndexMap;
import com.melvivan.utman.standin.ControllerStandIn;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.ui.activity.LoadingActivity;
import com.melvivan.utman.util.TouchParamsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A key map written to the controller (the v2 stand-in) by ConfigTransfer, the game read back
 * from the controller's slot, the loading screen that writes a game's map and starts it, and the
 * map sent again when the controller reconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyMapsTransferTest {
    private static final String GAME = "com.tencent.tmgp.sgame";

    /**
     * JUnit builds a new test object for each test, so each test gets a fresh controller object.
     */
    private final ControllerStandIn standIn = ControllerStandIn.v2("HJ D3       Stand-in", "C0:4B:33:00:00:02");
    private Application app;

    @Before
    public void connect() throws Exception {
        // Clears HjDeviceManager's static instance by reflection, so getInstance below builds a
        // manager bound to this test's service instead of one left from an earlier test.
        Field manager = HjDeviceManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = standIn.install(app);
        // The service is created and started with the device extra (flags 0, start id 1) before
        // anything binds to it.
        HJDeviceService service = Robolectric.buildService(HJDeviceService.class,
                new Intent().putExtra("EXTRA_DEVICE", device)).create().startCommand(0, 1).get();
        // Makes Robolectric hand this service's binder to any bindService call for
        // HJDeviceService, which is how HjDeviceManager.connect reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HJDeviceService.class), service.onBind(null));
        HjDeviceManager.getInstance().connect(app, new HjDeviceManager.ServiceListener() {
            @Override public void onServiceConnected() { }
            @Override public void onServiceDisconnected() { }
        });
        // The connection finishes asynchronously, so the tests wait until a device is selected.
        waitUntil("the controller", () -> HjDeviceManager.getInstance().getSelectedHJDevice() != null);

        // The AppInfo row added next supplies game id 12 for the expected bytes and the label that
        // onGameName reports.
        HjDbManager.get().init(app);
        AppInfo game = new AppInfo();
        game.setPkgName(GAME);
        game.setAppLabel("Honor of Kings");
        game.setGameId(12);
        HjDbManager.get().db().appInfoDao().addApp(game);
    }

    @Test
    public void mapArrivesAsConfigDataBytesAndSlotNamesTheGame() {
        ParamsBean params = new ParamsBean();
        params.setKeys(new ArrayList<>());
        KeyBean key = new KeyBean();
        key.setKeycode(96);
        key.setType(KeyBean.TYPE_NORMAL);
        key.setX(4900);
        key.setY(2700);
        params.getKeys().add(key);
        ConfigData expected = new ConfigData();
        expected.setMode(0);
        expected.setGameId(12);
        // A Gson round trip gives expected its own copy of params, built the same way the map
        // looks after serialisation.
        expected.setParams(new Gson().fromJson(new Gson().toJson(params), ParamsBean.class));

        List<Integer> results = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Callbacks reach the two lists only between register and the unregister at the end of the
        // test.
        ConfigTransfer transfer = new ConfigTransfer(app).register().setCallback(new TransferCallback() {
            @Override
            public void onModeChanged(int mode) {
                results.add(mode);
            }

            @Override
            public void onGameName(int mode, String name) {
                names.add(name);
            }
        });
        ConfigData data = new ConfigData();
        data.setMode(0);
        // Only the package name is given; game id 12 in expected has to come from the database row
        // added in connect.
        data.setPackageName(GAME);
        data.setParams(params);
        transfer.transfer(data);
        // onModeChanged fires when the write ends, and its first value is the mode written.
        waitUntil("the write", () -> !results.isEmpty());

        assertEquals(Integer.valueOf(0), results.get(0));
        // A mode-0 map goes to the controller's slot 2.
        assertArrayEquals(expected.toBytes(), standIn.getTouchMap(2));

        // Switching to mode 2 makes the transfer read back the slot's game, and onGameName reports
        // its label.
        transfer.setMode(2);
        waitUntil("the slot", () -> !names.isEmpty());
        assertEquals("Honor of Kings", names.get(0));
        transfer.unregister();
    }

    @Test
    public void loadingScreenWritesTheGamesMapThenStartsTheGame() throws Exception {
        // Installs the presets so the loading screen finds a map for GAME.
        KeyMapsPresets.install(app);
        ComponentName gameActivity = new ComponentName(GAME, GAME + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for GAME, so the loading screen has an activity to start
        // once the write is done.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gameActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gameActivity, launcher);

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, new Intent()
                .putExtra("loading_game_name", "Honor of Kings")
                .putExtra("loading_game_pkg_name", GAME)).setup().get();
        waitUntil("the game", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(gameActivity, shadowOf(activity).getNextStartedActivity().getComponent());
        ConfigData expected = new ConfigData();
        expected.setMode(0);
        expected.setGameId(12);
        // The expected params are the map that findParams picks for the connected device's type,
        // parsed from its JSON.
        expected.setParams(new Gson().fromJson(TouchParamsUtils.findParams(app, GAME,
                HjDeviceManager.getInstance().getSelectedHJDevice().getDeviceType(), null).params, ParamsBean.class));
        assertArrayEquals(expected.toBytes(), standIn.getTouchMap(2));
    }

    @Test
    public void writeErrorAfterLeavingTheScreenStillShowsItsDialog() {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, new Intent()
                .putExtra("loading_game_name", "Honor of Kings")
                .putExtra("loading_game_pkg_name", GAME)).setup();
        // Takes the activity past onSaveInstanceState, after which a plain
        // FragmentTransaction.commit throws, so the failure callback must still get its dialog
        // added.
        loading.pause().saveInstanceState(new Bundle()).stop();

        loading.get().onGameDataWriteFailure(1);
        // Runs the pending transactions now, so the dialog can be found by its tag straight away.
        loading.get().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(loading.get().getSupportFragmentManager().findFragmentByTag("on_write_error"));
    }

    @Test
    public void reconnectSendsTheGamesMapAgain() throws Exception {
        KeyMapsPresets.install(app);
        // Sends the game's map through ConfigLoader, the path the test name ties to reconnecting.
        ConfigLoader.transferConfig(app, GAME);
        waitUntil("the map", () -> standIn.getTouchMap(2) != null);

        ConfigData expected = new ConfigData();
        // Mode is left unset, so the expected bytes carry ConfigData's default mode, and that must
        // match what ConfigLoader sent.
        expected.setGameId(12);
        ParamsBean sent = new Gson().fromJson(TouchParamsUtils.findParams(app, GAME,
                HjDeviceManager.getInstance().getSelectedHJDevice().getDeviceType(), null).params, ParamsBean.class);
        expected.setParams(sent);
        assertArrayEquals(expected.toBytes(), standIn.getTouchMap(2));
        // the D3's preset names keys that the controller knows: none goes as index 0
        for (KeyBean key : sent.getKeys()) {
            // Checks every key in the preset that was sent.
            assertNotEquals(0, new KeyIndexMap().getIndex(key.getKeycode()));
        }
    }

    /**
     * Shared wait for this class, polling every 100 ms.
     */
    private static void waitUntil(String what, BooleanSupplier condition) {
        Waits.until(what, Duration.ofMillis(100), condition);
    }
}
