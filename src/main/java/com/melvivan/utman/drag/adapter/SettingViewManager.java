package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewMotion;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.DragViewItem;

import java.util.HashMap;
import java.util.Map;

public class SettingViewManager implements InputEventDispatcher.DeviceEventListener {
    private static final String TAG = "c";

    private static SettingViewManager instance;

    private DragViewContainer container;

    private DragViewItem.DragItemListener itemListener;

    private Map<String, DragViewItem> settingItems;
    private int itemWidth;
    private int itemHeight;

    private View deleteView;
    private DragViewItem currentSettingItem;

    private SettingViewManager() {
    }

    public static SettingViewManager getInstance() {
        synchronized (SettingViewManager.class) {
            if (instance == null) {
                instance = new SettingViewManager();
            }
        }
        return instance;
    }

    public void init(DragViewContainer container, DragViewItem.DragItemListener listener, View deleteView) {
        this.container = container;
        settingItems = new HashMap<>();
        this.itemListener = listener;
        this.deleteView = deleteView;
        itemWidth = getContainer().getResources().getDimensionPixelOffset(R.dimen.drag_item_view_width);
        itemHeight = getContainer().getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height);
        Logger.i(TAG, "init");
    }

    public DragViewContainer getContainer() {
        return container;
    }

    public void showItemAt(DragViewItem item, int x, int y) {
        commitItem(item);
        item.animateToPosition(x, y, true);
    }

    /**
     * 提交修改,放入容器的条目集合中
     */
    public void commitItem(DragViewItem item) {
        if (settingItems.containsValue(item)) {
            settingItems.clear();
        }
        this.currentSettingItem = null;
        item.setSetting(false);
        if (getContainer() == null) return;
        if (item instanceof DragViewKey && ((DragViewKey) item).shiftEnabled) {
            getContainer().getmDragViewItems().put(itemKey(((DragViewKey) item).getFirstKey(), item.getKey()), item);
        } else {
            getContainer().getmDragViewItems().put(itemKey(-1, item.getKey()), item);
        }
    }

    public void removeItem(DragViewItem item) {
        if (item instanceof DragViewKey && ((DragViewKey) item).shiftEnabled) {
            settingItems.remove(itemKey(((DragViewKey) item).getFirstKey(), item.getKey()));
        } else {
            settingItems.remove(itemKey(-1, item.getKey()));
        }
        if (getContainer() == null) return;
        getContainer().removeView(item);
    }

    @Override
    public void onKeyEvent(int keyCode, int action, int shiftKey) {
        if (!checkInit("onKey")) return;
        if (inputPaused) return;
        if (settingItems.get(itemKey(-1, keyCode)) != null) {
            settingItems.get(itemKey(-1, keyCode)).setDimmed(action == 1);
        } else {
            if (action == 1) {
                getContainer().removeDirectionByKey(keyCode);
                showSettingItem(createItem(keyCode, -1), keyCode, shiftKey, -1);
            }
        }
    }

    @Override
    public void onAxisEvent(int axis, int action, int shiftKey) {
        if (!checkInit("onMotion")) return;
        if (inputPaused) return;
        if (settingItems.get(itemKey(-1, axis)) != null) {
            settingItems.get(itemKey(-1, axis)).setDimmed(action == 1);
        } else {
            if (action == 1)
                showSettingItem(createItem(axis, -1), axis, shiftKey, -1);
        }
    }


    @Override
    public void onMouseEvent(int keyCode, int action, int deviceId, int shiftKey) {
        if (!checkInit("onMotion")) return;
        if (inputPaused) return;
        if (settingItems.get(itemKey(-1, keyCode)) != null) {
            final DragViewItem item = settingItems.get(itemKey(-1, keyCode));
            if (item != null) {
                item.setDimmed(true);
                getContainer().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (item != null) {
                            item.setDimmed(false);
                        }
                    }
                }, 500);
            }
        } else {
            showSettingItem(createItem(keyCode, -1), keyCode, shiftKey, -1);
        }
    }

    @Override
    public void onSelectStart() {

    }

    private boolean inputPaused = false;

    @Override
    public void onDeviceTypeChanged(int newType) {
        inputPaused = true;
        if (getContainer() != null) {
            getContainer().postDelayed(() -> resumeInput(), 200);
        }
    }

    private void resumeInput() {
        inputPaused = false;
    }

    private boolean checkInit(String method) {
        if (container == null) {
            Logger.e(TAG, "you must call init() before call " + method);
            return false;
        }
        return true;
    }

    /**
     * 根据按键码创建对应类型的设置条目,其余按键均创建为普通按键条目
     */
    private DragViewItem createItem(int key, int combo) {
        DragViewItem item;
        Context cxt = getContainer().getContext();
        if (cxt == null) return null;

        if (key == 10003) {
            item = new DragViewMouse(cxt);
        } else if (key == 10004) {
            item = new DragViewTouch(cxt);
        } else if (key == 10001 || key == 10002) {
            item = new DragViewMotion(cxt);
        } else if (key == 10008 || key == 10007) {
            item = new DragViewWheel(cxt);
        } else {
            item = new DragViewKey(cxt);
            if (combo != -1) {
                DragViewKey keyIt = ((DragViewKey) item);
                keyIt.setFirstKey(combo);
                keyIt.shiftEnabled = true;
            }
        }

        if (deleteView != null) {
            item.setDeleteView(deleteView);
        }
        item.setSetting(true);
        item.setOnDragViewItemDragListener(itemListener);
        return item;
    }

    public DragViewItem getCurrentItem() {
        return this.currentSettingItem;
    }

    private void showSettingItem(DragViewItem item, int keyCode, int action, int combo) {
        this.currentSettingItem = item;
        removeAllSettingItems();
        int[] location = new int[2];
        deleteView.getLocationOnScreen(location);
        int marginLeft = location[0];
        int marginTop = location[1];

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        lp.leftMargin = marginLeft;
        lp.topMargin = marginTop;
        getContainer().addView(item, lp);

        item.setLeft(marginLeft);
        item.setTop(marginTop);

        if (combo != -1) {
            item.bindComboKey(keyCode, action, marginLeft, marginTop, String.valueOf(combo));
        } else {
            item.bindKey(keyCode, action, marginLeft, marginTop);
        }
        item.animateToPosition(getContainer().getWidth() / 2, getContainer().getHeight() / 2, true);
        settingItems.put(itemKey(combo, keyCode), item);
    }

    public void removeAllSettingItems() {
        for (DragViewItem item : settingItems.values()) {
            if (getContainer().indexOfChild(item) > -1)
                getContainer().removeView(item);
        }
        settingItems.clear();
    }

    private String itemKey(int combo, int key) {
        if (combo == -1) {
            return String.valueOf(key);
        } else {
            return key + "_comb_" + combo;
        }
    }


    /**
     * 清空正在设置的条目并释放引用
     */
    public void reset() {
        if (settingItems == null) {
            Logger.e(TAG, "reset: mCurSettingView is NULL!!!");
        } else {
            settingItems.clear();
        }
        deleteView = null;
        container = null;
        itemListener = null;
        currentSettingItem = null;
    }

}
