/*
 * Implements a fixed-position, rotatable toolbar for the key-mapping screen. It forwards button
 * clicks and popup-menu choices to a single ToolBarListener, and every callback is skipped while
 * no listener is set. Calling setDevType with a new type rebuilds the special-key menu and the
 * "more" menu and swaps the device icon, so in this class both menus are filled only by that call.
 * The device icon also serves as a delete indicator through setDeleteIconShown.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.SystemInfo;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.adapter.SimpleTextRvAdapter.Item;
import com.melvivan.utman.drag.adapter.InputEventDispatcher;
import com.melvivan.utman.drag.views.base.DragView;
import com.melvivan.utman.drag.widget.HjMenuBtn;
import com.melvivan.utman.drag.widget.HjMenuBtnBase;
import com.melvivan.utman.drag.widget.HjTextMenuBtn;
import com.melvivan.utman.util.ToastUtils;

import java.util.ArrayList;

public class KeysMapToolBar extends DragView implements HjMenuBtnBase.OnSelfClickListener {
    private static final String         TAG = "KeysMapToolBar";

    /**
     * Display names filled from the supported_dev_list string array when the views are built.
     */
    private ArrayList<Item>             specialKeyItems;
    /**
     * Runs parallel to the special-key popup: the item at index i sends specialKeyCodes.get(i),
     * and initSpecialKeys rebuilds both together.
     */
    private ArrayList<Integer>          specialKeyCodes;
    private ImageView                   devDenoter;
    private HjMenuBtn                   addSpecialKeyBtn;
    private HjMenuBtn                   moreFunctionBtn;
    private HjMenuBtn                   exitBtn;
    private HjTextMenuBtn               selectDataBtn;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int                         pattern;

    /**
     * Tracks whether devDenoter shows the delete icon, so setDeleteIconShown can skip updates that
     * change nothing.
     */
    private boolean                     deleteIconShown;

    /**
     * May be null; every call site checks it before calling.
     */
    private ToolBarListener             btnClickListener;
    private String dataName;

    private Handler handler;

    /**
     * Chains to the protected constructor first, so the views are built before dataName is
     * assigned; initViews does not read dataName.
     */
    public KeysMapToolBar(Context context, String dataName) {
        this(context, null, 0);
        this.dataName = dataName;
    }

    /**
     * initViews runs right after super and looks up children by id, so the layout from createView
     * must contain those ids with matching view types. The no-argument Handler binds to the looper
     * of the thread running the constructor.
     */
    protected KeysMapToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
        setNeedInterceptTouchEvent(false);
        handler = new Handler();
    }

    /**
     * Despite its name, returns the device icon view.
     */
    public View getRecycler(){
        return devDenoter;
    }

    /**
     * Only the exit and select-data buttons and the icon get listeners here. The special-key and
     * more buttons are wired in initSpecialKeys and initMoreBtnMenu once a device type is set.
     */
    private void initViews() {
        devDenoter = (ImageView) findChildView(R.id.dev_denoter);
        addSpecialKeyBtn = (HjMenuBtn) findChildView(R.id.add_special_key);
        moreFunctionBtn = (HjMenuBtn) findChildView(R.id.more_function);
        exitBtn = (HjMenuBtn) findChildView(R.id.exit_btn);
        selectDataBtn = (HjTextMenuBtn) findChildView(R.id.select_data);

        exitBtn.setOnSelfClickListener(this);
        selectDataBtn.setOnSelfClickListener(this);
        // The device icon opens the list of the placed keys.
        devDenoter.setOnClickListener(v -> { if (btnClickListener != null) btnClickListener.onShowKeys(); });

        initDeviceNames();
    }

    /**
     * Shows the given data-set name on the select-data button.
     */
    public void setCurDataName(String name){
        selectDataBtn.setValue(name);
    }

    private void initDeviceNames() {
        specialKeyItems = new ArrayList<>();
        String[] deviceNames = getContext().getResources().getStringArray(R.array.supported_dev_list);
        getContext().getResources().getIntArray(R.array.supported_dev_type_list);
        for (String item : deviceNames) {
            SimpleTextRvAdapter.fillItems(specialKeyItems, deviceNames);
        }
    }

    private String getDevNameByType() {
        String text;
        switch (getDevType()) {
            case 1:
            case 3:
                text = specialKeyItems.get(1).getText();
                break;
            case 2:
                text = specialKeyItems.get(0).getText();
                break;
            case 4:
                text = specialKeyItems.get(3).getText();
                break;
            case 5:
                text = specialKeyItems.get(5).getText();
                break;
            case 6:
                text = specialKeyItems.get(2).getText();
                break;
            case 8:
                text = specialKeyItems.get(4).getText();
                break;
            default:
                text = specialKeyItems.get(0).getText();
                break;
        }
        return text;
    }

    /**
     * The top level comes from one string array. If its first item's text equals the save_manual
     * string, a second array fills that item's children, giving a two-level menu. The lambda
     * captures subItems so the handler can tell the levels apart.
     */
    private void initMoreBtnMenu() {
        final ArrayList<Item> subItems = new ArrayList<>();

        SimpleTextRvAdapter.fillItems(subItems, getContext().getResources().getStringArray(R.array.kes_map_toolbar_more_menu));
        if (subItems.size() > 0 && TextUtils.equals(subItems.get(0).getText(), getContext().getString(R.string.keys_map_btn_save_manual))){
            SimpleTextRvAdapter.fillItems(subItems.get(0).getChildren(), getContext().getResources().getStringArray(R.array.keys_map_toolbar_more_0_sub));
        }

        // Dumps both menu levels only at log level 3 or lower.
        if (SystemInfo.getInstance().getLogLevel() <= 3) {
            for (Item item : subItems) {
                if (item == null) continue;
                Logger.debug(TAG, "initMoreBtnMenu, item:%s.", item.getText());
                if (item.getChildren() != null) {
                    for (Item sub : item.getChildren()) {
                        Logger.debug(TAG, "initMoreBtnMenu, sub:%s.", sub.getText());
                    }
                }
            }
        }

        moreFunctionBtn.setPopupWindow(subItems);
        moreFunctionBtn.setOnMenuItemSelectListener((items, index) -> onMoreMenuItemSelected(subItems, items, index));
    }

    /**
     * main == items compares references: it is true for a top-level pick and false for a pick from
     * the submenu. Items are matched by their displayed text against string resources, so text
     * that matches none of them does nothing. For example, a top-level item whose text equals
     * keys_map_btn_reset calls onReset.
     */
    private void onMoreMenuItemSelected(ArrayList<Item> main, ArrayList<Item> items, int index) {
        Logger.debug(TAG, "on more's menu item selected, is main:%b; index:%d(%s).", items == main, index, items.get(index).getText());
        if (main == items){
            if (btnClickListener != null) {
                if (TextUtils.equals(items.get(index).getText(), getContext().getString(R.string.keys_map_btn_reset))){
                    btnClickListener.onReset();
                }else if (TextUtils.equals(items.get(index).getText(), getContext().getString(R.string.keys_map_btn_save_data))){
                    btnClickListener.onSaveData();
                }else if (TextUtils.equals(items.get(index).getText(), getContext().getString(R.string.keys_map_btn_settings))){
                    btnClickListener.onSettings();
                }
            }
        }else {
            if (btnClickListener != null) {
                if (TextUtils.equals(items.get(index).getText(), getContext().getString(R.string.keys_map_save_auto))) {
                    btnClickListener.onSaveAuto();
                }else if (TextUtils.equals(items.get(index).getText(), getContext().getString(R.string.keys_map_save_mannual))){
                    btnClickListener.onSaveManual();
                }
            }
        }
    }

    /**
     * Device type 8 gets an empty menu. Otherwise the classification picks the items: 8192 gives
     * only the gamepad direction (10005), 4096 gives only the keyboard/mouse direction (10006),
     * and any other value gives both in that order. In that last case, picking index 1 sends
     * 10006.
     */
    private void initSpecialKeys() {
        ArrayList<Item> subItems = new ArrayList<>();
        specialKeyCodes = new ArrayList<>();
        if (getDevType() != 8) {
            // 8192: gamepad group, 4096: keyboard/mouse group
            int category = InputEventDispatcher.getDeviceClassification(getDevType());
            if (category == 8192) {
                subItems.add(new Item(getContext().getString(R.string.keys_map_menu_gamepad_direction)));
                specialKeyCodes.add(10005);
            } else if (category == 4096) {
                subItems.add(new Item(getContext().getString(R.string.keys_map_menu_kbmouse_direction)));
                specialKeyCodes.add(10006);
            } else {
                subItems.add(new Item(getContext().getString(R.string.keys_map_menu_gamepad_direction)));
                specialKeyCodes.add(10005);

                subItems.add(new Item(getContext().getString(R.string.keys_map_menu_kbmouse_direction)));
                specialKeyCodes.add(10006);
            }
        }

        if (SystemInfo.getInstance().getLogLevel() <= 3) {
            for (Item item : subItems) {
                if (item == null) continue;
                Logger.debug(TAG, "initSpecialKeys, key:%s.", item.getText());
                if (item.getChildren() != null) {
                    for (Item sub : item.getChildren()) {
                        Logger.debug(TAG, "initSpecialKeys, sub:%s.", sub.getText());
                    }
                }
            }
        }

        addSpecialKeyBtn.setPopupWindow(subItems);
        addSpecialKeyBtn.setOnMenuItemSelectListener((items, index) -> onSpecialKeySelected(items, index));

        // With an empty menu, a tap on the button reaches onSelfClick and shows a toast. With
        // items, the self-click listener is cleared and the button is left to its menu.
        if (subItems.size() == 0) {
            addSpecialKeyBtn.setOnSelfClickListener(this);
        } else {
            addSpecialKeyBtn.setOnSelfClickListener(null);
        }
    }

    /**
     * The index must be within specialKeyCodes, which initSpecialKeys keeps the same size as the
     * menu. A code of -999 is not forwarded.
     */
    private void onSpecialKeySelected(ArrayList<Item> items, int index) {
        Logger.info(TAG, "menu index:%d(code:%d.) is selected.", index, specialKeyCodes.get(index));
        if (btnClickListener != null && specialKeyCodes.get(index) != -999) {
            btnClickListener.onSpecialKeySelected(specialKeyCodes.get(index));
        }
    }

    @Override
    public void setDevType(int devType) {
        // Does nothing when the type is unchanged, so menus are not rebuilt for the same type.
        // super.setDevType runs first so that getDevType inside initSpecialKeys sees the new type.
        if (getDevType() != devType) {
            super.setDevType(devType);
            Logger.debug(TAG, "setDevType, dev type:%d.", getDevType());
            initSpecialKeys();
            initMoreBtnMenu();

            devDenoter.setImageResource(getDevIconRes(devType));
            // Records this type as the last device type in the shared dispatcher.
            InputEventDispatcher.getInstance().setLastDeviceType(devType);
        }
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public int getPattern() {
        return pattern;
    }

    public void setDeleteIconShown(boolean isShown) {
        if (isShown != deleteIconShown) {
            // Turning the indicator off restores the icon for the current device type.
            devDenoter.setImageResource(
                    isShown ? R.drawable.seeting_bar_icon_delete
                            : getDevIconRes(getDevType()));
            deleteIconShown = isShown;
        }
    }

    /**
     * Types 1 and 3 share one icon, and 4, 6 and 8 each have their own. Every other type,
     * including 2 and 5, gets toolbarhandle.
     */
    public static int getDevIconRes(int devType) {
        int iconRes = R.drawable.toolbarhandle;
        switch (devType) {
            case 1:
            case 3:
                iconRes = R.drawable.toolbarkmax;
                break;
            case 4:
                iconRes = R.drawable.toolbarnewhandle;
                break;
            case 6:
                iconRes = R.drawable.toolbarking1;
                break;
            case 8:
                iconRes = R.drawable.toolbarxmax;
                break;
            default:
                break;
        }
        return iconRes;
    }

    /**
     * Returns 3 for any unlisted type. For example, 1 and 3 give 1, 8 gives 6, and 2 gives 3.
     */
    public static int getDevTypeIndex(int devType) {
        int idx = 3;
        switch (devType) {
            case 1:
            case 3:
                idx = 1;
                break;
            case 4:
                idx = 4;
                break;
            case 5:
                idx = 5;
                break;
            case 6:
                idx = 2;
                break;
            case 8:
                idx = 6;
                break;
            default:
                break;
        }
        return idx;
    }

    public static boolean isGamepadType(int devType) {
        // Device types 0 and 2 count as gamepads.
        return devType == 2 || devType == 0;
    }

    public static boolean isKeyboardType(int devType) {
        // Device types 1 and 3 count as keyboards.
        return devType == 3
                || devType == 1;
    }

    @Override
    protected View createView(Context context) {
        // Inflating with a null root means the layout params on the XML root are not applied.
        return LayoutInflater.from(context).inflate(R.layout.keys_map_main_ios_ui, null);
    }

    @Override
    protected boolean isDraggable() {
        return false;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected boolean isRotatable() {
        return true;
    }

    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    public void onSelfClick(View view) {
        // Dispatches on the clicked view's id. add_special_key arrives here only when the
        // special-key menu is empty, because only then is this registered as its listener.
        switch (view.getId()) {
            case R.id.exit_btn:
                if (btnClickListener != null) {
                    btnClickListener.onExit();
                }
                break;
            case R.id.select_data:
                if (btnClickListener != null){
                    btnClickListener.onSelectData();
                }
                break;
            case R.id.add_special_key:
                ToastUtils.show(getContext(),
                        getContext().getString(R.string.keys_map_add_direction_key_for_xmax), Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Callbacks the toolbar raises for its buttons, menu entries and the device icon.
     */
    public interface ToolBarListener {
        void onExit();
        void onSpecialKeySelected(int key_code);
        void onSaveManual();
        void onSaveAuto();
        void onSelectData();
        void onReset();
        void onSaveData();
        void onSettings();
        void onShowKeys();
    }

    public void setOnBtnClickListener(ToolBarListener listener) {
        btnClickListener = listener;
    }
}
