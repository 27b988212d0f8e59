/*
 * Tests KeysMapManager's save and load for one game without the editor activity; only the load and
 * save screens are shown, each hosted in a plain Activity. Each test saves through a manager, then
 * waits on TouchParamsUtils (the last-used title or the file count) until the save lands. It then
 * reads the result back through a fresh manager from load(), which waits for that manager's ready
 * listener. setUp resets the editor singletons and installs the shipped presets first, so every
 * load starts from the same preset files. The key helper builds normal gamepad keys with a given
 * code and position.
 */
package com.melvivan.utman.drag;

import com.melvivan.utman.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.transfer.KeyMapsPresets;
import com.melvivan.utman.drag.rules.ActionHistory;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.container.DragViewLoadContainer;
import com.melvivan.utman.drag.views.container.DragViewSaveContainer;
import com.melvivan.utman.drag.widget.macro.MacroView;
import com.melvivan.utman.touchservice.entity.CustomActionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.util.TouchParamsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Key maps kept per game by KeysMapManager: saved, loaded back, reset to the shipped preset, picked
 * in the load screen, deleted in the save screen, and a macro key's recording kept with its map.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyMapsSaveLoadTest {
    /**
     * Package name the maps are stored under; both preset and saved files are looked up by it.
     */
    private static final String GAME = "com.tencent.tmgp.sgame";
    /**
     * Device type passed to every save and load and set on each key the helper builds; the maps
     * loaded for it have the preset titled "Gamepad".
     */
    private static final int GAMEPAD = 2;

    private Context context;

    @Before
    public void setUp() throws Exception {
        EditorSingletons.reset();
        context = RuntimeEnvironment.getApplication();
        // The editor is up when maps are loaded: its manager lives on the main thread.
        DragViewManager.getInstance();
        KeyMapsPresets.install(context);
    }

    @Test
    public void mapSavedForGameLoadsBackWithSameItems() {
        KeysMapManager manager = load();
        ParamsBean map = new ParamsBean();
        map.setKeys(new ArrayList<>());
        map.getKeys().add(key(96, 1200, 800));
        map.getKeys().add(key(97, 3000, 2500));
        // saveParams must return true, but the file may be written later, so the test waits until
        // the last-used title reads "Mine".
        assertTrue(manager.saveParams(map, "Mine", "two keys", GAMEPAD));
        Waits.until("the save", () -> "Mine".equals(TouchParamsUtils.loadLastUsed(GAME)));

        // A new manager carries no state from the first one, so what it returns was read back from
        // the saved files.
        KeysMapManager reloaded = load();
        assertEquals("Mine", reloaded.getCurrentParams().title);
        ParamsBean back = reloaded.getParamsBean();
        assertEquals("two keys", back.getDescribe());
        assertEquals(2, back.getKeys().size());
        // Keys come back in saved order: index 0 holds 96 at x 1200 and index 1 holds 97 at y
        // 2500.
        assertEquals(96, back.getKeys().get(0).getKeycode());
        assertEquals(1200, back.getKeys().get(0).getX());
        assertEquals(2500, back.getKeys().get(1).getY());
    }

    @Test
    public void resetGivesThePreset() {
        KeysMapManager manager = load();
        ParamsBean map = new ParamsBean();
        map.setKeys(new ArrayList<>());
        map.getKeys().add(key(30, 100, 100));
        manager.saveParams(map, "Mine", null, GAMEPAD);
        Waits.until("the save", () -> "Mine".equals(TouchParamsUtils.loadLastUsed(GAME)));
        // Before the reset, a fresh load picks the saved map because it is the last used.
        assertEquals("Mine", load().getCurrentParams().title);

        // The editor's reset: forget the last-used map, then load again.
        assertTrue(manager.deleteParams(""));
        assertNull(TouchParamsUtils.loadLastUsed(GAME));
        // With no last-used map, the load falls back to the preset: the first file
        // loadParamsForRatio gives for GAME, titled "Gamepad", with identical params and 4 keys.
        KeysMapManager reset = load();

        ParamsFileBean preset = TouchParamsUtils.loadParamsForRatio(context, GAME).get(0);
        assertEquals("Gamepad", reset.getCurrentParams().title);
        assertEquals(preset.params, reset.getCurrentParams().params);
        assertEquals(4, reset.getParamsBean().getKeys().size());
        // The user's map is still there to load.
        assertEquals("Mine", TouchParamsUtils.loadParams(GAME, true).get(0).title);
    }

    @Test
    public void mapPickedInTheLoadScreenBecomesTheCurrentOne() {
        KeysMapManager manager = load();
        ParamsBean map = new ParamsBean();
        map.setKeys(new ArrayList<>());
        map.getKeys().add(key(96, 1200, 800));
        manager.saveParams(map, "Mine", null, GAMEPAD);
        Waits.until("the save", () -> "Mine".equals(TouchParamsUtils.loadLastUsed(GAME)));
        // Forgetting the last-used map first makes the editor start on "Gamepad", so the pick
        // below visibly changes the current map.
        manager.deleteParams("");
        KeysMapManager editor = load();
        assertEquals("Gamepad", editor.getCurrentParams().title);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is built around the same manager, so loading a row changes that manager's
        // current map.
        DragViewLoadContainer screen = new DragViewLoadContainer(activity, editor, GAMEPAD);
        screen.setStepRecorder(new ActionHistory());
        String[] loaded = new String[1];
        // A one-slot array holds the loaded title because the lambda can capture only effectively
        // final locals.
        screen.setOnDataChangedListenr((params, title) -> loaded[0] = title);
        activity.setContentView(screen);
        screen.setDevice(GAMEPAD);
        screen.setVisibility(View.VISIBLE);
        // Idling lets the RecyclerView bind and lay out its rows; without it,
        // findViewHolderForAdapterPosition has no holder for position 3.
        shadowOf(Looper.getMainLooper()).idle();

        // Rows: the blank map, the gamepad preset, a separator, then the user's maps.
        RecyclerView list = screen.findViewById(R.id.config_file_list_view);
        // Position 3 is the first user map in that row order: clicking it selects the row, and the
        // load button applies the selection.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        screen.findViewById(R.id.load_data_btn).performClick();
        assertEquals("Mine", loaded[0]);
        assertEquals("Mine", editor.getCurrentParams().title);
        // The current map's keys now come from the saved file, whose only key is 96.
        assertEquals(96, editor.getParamsBean().getKeys().get(0).getKeycode());
    }

    @Test
    public void mapDeletedInTheSaveScreenIsGone() {
        KeysMapManager editor = load();
        ParamsBean map = new ParamsBean();
        map.setKeys(new ArrayList<>());
        map.getKeys().add(key(96, 1200, 800));
        editor.saveParams(map, "Mine", null, GAMEPAD);
        Waits.until("the save", () -> TouchParamsUtils.loadParams(GAME, true).size() == 1);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The save screen gets the manager and the current map; its list shows the saved maps, and
        // position 0 is the user's "Mine".
        DragViewSaveContainer screen = new DragViewSaveContainer(activity, editor, map, GAMEPAD);
        String[] deleted = new String[1];
        screen.setOnDataDelListener(title -> deleted[0] = title);
        activity.setContentView(screen);
        screen.setDevice(GAMEPAD);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = screen.findViewById(R.id.config_load_list_view);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Clicking the row selects it, then the row's remove icon deletes it; the listener reports
        // the deleted title once that finishes.
        row.performClick();
        row.findViewById(R.id.drag_load_iv_remove).performClick();
        Waits.until("the delete", () -> deleted[0] != null);
        assertEquals("Mine", deleted[0]);
        // No saved file is left for GAME after the delete.
        assertTrue(TouchParamsUtils.loadParams(GAME, true).isEmpty());
    }

    @Test
    public void recordedMacroIsKeptWithTheMap() {
        // The MacroView has no window; calling onTouchEvent directly at times t, t+50 and t+90
        // records a down, a move and an up as three actions.
        MacroView macroView = new MacroView(context);
        long t = SystemClock.uptimeMillis();
        macroView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        macroView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 220, 0));
        macroView.onTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 180, 240, 0));

        KeyBean macroKey = key(31, 2000, 1000);
        macroKey.setType(KeyBean.TYPE_MACRO);
        // The path reaches the key only through this listener, so the wait below polls for a
        // non-empty macroFile after save returns true.
        macroView.getMacroHelper().setOnSaveListener((keyCode, path) -> macroKey.setMacroFile(path));
        // The macro file sits in a folder named after GAME under the touch data directory, with
        // key code 31 in its name.
        String file = new File(TouchParamsUtils.getTouchDataDir(), GAME + "/macro_31.m").getPath();
        assertTrue(macroView.getMacroHelper().save(31, file));
        Waits.until("the macro save", () -> macroKey.getMacroFile().length() > 0);

        KeysMapManager manager = load();
        ParamsBean map = new ParamsBean();
        map.setKeys(new ArrayList<>());
        map.getKeys().add(macroKey);
        manager.saveParams(map, "Macro", null, GAMEPAD);
        Waits.until("the save", () -> "Macro".equals(TouchParamsUtils.loadLastUsed(GAME)));

        // The reloaded key's macro file is parsed again, so the check covers both the map's link
        // to the file and the file's contents.
        KeyBean back = load().getParamsBean().getKeys().get(0);
        assertEquals(KeyBean.TYPE_MACRO, back.getType());
        CustomActionBean actions = CustomActionBean.creat(back.getMacroFile());
        assertEquals(3, actions.getActions().size());
        assertEquals(MotionEvent.ACTION_DOWN, actions.getActions().get(0).action);
        assertEquals(180, actions.getActions().get(2).x);
        // The last action, from the up event, carries endflag 1.
        assertEquals(1, actions.getActions().get(2).endflag);
    }

    @Test
    public void wheelItemIsKeptWithTheMap() {
        KeysMapManager manager = load();
        DragViewWheel wheelUp = new DragViewWheel(context);
        // onBoundsChanged gives the wheel item code 10007, the gamepad type and the position (900,
        // 400) without any layout pass.
        wheelUp.onBoundsChanged(10007, GAMEPAD, 900, 400);
        Map<String, DragViewItem> views = new HashMap<>();
        views.put("10007", wheelUp);
        // The params are built from the view map rather than by hand, so the wheel's conversion
        // into a ParamsBean is covered as well as the save.
        assertTrue(manager.saveParams(manager.buildParamsFromViews(views, 0), "Wheel", null, GAMEPAD));
        Waits.until("the save", () -> "Wheel".equals(TouchParamsUtils.loadLastUsed(GAME)));

        // The wheel comes back as a MouseWheelBean whose up position is the (900, 400) given
        // above.
        MouseWheelBean back = load().getParamsBean().getWheel();
        assertNotNull(back);
        assertEquals(900, back.getUpx());
        assertEquals(400, back.getUpy());
    }

    private KeysMapManager load() {
        // A one-slot array lets the ready callback hand out the manager from inside the lambda.
        final KeysMapManager[] ready = new KeysMapManager[1];
        KeysMapManager manager = new KeysMapManager(context, false);
        // The listener is set before loadParams in the same chain, so a ready callback that fires
        // early is not missed.
        manager.setReadyListener(m -> ready[0] = m).loadParams(GAME, null, GAMEPAD);
        Waits.until("the map", () -> ready[0] != null);
        // Returns the manager built here, once its ready callback has fired.
        return manager;
    }

    private static KeyBean key(int code, int x, int y) {
        // Every key starts as TYPE_NORMAL on the gamepad type; the macro test changes the type
        // afterwards.
        KeyBean key = new KeyBean();
        key.setKeycode(code);
        key.setType(KeyBean.TYPE_NORMAL);
        key.setX(x);
        key.setY(y);
        key.setDevType(GAMEPAD);
        return key;
    }
}
