package com.melvivan.utman.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.InputEventDispatcher;
import com.melvivan.utman.drag.custom.DragGuideView;
import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.container.KeysMapToolBar;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.BaseDeviceService;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.standin.ControllerStandIn;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.util.KeyCodes;
import com.melvivan.utman.util.KeyMapWindowHelper;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The editor screen as the float ball opens it, with the controller stand-in connected through the
 * device service: DragViewActivity binds the service, shows the editor for the selected device and
 * takes its key presses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class KeyMapEditorTest {

    private final ControllerStandIn standIn = ControllerStandIn.v1("HJ K3 Stand-in", "C0:4B:33:00:00:01");
    private DragViewContainer container;
    private ActivityController<DragViewActivity> editor;
    private DragViewActivity activity;
    private HJDeviceService service;

    @Before
    public void setUp() throws Exception {
        EditorSingletons.reset();
        // HjDeviceManager is cleared here, apart from EditorSingletons, so its selected device
        // comes from this test's service rather than an earlier one.
        Field manager = HjDeviceManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // the guide of the editor's first session is its own test's
        EditorSingletons.firstSession(app, false);
        // install returns the BluetoothDevice that the service receives as "EXTRA_DEVICE".
        BluetoothDevice bt = standIn.install(app);
        service = Robolectric.buildService(HJDeviceService.class,
                new Intent().putExtra("EXTRA_DEVICE", bt)).create().startCommand(0, 1).get();
        // Without this registration, the activity's bindService would get no binder. With it,
        // Robolectric hands over the binder from service.onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HJDeviceService.class), service.onBind(null));

        Intent intent = new Intent("com.melvivan.utman.drag.dragview.activity")
                .putExtra("game_packe_name", "com.example.game");
        editor = Robolectric.buildActivity(DragViewActivity.class, intent).setup();
        activity = editor.get();
        // Moves the main-looper clock 10 s ahead, so delayed start-up work has run before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        // The editor's root is expected as child 0 of the content view; the tests hold this
        // container for item lookups.
        container = (DragViewContainer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void settle() {
        // First advances the clock by one second to run delayed messages, then runs whatever those
        // posted with no delay.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, DragViewItem> items() {
        // Tests look items up by string keys: "110" for key code 110, "10006" for the keyboard
        // pad, "10001" for the stick, and "25110"/"26110" for the two taps of a repeat-tap key.
        return container.getmDragViewItems();
    }

    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now, with no meta state.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = event(action, x, y);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatch returns, so nothing may keep using it
        // afterwards.
        e.recycle();
    }

    /** A two-finger event at the given pointer positions. */
    private static void touch2(View v, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        long t = SystemClock.uptimeMillis();
        // Both pointers share one event, with ids 0 and 1. Meta and button state are 0, precision
        // is 1 on both axes, and device, edge flags, source and flags are all 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Presses and releases the stand-in's first key (K3 key code 110). */
    private void pressKey() {
        // Pressing and releasing the key only queues the input; settle lets it reach the editor
        // before any check.
        standIn.pressKeys(1);
        standIn.releaseKeys();
        settle();
    }

    private static int[] centre(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // Centre on screen is the top-left location plus half the size. For example, a view at
        // (250, 300) sized 100 × 100 gives (300, 350).
        return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private KeysMapToolBar toolBar() throws Exception {
        // toolBar is private to DragViewContainer, so it is read by reflection.
        Field f = DragViewContainer.class.getDeclaredField("toolBar");
        f.setAccessible(true);
        return (KeysMapToolBar) f.get(container);
    }

    @Test
    public void pressedKeyIsPlacedWhereTheUserTapped() throws Exception {
        // the editor covers the whole screen: the tapped spot, the shown key and its bean agree
        View screen = activity.getWindow().getDecorView();
        // The tap only marks a spot. The key pressed next is the one placed there.
        touch(screen, MotionEvent.ACTION_DOWN, 300, 350);
        touch(screen, MotionEvent.ACTION_UP, 300, 350);
        settle();

        pressKey();

        DragViewItem item = items().get("110");
        assertTrue(item instanceof DragViewKey);
        int[] c = centre(item);
        // A tolerance of 2 px allows for integer halving of the item's width and height.
        assertEquals(300, c[0], 2);
        assertEquals(350, c[1], 2);
        KeyBean bean = (KeyBean) item.getData();
        assertEquals(110, bean.getKeycode());
        assertEquals(300, bean.getX(), 2);
        assertEquals(350, bean.getY(), 2);
    }

    @Test
    public void keyPressedWithoutTapPlacesNothing() throws Exception {
        pressKey();
        // With no spot tapped first, a key press adds no item.
        assertNull(items().get("110"));
    }

    /** Opens a toolbar button's popup menu and picks one of its entries. */
    private void clickToolbarMenu(int buttonId, int index) throws Exception {
        toolBar().findViewById(buttonId).performClick();
        settle();
        // getLatestPopupWindow gives the popup that the button click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.km_menu_listv);
        // The list is measured and laid out by hand at 400 × 800, so the RecyclerView creates its
        // child views; otherwise getChildAt(index) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        list.getChildAt(index).performClick();
        settle();
    }

    @Test
    public void directionPadIsAddedAtTheCentre() throws Exception {
        clickToolbarMenu(R.id.add_special_key, 0);

        // a K3 is in the keyboard group: its pad is the keyboard one (10006, custom keys, type 3)
        DragViewItem dor = items().get("10006");
        assertTrue(dor instanceof DragViewDor);
        assertEquals(3, ((DirectionBean) dor.getData()).getType());
        // at the middle of the screen, in the editor's coordinates
        DisplayMetrics dm = container.getResources().getDisplayMetrics();
        // With w800dp-h480dp at mdpi (1 px per dp), the expected centre is (400, 240).
        assertEquals(dm.widthPixels / 2, dor.getLeft() + dor.getWidth() / 2, 2);
        assertEquals(dm.heightPixels / 2, dor.getTop() + dor.getHeight() / 2, 2);
        // the bean keeps the pad's centre, as a drag and the loader take it
        assertEquals(dm.widthPixels / 2, ((DirectionBean) dor.getData()).getCenterX(), 2);
        assertEquals(dm.heightPixels / 2, ((DirectionBean) dor.getData()).getCenterY(), 2);
    }

    private DragViewItem placeKey(int x, int y) {
        touch(container, MotionEvent.ACTION_DOWN, x, y);
        touch(container, MotionEvent.ACTION_UP, x, y);
        settle();
        pressKey();
        return items().get("110");
    }

    @Test
    public void itemIsDraggedResizedAndDeleted() throws Exception {
        // a direction pad can be resized; drag and delete work on every item
        directionPadIsAddedAtTheCentre();
        DragViewItem dor = items().get("10006");
        int[] c = centre(dor);

        // The drag moves the pad 100 px left and 40 px down, and its centre is expected to follow
        // by the same amounts.
        touch(dor, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(dor, MotionEvent.ACTION_MOVE, c[0] - 100, c[1] + 40);
        touch(dor, MotionEvent.ACTION_UP, c[0] - 100, c[1] + 40);
        settle();
        int[] moved = centre(dor);
        assertEquals(c[0] - 100, moved[0], 2);
        assertEquals(c[1] + 40, moved[1], 2);
        // The bean's centre is expected to follow the drag, not just the view.
        assertEquals(moved[0], ((DirectionBean) dor.getData()).getCenterX(), 2);

        int width = dor.getWidth();
        touch(dor, MotionEvent.ACTION_DOWN, moved[0] - 20, moved[1]);
        // The pointer index 1 is shifted into the action, so this is the second finger coming
        // down, 40 px from the first.
        touch2(dor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                moved[0] - 20, moved[1], moved[0] + 20, moved[1]);
        // The fingers spread from 40 px to 60 px apart, a factor of 1.5. For example, a 200 px pad
        // should become 300 px wide, with a radius of 150.
        touch2(dor, MotionEvent.ACTION_MOVE, moved[0] - 30, moved[1], moved[0] + 30, moved[1]);
        settle();
        touch2(dor, MotionEvent.ACTION_MOVE, moved[0] - 30, moved[1], moved[0] + 30, moved[1]);
        touch(dor, MotionEvent.ACTION_UP, moved[0] - 30, moved[1]);
        settle();
        assertEquals(width * 3 / 2, dor.getWidth(), 2);
        // The bean's radius is expected to be half the new width.
        assertEquals(dor.getWidth() / 2, ((DirectionBean) dor.getData()).getR(), 2);

        DragViewItem key = placeKey(100, 400);
        // getRecycler is the toolbar's bin. Dropping an item's centre on it removes the item.
        View bin = toolBar().getRecycler();
        int[] k = centre(key);
        int[] b = centre(bin);
        touch(key, MotionEvent.ACTION_DOWN, k[0], k[1]);
        touch(key, MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(key, MotionEvent.ACTION_UP, b[0], b[1]);
        settle();
        assertNull(items().get("110"));
        // -1 means the item's view was taken out of the container, not only out of the map.
        assertEquals(-1, container.indexOfChild(key));
    }

    @Test
    public void directionPanelTakesTheNextPressedKey() throws Exception {
        directionPadIsAddedAtTheCentre();
        DragViewItem dor = items().get("10006");
        int[] c = centre(dor);
        touch(dor, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(dor, MotionEvent.ACTION_UP, c[0], c[1]);
        settle();
        // A click without movement on the pad opens its direction panel, found by
        // custom_keys_denoter.
        assertNotNull(container.findViewById(R.id.custom_keys_denoter));

        // the panel edits "up" first: the pressed key replaces the pad's up key (94)
        DirectionBean bean = (DirectionBean) dor.getData();
        assertEquals(94, bean.getUp());
        pressKey();
        assertEquals(110, bean.getUp());
        // Only "up" changes; "down" keeps 108.
        assertEquals(108, bean.getDown());
        // the key went to the panel, not to a new item
        assertNull(items().get("110"));
    }

    @Test
    public void skillTipsSettingNeedsOverlayPermission() throws Exception {
        // more menu: write to controller, save as, reset, settings
        clickToolbarMenu(R.id.more_function, 3);
        SwitchButton toggle = container.findViewById(R.id.drag_setting_mouse_toggle);
        assertFalse(toggle.isChecked());

        toggle.toggle();
        settle();
        // no permission yet: the in-view dialog offers the system screen, the flag is not stored
        assertEquals(false, KeyMapWindowHelper.getInstance().get("show_skill", false));
        View open = container.getRootView().findViewById(R.id.sc_dialog_positive);
        // The positive button is expected to start the system overlay-permission screen. The
        // negative button then closes the dialog and turns the toggle back off.
        open.performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        container.getRootView().findViewById(R.id.sc_dialog_negative).performClick();
        settle();
        assertFalse(toggle.isChecked());
        assertNull(container.getRootView().findViewById(R.id.sc_dialog_positive));

        // Once Robolectric reports the overlay permission as granted, the toggle is expected to
        // stay on and store the flag.
        ShadowSettings.setCanDrawOverlays(true);
        toggle.toggle();
        settle();
        assertTrue(toggle.isChecked());
        assertEquals(true, KeyMapWindowHelper.getInstance().get("show_skill", false));
    }

    @Test
    public void firstSessionGuideIsSteppedToItsEnd() throws Exception {
        // The guide is switched on after setUp turned it off. showAllOperations is then called
        // again so that this session shows the guide.
        EditorSingletons.firstSession(container.getContext(), true);
        container.showAllOperations(toolBar().getDevType());
        settle();
        String[] steps = container.getResources().getStringArray(R.array.drag_guide_steps);
        DragGuideView guide = null;
        // Finds the guide among the container's children; if there are several, the last one wins.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof DragGuideView) guide = (DragGuideView) container.getChildAt(i);
        }
        TextView text = (TextView) guide.getChildAt(0);
        assertEquals(steps[0], text.getText().toString());
        // The flag is expected to be cleared as soon as the guide is shown, so a later session
        // starts without the guide.
        assertEquals(false, KeyMapWindowHelper.getInstance().get("key_show_drag_guide", true));

        // Each user step moves the guide on by one text: a tap gives step 1, a key press step 2
        // and a drag step 3.
        touch(container, MotionEvent.ACTION_DOWN, 300, 350);
        touch(container, MotionEvent.ACTION_UP, 300, 350);
        settle();
        assertEquals(steps[1], text.getText().toString());
        pressKey();
        assertEquals(steps[2], text.getText().toString());
        DragViewItem key = items().get("110");
        touch(key, MotionEvent.ACTION_DOWN, 300, 350);
        touch(key, MotionEvent.ACTION_MOVE, 400, 380);
        touch(key, MotionEvent.ACTION_UP, 400, 380);
        settle();
        assertEquals(steps[3], text.getText().toString());
        // into the bin: the guide ends and goes
        int[] k = centre(key);
        int[] b = centre(toolBar().getRecycler());
        touch(key, MotionEvent.ACTION_DOWN, k[0], k[1]);
        touch(key, MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(key, MotionEvent.ACTION_UP, b[0], b[1]);
        settle();
        assertNull(items().get("110"));
        assertNull(guide.getParent());

        // with the guide gone, a key's panel opens again
        keyPanelOpensForTheClickedKey();
    }

    @Test
    public void keyListShowsThePlacedKeys() throws Exception {
        placeKey(300, 300);
        // A click on the bin, rather than a drop onto it, opens the list of placed keys.
        toolBar().getRecycler().performClick();
        settle();
        RecyclerView list = container.findViewById(R.id.drag_view_simple_container_list);
        assertTrue(list.isShown());
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        // One row is expected for each item in the map.
        assertEquals(items().size(), list.getAdapter().getItemCount());
        boolean listed = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.drag_view_simple_container_item_key);
            // The rows are searched for the label of key code 110; its row can be at any position.
            listed |= KeyCodes.keyCodeToLabel(110).equals(name.getText().toString());
        }
        assertTrue(listed);
    }

    @Test
    public void stickPanelSetsTheStickToFps() throws Exception {
        touch(container, MotionEvent.ACTION_DOWN, 300, 300);
        touch(container, MotionEvent.ACTION_UP, 300, 300);
        settle();
        // After a tapped spot, moving the stick places a stick item, looked up as "10001".
        standIn.moveSticks(20000, 0, 0, 0);
        settle();
        DragViewItem stick = items().get("10001");
        int[] s = centre(stick);
        touch(stick, MotionEvent.ACTION_DOWN, s[0], s[1]);
        touch(stick, MotionEvent.ACTION_UP, s[0], s[1]);
        settle();
        // the stick panel has its speed bar and none of the keys' switches
        assertNotNull(container.findViewById(R.id.drag_config_container_center_below_seekbar));
        assertNull(container.findViewById(R.id.drag_config_go_with_mouse_toggle));

        // pick FPS in the list, then switch its mode on
        RecyclerView list = container.findViewById(R.id.drag_config_rcv_items);
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        // Adapter position 1 is the FPS entry. Picking it sets the motion type to 1, and the mode
        // switch then sets it to 2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals(1, ((MotionBean) stick.getData()).getType());
        container.findViewById(R.id.drag_config_mode_switch).performClick();
        assertEquals(2, ((MotionBean) stick.getData()).getType());
    }

    @Test
    public void closedEditorNoLongerListensToTheController() throws Exception {
        // as on a phone, unbinding does not call onServiceDisconnected
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // The listeners are taken before the editor stops, so the check below compares the very
        // same objects.
        Object states = activity.deviceListener;
        Object actions = InputEventDispatcher.getInstance().listener;
        assertTrue(registered("connectionCallbacks", states));
        assertTrue(registered("keyCallbacks", actions));

        // Pausing and stopping is expected to unregister both callbacks from the service by
        // itself.
        editor.pause().stop();
        settle();
        assertFalse(registered("connectionCallbacks", states));
        assertFalse(registered("keyCallbacks", actions));
    }

    /** Taps an item where it stands, which opens its panel. */
    private static void click(DragViewItem item) {
        int[] c = centre(item);
        touch(item, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(item, MotionEvent.ACTION_UP, c[0], c[1]);
        settle();
    }

    /**
     * Reads one of BaseDeviceService's private RemoteCallbackLists by field name and looks for the
     * callback by identity, not by equals.
     */
    private boolean registered(String list, Object callback) throws Exception {
        Field f = BaseDeviceService.class.getDeclaredField(list);
        f.setAccessible(true);
        RemoteCallbackList<?> callbacks = (RemoteCallbackList<?>) f.get(service);
        for (int i = 0; i < callbacks.getRegisteredCallbackCount(); i++) {
            if (callbacks.getRegisteredCallbackItem(i) == callback) return true;
        }
        return false;
    }

    @Test
    public void placingARepeatTapKeyAgainReplacesBothOfItsTaps() throws Exception {
        DragViewItem key = placeKey(300, 300);
        click(key);
        // in its panel the key becomes a repeat-tap key, whose second tap is further right
        KeyBean bean = (KeyBean) key.getData();
        // The bean is changed directly, as the panel would change it. The back button applies the
        // change and splits the item into "25110" and "26110".
        bean.setType(KeyBean.TYPE_DOUBLE_AUTO_CLICK);
        bean.setEndX(500);
        bean.setEndY(300);
        container.findViewById(R.id.drag_config_back).performClick();
        settle();
        assertNotNull(items().get("25110"));
        assertNotNull(items().get("26110"));

        // Placing key 110 again is expected to remove both taps of the repeat-tap key.
        assertNotNull(placeKey(200, 200));
        assertNull(items().get("25110"));
        assertNull(items().get("26110"));
    }

    @Test
    public void keyPanelOpensForTheClickedKey() throws Exception {
        DragViewItem key = placeKey(300, 300);
        click(key);

        // the normal-key panel, bound to the clicked item, names its key
        TextView label = container.findViewById(R.id.drag_config_container_center_stv);
        assertEquals(KeyCodes.keyCodeToLabel(110), label.getText().toString());
        assertNotNull(container.findViewById(R.id.drag_config_go_with_mouse_toggle));
    }

    @Test
    public void combinationKeyPanelShowsTheKeySettings() throws Exception {
        DragViewItem key = placeKey(300, 300);
        // the key combined with unite key 9, as a loaded map gives it
        ((KeyBean) key.getData()).setShiftkey(9);
        ((DragViewKey) key).onSettingChanged(false);
        click(key);
        assertNotNull(container.findViewById(R.id.drag_config_container_center_stv));
        assertNotNull(container.findViewById(R.id.drag_config_go_with_mouse_toggle));
    }

    @Test
    public void uniteKeyReleasesTheHeldKeyForEveryListener() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        InputEventDispatcher dispatcher = InputEventDispatcher.getInstance();
        // addListener returns the dispatcher, so the two listeners can be added in one chain.
        dispatcher.addListener(keyRecorder(first)).addListener(keyRecorder(second));
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        // The dispatcher's own device listener is called directly, as the service would call it.
        // Key 110 goes down, then unite key 9 goes down.
        dispatcher.listener.onKey(device, new KeyEventArgs(110, 1));
        dispatcher.listener.onKey(device, new KeyEventArgs(9, 1));   // a unite key
        settle();
        // Each listener is expected to see 110 down and then 110 up (action 0), and no event for
        // key 9 itself.
        assertEquals(Arrays.asList("110/1", "110/0"), first);
        assertEquals(Arrays.asList("110/1", "110/0"), second);
    }

    /** A dispatcher listener noting each key event as "code/action". */
    private static InputEventDispatcher.DeviceEventListener keyRecorder(List<String> keys) {
        return new InputEventDispatcher.DeviceEventListener() {
            // Only key events are recorded, as "code/action"; the other callbacks ignore their
            // input.
            @Override public void onKeyEvent(int keyCode, int action, int deviceType) { keys.add(keyCode + "/" + action); }
            @Override public void onMouseEvent(int btns, int x, int y, int deviceType) { }
            @Override public void onAxisEvent(int axis, int value, int deviceType) { }
            @Override public void onDeviceTypeChanged(int deviceType) { }
            @Override public void onSelectStart() { }
        };
    }
}
