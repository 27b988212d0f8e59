/*
 * Runs the key-map flows that reach a UtmanServer, which is started before each test and stopped
 * after it. A saved map for a signed-in user must turn up as a file under the server's store. A
 * newer preset version must replace the installed one. A map uploaded from the save screen must
 * appear in the server's listing for the game. setUp resets the editor singletons and reinstalls
 * the shipped presets every time, so each test starts from preset version 1 in a fresh touchdata
 * folder. Results that arrive on other threads are polled with Waits.until.
 */
package com.melvivan.utman.drag;

import com.melvivan.utman.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.melvivan.base.utils.ServerConfig;
import com.melvivan.server.UtmanServer;
import com.melvivan.utman.R;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.drag.transfer.KeyMapsPresets;
import com.melvivan.utman.manager.KeyMapUpdater;
import com.melvivan.utman.drag.rules.FloatBall;
import com.melvivan.utman.drag.views.container.DragViewSaveContainer;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.util.DataFileUtils;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.util.TouchParamsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Key maps and the server replacement: a saved map is backed up through the OSS token and the OSS
 * SDK, a map is shared from the save screen, and newer preset touch data is fetched by
 * KeyMapUpdater.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyMapsServerTest {
    /**
     * The package name serves as the map name, the touchdata folder name and the path segment the
     * server lists maps under.
     */
    private static final String GAME = "com.tencent.tmgp.sgame";

    private Context context;
    private UtmanServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first, so DragViewManager and the managers built later start after the reset.
        EditorSingletons.reset();
        context = RuntimeEnvironment.getApplication();
        DragViewManager.getInstance();
        server = UtmanServer.start();
        NetManager.getInstance().init(context);
        // Wipes the touchdata folder and copies the shipped presets back, so the version check in
        // newerTouchDataIsFetched reads 1 whatever an earlier test wrote.
        KeyMapsPresets.install(context);
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so this one must be stopped here.
        server.stop();
    }

    @Test
    public void savedMapIsBackedUpForSignedInUser() throws Exception {
        // Stores a sign-in id so the save below counts as a signed-in user's.
        PreferenceHelper.getInstance(context).put("user_sign_in_id", "10001");
        // One-element array, so the lambda can record the manager that the ready listener hands
        // back.
        KeysMapManager[] ready = new KeysMapManager[1];
        KeysMapManager manager = new KeysMapManager(context, false);
        // The listener fires once the map for GAME has loaded, and the test saves only after that.
        manager.setReadyListener(m -> ready[0] = m).loadParams(GAME, null, 2);
        Waits.until("the map", () -> ready[0] != null);

        ParamsBean map = new ParamsBean();
        map.setKeys(new ArrayList<>());
        KeyBean key = new KeyBean();
        key.setKeycode(96);
        key.setX(1000);
        map.getKeys().add(key);
        assertTrue(manager.saveParams(map, "Backed up", null, 2));

        // The upload happens off the test thread, so this polls the server's store until exactly
        // one custom.d exists.
        Waits.until("the backup", () -> backups().size() == 1);
        File backup = backups().get(0);
        assertTrue(backup.getPath().endsWith(GAME + File.separator + "custom.d"));
        File local = new File(TouchParamsUtils.getParamsFilePath(GAME, true, false));
        // The backup must match the local custom map file byte for byte; TouchParamsUtils builds
        // that file's path with the flags true and false.
        assertEquals(new String(Files.readAllBytes(local.toPath())), new String(Files.readAllBytes(backup.toPath())));
    }

    @Test
    public void newerTouchDataIsFetched() {
        // The shipped preset is version 1; the server holds version 2.
        assertEquals("1", DataFileUtils.readLines(TouchParamsUtils.getTouchDataDir() + "/" + GAME + "/default.v").get(0));
        KeyMapUpdater updater = new KeyMapUpdater();
        // The version file is read straight after this call with no wait, so the update has
        // finished by the time the call returns.
        updater.updateKeyMap(GAME);

        assertEquals("2", DataFileUtils.readLines(TouchParamsUtils.getTouchDataDir() + "/" + GAME + "/default.v").get(0));
    }

    @Test
    public void mapIsSharedFromTheSaveScreen() throws Exception {
        FloatBall.getInstance(context).setCurrentMapName(GAME);
        ParamsBean map = new ParamsBean();
        map.setDescribe("shared");
        // Mode 2 passed here shows up as the "/2/" segment of the listing line checked below.
        DragViewSaveContainer saveScreen = new DragViewSaveContainer(context, new KeysMapManager(context, false), map, 2);
        ((EditText) saveScreen.findViewById(R.id.feedback_contact_edit)).setText("Shared map");
        // The name typed into the contact field before this click becomes the map's name in the
        // listing.
        saveScreen.findViewById(R.id.upload_mapping).performClick();

        // Shared maps are listed for the game and the screen's shape.
        String url = ServerConfig.toLocal("http://203.0.113.10:9080/touch/downloads/" + GAME + "/"
                + TouchParamsUtils.getScreenRatio(context) + "/a.d");
        // A matching line joins the mode (2), the typed name and the map's describe JSON with
        // slashes, as in "/2/Shared map/{"describe":"shared"}".
        Waits.until("the shared map", () -> fetch(url).contains("/2/Shared map/{\"describe\":\"shared\"}"));
    }

    /**
     * Any failure gives an empty string, so the poll in Waits.until keeps retrying instead of
     * throwing.
     */
    private static String fetch(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            return "";
        }
    }

    private List<File> backups() {
        // Walks every file under the server store's oss folder. A folder that does not exist yet
        // makes the walk throw, which gives an empty list and keeps the wait polling.
        try (Stream<java.nio.file.Path> files = Files.walk(new File(server.getStore(), "oss").toPath())) {
            return files.map(java.nio.file.Path::toFile).filter(f -> f.isFile() && f.getName().equals("custom.d"))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
