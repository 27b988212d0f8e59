/*
 * Drives the map editor activity end to end under Robolectric. setUp wires a fresh controller and
 * HJDeviceService binding, opens the editor for GAME and waits for the preset item "96". Each test
 * then edits through taps, touch events and controller input, and checks what TouchParamsUtils
 * finds saved for GAME. Closing is done with pause().stop(), and a test that needs the map back
 * calls openEditor again, which replaces the editor and container fields. The settle helper
 * advances the main looper after each input, so posted work runs before the next step or
 * assertion.
 */
package com.melvivan.utman.drag;

import com.melvivan.utman.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.melvivan.utman.drag.transfer.KeyMapsPresets;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.widget.macro.MacroView;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.standin.ControllerStandIn;
import com.melvivan.utman.touchservice.entity.CustomActionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.util.TouchParamsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The editor keeping the user's changes through KeysMapManager: closing it saves the changed map
 * under the automatic name, and switching the controller type saves the map and loads the other
 * type's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class KeyMapsEditorSaveTest {
    private static final String GAME = KeyMapsPresets.GAME;

    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * controller with no pressed keys or stick positions left over.
     */
    private final ControllerStandIn standIn = ControllerStandIn.v1("HJ K3 Stand-in", "C0:4B:33:00:00:01");
    private ActivityController<DragViewActivity> editor;
    /**
     * Root view of the editor's content, re-read by openEditor; item lookups go through its
     * getmDragViewItems map, keyed by strings such as "96", "110" and "10001".
     */
    private DragViewContainer container;

    @Before
    public void setUp() throws Exception {
        // The editor singletons and the static HjDeviceManager instance (cleared by reflection)
        // are reset, so no manager or state from an earlier test carries into this one.
        EditorSingletons.reset();
        Field manager = HjDeviceManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        KeyMapsPresets.install(app);
        EditorSingletons.firstSession(app, false);
        // Registers the controller with the app and returns its BluetoothDevice, which the service
        // is then started with as EXTRA_DEVICE.
        BluetoothDevice bt = standIn.install(app);
        HJDeviceService service = Robolectric.buildService(HJDeviceService.class,
                new Intent().putExtra("EXTRA_DEVICE", bt)).create().startCommand(0, 1).get();
        // Any bindService call for HJDeviceService now gets this started service's binder; it is
        // set up before openEditor, so it is in place when the editor opens.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HJDeviceService.class), service.onBind(null));

        openEditor();
        // Item "96" shows that the preset has finished loading, and the save tests expect it in
        // their saved maps alongside their own edits.
        Waits.until("the preset", () -> container.getmDragViewItems().containsKey("96"));
    }

    private void openEditor() {
        // setup() runs create, start and resume on an editor opened for the GAME package named in
        // the extra.
        editor = Robolectric.buildActivity(DragViewActivity.class,
                new Intent("com.melvivan.utman.drag.dragview.activity").putExtra("game_packe_name", GAME)).setup();
        // Ten seconds of virtual main-looper time lets delayed startup work run before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        // Takes the first child of the content frame as the container, so a cast failure here
        // means the layout root is no longer a DragViewContainer.
        container = (DragViewContainer) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The user taps a spot and presses the controller's first key (code 110) to place it. */
    private void placeKey() {
        // The tap goes to the container itself, so (300, 350) is in the container's coordinates.
        tap(300, 350);
        standIn.pressKeys(1);
        standIn.releaseKeys();
        settle();
        assertTrue(container.getmDragViewItems().containsKey("110"));
    }

    @Test
    public void closingTheEditorSavesTheChangedMap() {
        placeKey();
        // Pause then stop is the closing path that starts the auto-save; the activity is not
        // destroyed.
        editor.pause().stop();

        // The save finishes after the close returns, so the file list is polled until it holds
        // exactly one map.
        Waits.until("the auto-save", () -> TouchParamsUtils.loadParams(GAME, true).size() == 1);
        ParamsFileBean saved = TouchParamsUtils.loadParams(GAME, true).get(0);
        // The title must begin with the direct-close name from resources, and is passed as the
        // message so a failure shows the actual title.
        assertTrue(saved.title, saved.title.startsWith(RuntimeEnvironment.getApplication()
                .getString(com.melvivan.utman.R.string.dragv_config_save_data_name_when_direct_close)));
        // The placed key 110 and the preset key 96 are both present, so the save holds the whole
        // map and not only the edit.
        assertTrue(keyCodes(saved).contains(110));
        assertTrue(keyCodes(saved).contains(96));
    }

    @Test
    public void switchingTheControllerTypeSavesTheMapAndLoadsTheOthers() {
        placeKey();
        // Switching to type 3 loads that type's map: the wait expects the keyboard preset's item
        // "124", and the placed "110" must be gone.
        container.switchDeviceType(3);

        Waits.until("the keyboard preset", () -> container.getmDragViewItems().containsKey("124"));
        assertFalse(container.getmDragViewItems().containsKey("110"));
        // The switch saved the map with 110 as one file before the other map was loaded.
        Waits.until("the save", () -> TouchParamsUtils.loadParams(GAME, true).size() == 1);
        assertTrue(keyCodes(TouchParamsUtils.loadParams(GAME, true).get(0)).contains(110));

        // back and forth: a load never reads the file while a save writes it, so both maps stay
        for (int i = 0; i < 3; i++) {
            // Each round trip goes to type 6, where 110 must come back, and then to type 3; three
            // rounds repeat the save-then-load order.
            container.switchDeviceType(6);
            Waits.until("the K3 map", () -> container.getmDragViewItems().containsKey("110"));
            container.switchDeviceType(3);
            Waits.until("the keyboard map", () -> container.getmDragViewItems().containsKey("124"));
        }
        // Exactly two files after the loop means the repeated switches kept one map per type and
        // added no new files.
        assertEquals(2, TouchParamsUtils.loadParams(GAME, true).size());
    }

    @Test
    public void placedStickIsSavedAndComesBackInPlace() {
        tap(300, 350);
        // The stick move after the tap places the stick item "10001"; its screen position is taken
        // before the editor closes.
        standIn.moveSticks(20000, 0, 0, 0);
        settle();
        DragViewItem stick = container.getmDragViewItems().get("10001");
        int[] at = new int[2];
        stick.getLocationOnScreen(at);

        editor.pause().stop();
        Waits.until("the auto-save", () -> TouchParamsUtils.loadParams(GAME, true).size() == 1);
        // A new editor activity must now load the auto-saved map, which includes the stick.
        openEditor();
        Waits.until("the saved stick", () -> container.getmDragViewItems().containsKey("10001"));
        settle();
        int[] back = new int[2];
        container.getmDragViewItems().get("10001").getLocationOnScreen(back);
        // The int positions go through the double overload with a delta, so each coordinate may
        // differ by up to 2 pixels.
        assertEquals(at[0], back[0], 2);
        assertEquals(at[1], back[1], 2);
    }

    @Test
    public void macroRecordedOnAMacroKeyIsSavedWithTheMap() {
        // the preset's key, with no other edit before the recording
        DragViewItem key = container.getmDragViewItems().get("96");
        ((KeyBean) key.getData()).setType(KeyBean.TYPE_MACRO);
        int[] at = new int[2];
        key.getLocationOnScreen(at);
        // Down and up at the key's centre in screen coordinates, dispatched to the key view
        // itself, make up the click.
        touch(key, MotionEvent.ACTION_DOWN, at[0] + key.getWidth() / 2, at[1] + key.getHeight() / 2);
        touch(key, MotionEvent.ACTION_UP, at[0] + key.getWidth() / 2, at[1] + key.getHeight() / 2);
        settle();
        // the key's click opens the recording surface over the editor; its touches are recorded
        View macro = container.getChildAt(container.getChildCount() - 1);
        assertTrue(macro instanceof MacroView);
        // These three touches become three recorded actions; the third, at x 180, is checked after
        // the save.
        touch(macro, MotionEvent.ACTION_DOWN, 100, 200);
        touch(macro, MotionEvent.ACTION_MOVE, 150, 220);
        touch(macro, MotionEvent.ACTION_UP, 180, 240);
        // pressing the macro key itself ends the recording
        standIn.pressKeys(1 << 23); // key 673: code 96
        standIn.releaseKeys();
        settle();
        // indexOfChild giving -1 shows the recording surface was removed from the container when
        // the recording ended.
        assertEquals(-1, container.indexOfChild(macro));

        editor.pause().stop();
        Waits.until("the auto-save", () -> TouchParamsUtils.loadParams(GAME, true).size() == 1);
        KeyBean saved = null;
        // Picks the key with code 96 from the saved file's params JSON; if several match, the last
        // one wins.
        for (KeyBean k : new Gson().fromJson(TouchParamsUtils.loadParams(GAME, true).get(0).params, ParamsBean.class).getKeys()) {
            if (k.getKeycode() == 96) saved = k;
        }
        assertEquals(KeyBean.TYPE_MACRO, saved.getType());
        // The key's macro file path is read back into actions, so the recording was written to its
        // own file and linked from the saved key.
        CustomActionBean actions = CustomActionBean.creat(saved.getMacroFile());
        assertEquals(3, actions.getActions().size());
        assertEquals(180, actions.getActions().get(2).x);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0; the event is recycled after
        // dispatch, since obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static List<Integer> keyCodes(ParamsFileBean file) {
        // Codes follow the file's key order with duplicates kept; the tests only check membership.
        List<Integer> codes = new java.util.ArrayList<>();
        for (KeyBean key : new Gson().fromJson(file.params, ParamsBean.class).getKeys()) {
            codes.add(key.getKeycode());
        }
        return codes;
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0);
        // Both events go straight to the container, not through the window, and settle afterwards
        // lets posted placement work run.
        container.dispatchTouchEvent(down);
        container.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    private static void settle() {
        // Runs main-looper tasks due within one second, then anything queued for now, so both
        // delayed posts and their follow-ups complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
