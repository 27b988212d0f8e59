package com.melvivan.utman.drag.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.widget.DragLoadingView;
import com.melvivan.utman.drag.widget.macro.MacroTags;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MouseBean;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DragItemManager {

    private Map<String, DragViewItem> itemMap;
    private Map<String, DragViewItem> keyItems;
    private Map<View, Integer> viewIds;

    private DragViewContainer container;

    private static DragItemManager instance = new DragItemManager();

    private MacroTags macroController;


    private DragLoadingView loadingView;

    private DragItemManager() {

    }

    public static DragItemManager getInstance() {
        return instance;
    }

    public void init(DragViewContainer con, Map<String, DragViewItem> _map) {
        this.container = con;
        this.itemMap = _map;
        keyItems = new ConcurrentHashMap<>();
    }

    /**
     * 不带组合键时按键的占用类型
     */
    public int resolveKeyType(int keyCode) {
        return resolveKeyCombo(keyCode, 0);
    }

    public int resolveKeyCombo(int keyCode, int combo) {
        if (keyCode == 0) {
            return -2;
        }
        if (itemMap == null) return -1;
        // 依次检查按键本身及其 20000~24000 偏移的变体是否已被占用
        String key = String.valueOf(keyCode);
        if (combo == 0) {
            if (itemMap.containsKey(key)) {
                return 0;
            }
            key = String.valueOf(keyCode + 20000);
            if (itemMap.containsKey(key)) {
                return 0;
            }
            key = String.valueOf(keyCode + 21000);
            if (itemMap.containsKey(key)) {
                return 0;
            }

            key = String.valueOf(keyCode + 22000);
            if (itemMap.containsKey(key)) {
                return 0;
            }
            key = String.valueOf(keyCode + 23000);
            if (itemMap.containsKey(key)) {
                return 0;
            }
            key = String.valueOf(keyCode + 24000);
            if (itemMap.containsKey(key)) {
                return 0;
            }

        }
        key = String.format("%s_comb_%s", keyCode, combo);
        if (itemMap.containsKey(key)) {
            return 0;
        }
        key = String.format("%s_comb_%s", String.valueOf(keyCode + 20000), combo);
        if (itemMap.containsKey(key)) {
            return 0;
        }
        key = String.format("%s_comb_%s", String.valueOf(keyCode + 21000), combo);
        if (itemMap.containsKey(key)) {
            return 0;
        }

        key = String.format("%s_comb_%s", String.valueOf(keyCode + 22000), combo);
        if (itemMap.containsKey(key)) {
            return 0;
        }
        key = String.format("%s_comb_%s", String.valueOf(keyCode + 23000), combo);
        if (itemMap.containsKey(key)) {
            return 0;
        }
        key = String.format("%s_comb_%s", String.valueOf(keyCode + 24000), combo);
        if (itemMap.containsKey(key)) {
            return 0;
        }

        if (isResetKey(keyCode)) {
            return 9;
        } else if (isMouseSettingKey(keyCode)) {
            return 10;
        } else if (hasKeyItem(keyCode, combo)) {
            return 11;
        } else {
            for (DragViewItem item : itemMap.values()) {
                if (item instanceof DragViewDor) {
                    if (item.getData() instanceof DirectionBean) {
                        if (((DirectionBean) item.getData()).getKeycode_run_shift() == keyCode) {
                            return 2;
                        }
                        if (((DirectionBean) item.getData()).getKeycode_run_lock() == keyCode) {
                            return 1;
                        }
                        if (((DirectionBean) item.getData()).getLeft() == keyCode) {
                            return 4;
                        }
                        if (((DirectionBean) item.getData()).getRight() == keyCode) {
                            return 6;
                        }
                        if (((DirectionBean) item.getData()).getDown() == keyCode) {
                            return 7;
                        }
                        if (((DirectionBean) item.getData()).getUp() == keyCode) {
                            return 5;
                        }

                        if (((DirectionBean) item.getData()).getKeycode_walk() == keyCode && ((DirectionBean) item.getData()).getWalk_on() == 1) {
                            return 8;
                        }
                    }
                } else if (item instanceof DragViewMouse) {
                    if (item.getData() instanceof MouseBean) {
                    }
                }
            }
        }

        return -1;
    }

    public Map<String, DragViewItem> getKeyItems() {
        return keyItems;
    }

    private boolean isResetKey(int keyCode) {

        DragViewItem reset = keyItems.get(ItemKeys.resetKey);
        if ((reset instanceof DragViewKey) && reset.getData() instanceof KeyBean) {
            return (((KeyBean) reset.getData()).getKeycode() == keyCode) && (((KeyBean) reset.getData()).getType() == KeyBean.TYPE_RESET);
        }
        return false;
    }

    private boolean isMouseSettingKey(int keyCode) {
        DragViewItem reset = keyItems.get(ItemKeys.mouseSettingKey);
        if ((reset instanceof DragViewKey) && reset.getData() instanceof KeyBean) {
            return (((KeyBean) reset.getData()).getKeycode() == keyCode) && (((KeyBean) reset.getData()).getType() == KeyBean.TYPE_MOUSE_CTRL);
        }
        return false;
    }


    public void reset() {
        container = null;
        itemMap = null;
        if (keyItems != null) {
            keyItems.clear();
        }
        if (viewIds != null) {
            viewIds.clear();
        }
        macroController = null;
        loadingView = null;
    }

    public boolean updateMobaController() {
        boolean dirty = false;
        if (itemMap == null) return false;
        for (DragViewItem item : itemMap.values()) {
            if (item instanceof DragViewKey && item.getData() instanceof KeyBean) {
                if (((KeyBean) item.getData()).getMobaController() == 5) {
                    ((KeyBean) item.getData()).setMobaController(6);
                    dirty = true;
                }
            }
        }
        return dirty;
    }

    public DragViewContainer getContainer() {
        return this.container;
    }


    public DragViewItem getMouseSettingItem() {
        return keyItems.get(ItemKeys.mouseSettingKey);
    }

    public void setMouseSettingItem(DragViewItem mouseItem) {
        keyItems.put(ItemKeys.mouseSettingKey, mouseItem);
    }

    public DragViewItem getResetItem() {
        return keyItems.get(ItemKeys.resetKey);
    }

    public void setResetItem(DragViewItem resetItem) {
        keyItems.put(ItemKeys.resetKey, resetItem);
    }

    public void markResetKey() {
        if ((getResetItem() instanceof DragViewKey) && (getResetItem().getData() instanceof KeyBean)) {
            ((KeyBean) getResetItem().getData()).setType(1004);
            ((KeyBean) getResetItem().getData()).setKeycode(-1);
        }
    }

    public void markMouseSettingKey() {
        if ((getMouseSettingItem() instanceof DragViewKey) && (getMouseSettingItem().getData() instanceof KeyBean)) {
            ((KeyBean) getMouseSettingItem().getData()).setType(1005);
            ((KeyBean) getMouseSettingItem().getData()).setKeycode(-1);
        }
    }

    public void removeKeyItem(int key, int combo) {
        Iterator<Map.Entry<String, DragViewItem>> iterator = keyItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DragViewItem> item = iterator.next();
            if (item.getValue().getData() instanceof KeyBean &&
                    ((KeyBean) item.getValue().getData()).getShiftkey() == combo &&
                    ((KeyBean) item.getValue().getData()).getKeycode() == key) {
                keyItems.remove(item.getKey());
                break;
            }
        }
    }

    private boolean hasKeyItem(int key, int combo) {
        Iterator<Map.Entry<String, DragViewItem>> iterator = keyItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DragViewItem> item = iterator.next();
            if (item.getValue().getData() instanceof KeyBean &&
                    ((KeyBean) item.getValue().getData()).getShiftkey() == combo &&
                    ((KeyBean) item.getValue().getData()).getKeycode() == key) {
                return true;
            }
        }
        return false;
    }

    public DragViewItem getTypeSwitchItem(int keyCode, int combo) {
        return keyItems.get(String.format(ItemKeys.typeSwitchKeyFormat, keyCode, combo));
    }

    public void setTypeSwitchItem(int keyCode, int combo, DragViewItem item) {
        keyItems.put(String.format(ItemKeys.typeSwitchKeyFormat, keyCode, combo), item);
    }

    public void setWheelItem(DragViewItem item) {
        keyItems.put(ItemKeys.wheelKey, item);
    }

    public DragViewItem getWheelItem() {
        return keyItems.get(ItemKeys.wheelKey);
    }

    public void clearItems() {
        if (keyItems != null) {
            keyItems.clear();
        }
    }

    /* ----------------------Loading 情况的操作——----------------------*/

    public void showLoading(String text) {
        if (container != null) {
            if (loadingView == null) {
                loadingView = new DragLoadingView(container.getContext());
            }
            if (!loadingView.isAttachedToWindow()) {
                if (loadingView.getParent() != null) {
                    ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                }
                container.addView(loadingView, container.getWidth(), container.getHeight());
            }
            loadingView.setText(text);
            loadingView.bringToFront();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            if (loadingView.getParent() != null) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
        }
    }


    public static class ItemKeys {
        static String resetKey = "key_of_reset_item";
        static String mouseSettingKey = "key_of_mouse_setting_item";
        static String typeSwitchKeyFormat = "key_type_switch_%s_%s";
        static String wheelKey = "key_of_wheel_item";
    }
}
