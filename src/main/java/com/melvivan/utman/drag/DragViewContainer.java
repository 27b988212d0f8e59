/*
 * Runs the on-screen key-mapping editor. Each mapped input (key, stick, touch point, mouse,
 * direction pad or wheel) is a draggable DragViewItem, kept in dragViewItems under a string key.
 * showAllOperations builds the toolbar and the selection marker and asks KeysMapManager to load
 * saved params; onReady turns those params into items, and hideAllOperations saves and tears
 * everything down. Device input arrives through AdapterEventListener: while the marker is visible,
 * a key places or moves its item at the marker, and otherwise it only flashes the item. Derived
 * items live under offset codes (key+20000 to key+26000) or a "_comb_" infix, which updateKeyItem,
 * removeKeyItemsByCode and restoreKeycodes keep in step.
 */
package com.melvivan.utman.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.GestureUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.adapter.InputEventDispatcher;
import com.melvivan.utman.drag.adapter.SettingViewManager;
import com.melvivan.utman.drag.bus.MessageBus;
import com.melvivan.utman.drag.custom.DragGuideView;
import com.melvivan.utman.drag.rules.ActionHistory;
import com.melvivan.utman.drag.rules.DeviceNames;
import com.melvivan.utman.drag.rules.DragRules;
import com.melvivan.utman.drag.transfer.ConfigData;
import com.melvivan.utman.drag.transfer.ConfigTransfer;
import com.melvivan.utman.drag.views.DragViewCurrent;
import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewMotion;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.base.ParentView;
import com.melvivan.utman.drag.views.container.DragViewConfigContainer;
import com.melvivan.utman.drag.views.container.DragViewLoadContainer;
import com.melvivan.utman.drag.views.container.DragViewSaveContainer;
import com.melvivan.utman.drag.views.container.DragViewSettingContainer;
import com.melvivan.utman.drag.views.container.DragViewSimpleContainer;
import com.melvivan.utman.drag.views.container.KeysMapToolBar;
import com.melvivan.utman.drag.widget.macro.MacroView;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.touchservice.entity.PointBean;
import com.melvivan.utman.util.DeferredHolder;
import com.melvivan.utman.util.KeyCodes;
import com.melvivan.utman.util.KeyMapWindowHelper;
import com.melvivan.utman.util.ToastUtils;
import com.melvivan.utman.util.TouchParamsUtils;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * Serves as the ready listener for KeysMapManager loads, as a MessageBus listener through handle,
 * and as a DragViewCallback whose onDismiss and onReset only switch containerState. The item map
 * is handed to DragItemManager, SettingViewManager and the config panel, so replacing the map
 * object means handing it over again.
 */
public class DragViewContainer extends FrameLayout  implements
        KeysMapManager.OnReadyListener, MessageBus.MessageListener, DragViewCallback {

    private static final String logTag = DragViewContainer.class.getSimpleName();
    /**
     * A key's item sits under its plain code ("96"), a split half under an offset code ("23096"),
     * and a shifted key under "<key>_comb_<shift>". showAllOperations makes the map anew and
     * detach sets it to null, which is why the input handlers recreate it when they find it null.
     */
    private ConcurrentHashMap<String, DragViewItem> dragViewItems;// 拖动项
    /**
     * Holds the params last built from the items, by saveData, hideAllOperations, switchDeviceType
     * or message 5. When message 5 is not asked to save the current items first, it stores
     * whatever this field holds.
     */
    ParamsBean currentParams;// 当前配置参数
    /**
     * Set by onReady from the manager. When the load panel starts a new empty map, it is pushed
     * again as the first history step.
     */
    private ParamsBean loadedParams;// 读取的历史配置参数
    private ParentView parentView;// 布局父容器
    /**
     * Marks where the user last touched. While it is visible, the next key, axis or mouse event
     * maps its item at the marker's centre.
     */
    private DragViewCurrent currentView;// 当前选中拖动项
    private KeysMapToolBar toolBar;// 顶部栏
    private DragViewLoadContainer loadContainer;// 数据读取容器
    private DragViewSaveContainer saveContainer;// 数据保存容器
    private DragViewSimpleContainer simpleContainer;// 添加按键容器
    private DragViewSettingContainer settingContainer;// 设置容器
    private DragViewFactory viewFactory;// 拖动项工厂
    private DragViewConfigContainer configContainer;// 配置页面

    /**
     * Static, so every instance writes the same dimension into it from initLayout.
     */
    public static int combinedKeyBottomMargin;// 连接键底部间隔
    /**
     * A temporary point picker added by messages 8 and 9. A new message replaces it, and a click
     * removes it.
     */
    private DragViewItem newItemView;// 复制输入项
    private String gamePkgName = "";// 应用包名
    private KeysMapManager dataManager;
    private ConfigTransfer deviceWriter;
    /**
     * Index returned by ActionHistory.addParams and passed back on the next add. clearItems sets
     * it to 0, and onReady and a new empty map pass -1 in its place so the history starts over.
     */
    private int stepCount;
    private int containerState;// 容器状态（1:已创建、2:已释放）
    private int downX;// 按下X坐标
    private int downY;
    private int screenWidth;// 屏幕宽度
    private int screenHeight;// 屏幕高度
    /**
     * Toolbar size, chosen by orientation in initLayout.
     */
    private int configWidth = 0;
    private int configHeight = 0;
    /**
     * Start as the screen size and take the measured size after the first layout. Panels are added
     * at this size.
     */
    private int containerWidth = 0;
    private int containerHeight = 0;

    /**
     * Field initializers run after the FrameLayout constructor and before initLayout, so resources
     * can already be read here.
     */
    private int itemWidth = getResources().getDimensionPixelOffset(R.dimen.drag_item_view_width);//拖动按键大小
    private int itemHeight = getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height);
    private int motionWidth = getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_width);//模式键大小
    private int motionHeight = getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_height);
    private int dorWidth = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width);//方位键大小
    private int dorHeight = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_height);

    private boolean hasParentView = false;//是否有父容器
    private boolean showState = false;// 操作层显示状态

    /**
     * The first two suffixes are looked up only by updateKeyItem for type 8. combSuffix joins a
     * key and its shift key into one map key; for example, key 96 with shift 59 gives
     * "96_comb_59".
     */
    private String combSelectSuffix = "_comb_select";// 组合键-选择键后缀
    private String combStartSuffix = "_comb_Start";// 组合键-摇杆映射触发键后缀
    private String combSuffix = "_comb_";// 修饰键前缀

    /**
     * The toolbar's recycler, taken in initToolBar. Items dropped on it are deleted, so every
     * placed item gets it unless the guide is showing.
     */
    private View deleteView;// 拖动项删除键

    /**
     * Lets onReady register the input listener only once per session; showAllOperations resets it
     * to false. Panel exits call registerKeyListener directly and bypass this flag.
     */
    private AtomicBoolean keyListenerRegistered = new AtomicBoolean(false);

    /**
     * Set when message 5 stores a named save; hideAllOperations then skips its automatic save.
     * Cleared at the start of each session.
     */
    private boolean dataSaved = false;

    /**
     * Created by initCurrentView only while stepEnabled is true, and cleared by clearItems.
     * hideAllOperations checks its size to decide whether anything was added after the load.
     */
    private ActionHistory stepRecorder;
    /**
     * showAllOperations sets it to the opposite of overlay mode, so history is kept only in the
     * full editor.
     */
    private boolean stepEnabled = true;
    private AdapterEventListener adapterListener;

    private DragGuideView guideView;// 引导页
    /**
     * An item placed while the guide is up. Only the first such item, placed while this is null,
     * advances the guide.
     */
    private DragViewItem pendingItem;// 引导页中新放置的拖动项
    private View guideAnchor;
    private GuideMeasureListener guideLayoutListener;
    /**
     * Lets the selection marker advance the guide once for the life of this container.
     */
    private AtomicBoolean pendingState = new AtomicBoolean(false);
    private MacroView macroView;// 宏录制层, over the editor while a macro key (type 16) records
    /**
     * Key code of the macro item that is recording. Releasing that key saves the recording.
     */
    private int macroKey;

    /**
     * Called when KeysMapManager finishes loadParams. Replaces all items with ones built from the
     * loaded params, updates the toolbar's device and name, restarts the history from the loaded
     * params and, the first time only, registers the input listener.
     */
    @Override
    public void onReady(KeysMapManager manager) {
        // 加载完成
        if (containerState == 2) {// 容器是否已经被释放
            if (viewFactory == null || !viewFactory.getInitialized()) {
                Logger.warn(logTag, "onReady > key map is under top, dimiss this load.%s", manager.getParamsBean());
                return;
            }
            if (dragViewItems != null && dragViewItems.size() > 0) {
                Logger.warn(logTag, "onReady > view is show and key map is under top, dimiss this load");
                return;
            }
        }
        // The toolbar is null once hideAllOperations or detach has run, so a late load then has
        // nowhere to go.
        if (toolBar == null) return;
        loadedParams = manager.getParamsBean();
        Logger.info(logTag, "onReady > dev type, bar:%d; load:%d.", toolBar.getDevType(),
                manager.getCurrentParams() == null ? -1 : manager.getCurrentParams().device);
        if (loadedParams != null) {
            // The map is cleared before building so that a load replaces items rather than adding
            // to them. clearItems also wipes the history, and the addParams call below with -1
            // starts it again.
            clearItems();
            // With isLoadLocalData false, a bean whose key is still in the map is skipped instead
            // of being written into the old view.
            initViewsByParams(loadedParams, false);
            // Device 0 keeps the toolbar's current device.
            if (manager.getCurrentParams().device != 0) toolBar.setDevType(manager.getCurrentParams().device);
            toolBar.setCurDataName(manager.getCurrentParams().title);
        } else {
            toolBar.setCurDataName("");
        }
        // Passing -1 starts the history afresh with the loaded params as its first step.
        if (stepEnabled) stepCount = stepRecorder.addParams(loadedParams, -1);
        if (keyListenerRegistered.compareAndSet(false, true)) {
            Logger.debug(logTag, "onReady, register key event listener.");
            registerKeyListener();
        }
        // Keeps the toolbar above the items that were just added.
        toolBar.bringToFront();
    }
    
    @Override
    public void onDismiss() {
        containerState = 1;
    }
    
    @Override
    public void onReset() {
        containerState = 2;
    }

    // 根据配置参数初始化所有拖动项
    private void initViewsByParams(ParamsBean paramsBean, boolean isLoadLocalData) {
        // Builds items in a fixed order: keys, then stick and touch motions, the mouse, the
        // direction pads and finally the wheel. Stored positions are on a 5760 by 3240 grid and
        // are scaled to the real screen; for example, x 2880 on a 1920-pixel-wide screen becomes
        // 960. The beans are rewritten in place, so each bean must be passed through here only
        // once.
        Logger.verbose(logTag, "initViewsByParamsBean:%s ", paramsBean);
        toolBar.setPattern(paramsBean.getPointType());
        List<KeyBean> keyBeanList = paramsBean.getKeys();// 加载key
        if (keyBeanList != null && !keyBeanList.isEmpty()) {
            addKeyViews(keyBeanList, isLoadLocalData);
        }
        ArrayList<MotionBean> motionList = paramsBean.getMotions(); // 加载模式选择键和触摸板映射触点
        ArrayList<MotionBean> listTouch = new ArrayList<>();
        if (motionList != null && !motionList.isEmpty()) {
            for (MotionBean motion : motionList) {
                motion.setCenterX((int) (motion.getCenterX() / 5760f * ScreenUtils.getScreenWidth(getContext(), true)));
                motion.setCenterY((int) (motion.getCenterY() / 3240f * ScreenUtils.getScreenHeight(getContext(), true)));
                // Motions whose source device is 1 are split off and built as touch items; the
                // remaining motions become stick items.
                if (motion.getFromDevice() == 1) {
                    listTouch.add(motion);
                }
            }
            motionList.removeAll(listTouch);
            addMotionViews(motionList, isLoadLocalData);
            addTouchViews(listTouch);
        }
        MouseBean mouseBean = paramsBean.getMouse();// 加载标准鼠标设置键
        if (mouseBean != null) {
            mouseBean.setCenterX((int) (mouseBean.getCenterX() / 5760f * ScreenUtils.getScreenWidth(getContext(), true)));
            mouseBean.setCenterY((int) (mouseBean.getCenterY() / 3240f * ScreenUtils.getScreenHeight(getContext(), true)));
            addMouseView(mouseBean);
        }
        ArrayList<DirectionBean> dorList = new ArrayList<>();
        DirectionBean dorBean = paramsBean.getDirection();// 加载键盘映射方位键设置
        if (dorBean != null) {
            dorBean.setCenterX((int) (dorBean.getCenterX() / 5760f * ScreenUtils.getScreenWidth(getContext(), true)));
            dorBean.setCenterY((int) (dorBean.getCenterY() / 3240f * ScreenUtils.getScreenHeight(getContext(), true)));
            dorList.add(dorBean);
        }
        DirectionBean mouDirBean = paramsBean.getMousedir();// 加载鼠标映射方位键设置
        // Only the keyboard direction bean above is rescaled; the mouse and pro direction beans
        // are added with their stored values.
        if (mouDirBean != null) {
            dorList.add(mouDirBean);
        }
        DirectionBean proDirBean = paramsBean.getProdir();
        if (proDirBean != null) {
            dorList.add(proDirBean);
        }
        // Runs even with an empty list, so direction items whose trigger code no longer appears in
        // the params are removed.
        addDirectionViews(dorList, isLoadLocalData);
        MouseWheelBean wheelBean = paramsBean.getWheel();// 加载滚轮设置
        if (wheelBean != null) {
            addWheelViews(wheelBean);
        }
    }

    /**
     * A wheel-down item is stored under "10008" when both down coordinates are non-zero, and a
     * wheel-up item under "10007" when both up coordinates are; a zero x or y leaves that
     * direction unmapped. Each item gets its own clone of the bean. Type 2 also builds a third
     * item that is only handed to DragItemManager and never added to the layout or the map.
     */
    private void addWheelViews(MouseWheelBean wheelBean) {
        if (wheelBean.getDownx() != 0 && wheelBean.getDowny() != 0) {
            DragViewWheel dragViewItem = (DragViewWheel) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_WHEEL);
            addView(dragViewItem, new LayoutParams(itemWidth, itemHeight));
            dragViewItem.setOnDragViewItemDragListener(mDragViewItemDragListener);
            dragViewItem.setDeleteView(deleteView);
            dragViewItem.setWheelData(wheelBean.clone(), false);
            dragViewItems.put("10008", dragViewItem);
        }
        if (wheelBean.getUpx() != 0 && wheelBean.getUpy() != 0) {
            DragViewWheel dragViewItem = (DragViewWheel) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_WHEEL);
            addView(dragViewItem, new LayoutParams(itemWidth, itemHeight));
            dragViewItem.setOnDragViewItemDragListener(mDragViewItemDragListener);
            dragViewItem.setDeleteView(deleteView);
            dragViewItem.setWheelData(wheelBean.clone(), true);
            dragViewItems.put("10007", dragViewItem);
        }
        if (wheelBean.getType() == 2) {
            DragViewWheel dragViewItem = (DragViewWheel) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_WHEEL);
            dragViewItem.setWheelData(wheelBean.clone(), true);
            DragItemManager.getInstance().setWheelItem(dragViewItem);
        }
    }

    /**
     *
     * @param original  - key cords from data param bean.
     * @param loadData  - if use origin DragView cords.
     */
    private void addDirectionViews(ArrayList<DirectionBean> original, boolean loadData) {
        // First pass: a direction item shown under a trigger code is removed when no bean in the
        // list has that code. Second pass: an item is created for each bean not already in the
        // map, or, when loadData is true, an existing item is given the new bean.
        for (int key : KeyCodes.triggerCodes) {
            if (dragViewItems.containsKey(String.valueOf(key))) {
                boolean exists = false;
                for (DirectionBean bean : original) {
                    if (bean != null && bean.getViewKeyCode() == key) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    final DragViewItem view = dragViewItems.get(String.valueOf(key));
                    removeItem(view);
                }
            }
        }
        for (DirectionBean dirBean : original) {
            String viewKey = String.valueOf(dirBean.getViewKeyCode());
            DragViewDor dragViewDor = null;
            if (!dragViewItems.containsKey(viewKey)) {
                dragViewDor = (DragViewDor) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_DOR);
                // The item is a square of twice the radius; a radius of 30 gives 60 pixels, and 0
                // falls back to dorWidth.
                int size = dirBean.getR() * 2;
                if (size == 0) {
                    size = dorWidth;
                }
                dragViewItems.put(viewKey, dragViewDor);
                addView(dragViewDor, new LayoutParams(size, size));
                dragViewDor.setOnDragViewItemDragListener(mDragViewItemDragListener);
                dragViewDor.setDeleteView(deleteView);
            } else if (loadData) {
                dragViewDor = (DragViewDor) dragViewItems.get(viewKey);
            }
            if (dragViewDor != null) dragViewDor.setData(dirBean);
        }
    }

    private void addMouseView(MouseBean mouseBean) {
        // Stored under "10003", the key that handle() and restoreKeycodes look up to find the
        // mouse item.
        DragViewMouse dragViewDor = (DragViewMouse) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_MOUSE);
        addView(dragViewDor, new LayoutParams(dorWidth, dorHeight));
        dragViewDor.setOnDragViewItemDragListener(mDragViewItemDragListener);
        dragViewDor.setDeleteView(deleteView);
        dragViewDor.setData(mouseBean);
        dragViewItems.put("10003", dragViewDor);
    }

    /**
     * Every touch motion goes under the single key "10004". Each bean removes the item of the one
     * before, so only the last bean in the list survives. removeKeyItems(10004) also drops the
     * derived keys 30004 to 36004.
     */
    private void addTouchViews(ArrayList<MotionBean> motionList) {
        for (MotionBean bean : motionList) {
            if (dragViewItems.containsKey(String.valueOf(10004))) {
                removeKeyItems(10004);
            }
            DragViewTouch dragViewDor = (DragViewTouch) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_TOUCH);
            addView(dragViewDor, new LayoutParams(dorWidth, dorHeight));
            dragViewDor.setOnDragViewItemDragListener(mDragViewItemDragListener);
            dragViewDor.setDeleteView(deleteView);
            dragViewDor.setData(bean);
            dragViewItems.put("10004", dragViewDor);
        }
    }

    /**
     * Removes stick items whose code from KeyCodes.stickCodes is missing from the list, then
     * builds one item per bean. Size is twice the radius, or motionWidth and motionHeight when
     * that is not positive. Motion id 1 goes under "10001" and every other id under "10002", so a
     * later bean with an id other than 1 takes over the "10002" entry.
     */
    private void addMotionViews(ArrayList<MotionBean> motionList, boolean isLoadLocalData) {
        // 首先清空已经不存在的模式键
        for (int key : KeyCodes.stickCodes) {
            if (dragViewItems.containsKey(String.valueOf(key))) {
                boolean exists = false;
                for (MotionBean bean : motionList) {
                    if (bean.getViewKeyCode() == key) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    final DragViewItem view = dragViewItems.get(String.valueOf(key));
                    removeItem(view);
                }
            }
        }

        for (MotionBean bean : motionList) {
            DragViewMotion mDragView = null;
            // An existing item is reused only when isLoadLocalData is true. Otherwise a new view
            // is created even if the key is present, and the map entry is overwritten.
            if (dragViewItems.containsKey(String.valueOf(bean.getViewKeyCode())) && isLoadLocalData) {
                mDragView = (DragViewMotion) dragViewItems.get(String.valueOf(bean.getViewKeyCode()));
            } else {
                mDragView = (DragViewMotion) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_MOTION);
                // 创建视图
                int width = bean.getR() * 2;
                int height = bean.getR() * 2;
                if (width <= 0) {
                    width = motionWidth;
                }
                if (height <= 0) {
                    height = motionHeight;
                }
                addView(mDragView, new LayoutParams(width, height));
                if (bean.getMotionId() == 1) {
                    dragViewItems.put("10001", mDragView);
                } else {
                    dragViewItems.put("10002", mDragView);
                }
                mDragView.setOnDragViewItemDragListener(mDragViewItemDragListener);
                mDragView.setDeleteView(deleteView);
            }
            if (mDragView != null) {
                mDragView.setData(bean);
            }
        }
    }

    /**
     *
     *
     * @param list - key params to show.
     * @param isLoadLocalData - if use local DragView cords.
     */
    private void addKeyViews(List<KeyBean> list, boolean isLoadLocalData) {
        // Works in the same two passes as the other builders. Codes from KeyCodes.keyCodeMap that
        // are shown but missing from the list are removed; then one DragViewKey is built or
        // updated for each bean.
        for (int key : KeyCodes.keyCodeMap) {
            if (dragViewItems.containsKey(String.valueOf(key))) {
                boolean exists = false;
                for (KeyBean mapKey : list) {
                    if (mapKey.getKeycode() == key) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    final DragViewItem view = dragViewItems.get(String.valueOf(key));
                    removeItem(view);
                    Logger.warn(logTag, "initKeys, removed:%d which is undone.", view.getKey());
                }
            }
        }

        for (KeyBean keyBean : list) {
            // Both the start and end points are scaled from the 5760 by 3240 grid before any
            // check, including for beans skipped below.
            keyBean.setX((int) (keyBean.getX() / 5760f * ScreenUtils.getScreenWidth(getContext(), true)));
            keyBean.setY((int) (keyBean.getY() / 3240f * ScreenUtils.getScreenHeight(getContext(), true)));
            keyBean.setEndX((int) (keyBean.getEndX() / 5760f * ScreenUtils.getScreenWidth(getContext(), true)));
            keyBean.setEndY((int) (keyBean.getEndY() / 3240f * ScreenUtils.getScreenHeight(getContext(), true)));
            DragViewKey mDragView = null;
            // A key for which DragRules.isUniteKey holds gets no item of its own. When such a key
            // is another bean's shift key, that bean is stored under "<key>_comb_<shift>" instead
            // of its plain code.
            if (DragRules.isUniteKey(keyBean.getKeycode())) continue;
            int shiftKey = keyBean.getShiftkey();
            int key = keyBean.getKeycode();
            String viewKey = String.valueOf(key);
            String combKey = "";
            if (DragRules.isUniteKey(shiftKey)) {
                combKey = key + combSuffix + shiftKey;
                viewKey = combKey;
            }
            if (!dragViewItems.containsKey(viewKey)) {
                // A multi-point key with zero or one point is turned into a normal key before its
                // view is built.
                if (keyBean.getType() == KeyBean.TYPE_MUTIPOINT
                        && (keyBean.getPoints() == null || keyBean.getPoints().size() == 0 || keyBean.getPoints().size() == 1)) {
                    keyBean.setType(KeyBean.TYPE_NORMAL);
                }
                mDragView = (DragViewKey) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_KEY);
                // Reset, mouse-control and switch keys are only handed to DragItemManager; they
                // are never added to the layout or the map. Only the other types become visible
                // items.
                if (keyBean.getType() == KeyBean.TYPE_RESET) {
                    DragItemManager.getInstance().setResetItem(mDragView);
                } else if (keyBean.getType() == KeyBean.TYPE_MOUSE_CTRL) {
                    DragItemManager.getInstance().setMouseSettingItem(mDragView);
                } else if (keyBean.getType() == KeyBean.TYPE_SWITCH) {
                    if (keyBean.getSwitchExtra() != null) {
                        // onItemDoubleClick writes the extra as "first,key,1", so "59,96,1"
                        // registers under key 96 with first key 59. Fewer than three parts
                        // registers nothing.
                        String[] switchEx = keyBean.getSwitchExtra().split(",");
                        if (switchEx.length > 2) {
                            DragItemManager.getInstance().setTypeSwitchItem(Integer.parseInt(switchEx[1]), Integer.parseInt(switchEx[0]), mDragView);
                        }
                    }
                } else {
                    addView(mDragView, new LayoutParams(itemWidth, itemHeight));
                    dragViewItems.put(viewKey, mDragView);
                }
                mDragView.setOnDragViewItemDragListener(mDragViewItemDragListener);
                mDragView.setDeleteView(deleteView);
            } else if (isLoadLocalData) {
                mDragView = (DragViewKey) dragViewItems.get(viewKey);
            }
            if (mDragView != null) {
                mDragView.setData(keyBean);
            }
        }
    }

    /**
     * 根据按键配置更新拖动项（多击、双击、连点、组合键）
     * @param keyBean 按键配置
     * @param dragViewKey 对应的拖动项
     */
    public void updateKeyItem(KeyBean keyBean, DragViewKey dragViewKey) {
        // Reshapes the map after a key's bean has changed, so that the items match the new type
        // and shift state. Type 8 splits the key into one item per point, double point and double
        // auto click split it into two halves, and every other type collapses it back to one item.
        int key = keyBean.getKeycode();
        List points = keyBean.getPoints();
        int type = keyBean.getType();
        int index = 0;
        // For type 8, each point becomes its own item under key+20000, +21000 or +22000 with a
        // TAG_DIVIDE tag. At most three are built; a fourth point makes the method return.
        if (type == 8) {
            // If the item being edited is the one stored under the select or start suffix, it is
            // removed from both the layout and the map first.
            if (dragViewItems.containsKey(key + combSelectSuffix) && dragViewKey == dragViewItems.get(key + combSelectSuffix)) {
                removeView(dragViewItems.get(key + combSelectSuffix));
                dragViewItems.remove(key + combSelectSuffix);
            }
            if (dragViewItems.containsKey(key + combStartSuffix) && dragViewKey == dragViewItems.get(key + combStartSuffix)) {
                removeView(dragViewItems.get(key + combStartSuffix));
                dragViewItems.remove(key + combStartSuffix);
            }
            // With one point or none, any split items are removed and the key becomes normal
            // again. A single point moves the bean there and, if the plain item had been taken out
            // of the layout, adds it back with the new data.
            if (points == null || points.size() <= 1) {
                int combK_2 = key + 21000;
                int combK_3 = key + 22000;
                removeKeyItems(key + 20000);
                removeKeyItems(combK_2);
                removeKeyItems(combK_3);
                keyBean.setType(KeyBean.TYPE_NORMAL);
                if (points != null && points.size() == 1) {
                    keyBean.setX(((PointBean) points.get(0)).getX());
                    keyBean.setY(((PointBean) points.get(0)).getY());
                    if (dragViewItems.get("" + key) != null && indexOfChild(dragViewItems.get("" + key)) < 0) {
                        DragViewItem viewItem = dragViewItems.get("" + key);
                        viewItem.setTag(null);
                        addView(viewItem, new LayoutParams(itemWidth, itemHeight));
                        viewItem.setData(keyBean);
                    }
                }
                return;
            }
            // The plain item gives way to the split items built below.
            if (dragViewItems.containsKey("" + key)) {
                removeView(dragViewItems.get("" + key));
                dragViewItems.remove("" + key);
            }
            // 多击事件：每个触点一个拖动项
            for (; index < points.size(); index++) {
                PointBean point = (PointBean) points.get(index);
                KeyBean pointBean = new KeyBean();
                pointBean.setX(point.getX());
                pointBean.setY(point.getY());
                pointBean.setType(keyBean.getType());
                DragViewKey pointView = (DragViewKey) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_KEY);
                switch (index) {
                    case 0:
                        pointView.setTag("TAG_DIVIDE_ONE");
                        pointBean.setKeycode(key + 20000);
                        break;
                    case 1:
                        pointView.setTag("TAG_DIVIDE_TWO");
                        pointBean.setKeycode(key + 21000);
                        break;
                    case 2:
                        pointView.setTag("TAG_DIVIDE_THREE");
                        pointBean.setKeycode(key + 22000);
                        break;
                    default:
                        return;
                }
                addView(pointView, new LayoutParams(itemWidth, itemHeight));
                pointView.setOnDragViewItemDragListener(mDragViewItemDragListener);
                pointView.setDeleteView(deleteView);
                pointView.setData(pointBean);
                dragViewItems.put("" + pointBean.getKeycode(), pointView);
            }
        } else {
            // For the remaining types, the map key is first made to match the shift state. Shift
            // on: the item moves from "96" to "96_comb_59", and any other item already under that
            // key is dropped. Shift off: any shifted entry is removed, and the item takes the
            // plain key, replacing a different view stored there.
            if (dragViewKey.shiftEnabled) {
                int firstKey = dragViewKey.getFirstKey();
                String combKey = key + combSuffix + firstKey;
                if (dragViewItems.containsKey(combKey) && dragViewKey != dragViewItems.get(combKey)) {
                    removeView(dragViewItems.get(combKey));
                    dragViewItems.remove(combKey);
                }
                if (dragViewItems.containsKey("" + key) && dragViewKey == dragViewItems.get("" + key)) {
                    DragViewItem viewItem = dragViewItems.get("" + key);
                    dragViewItems.remove("" + key);
                    dragViewItems.put(combKey, viewItem);
                }
            } else {
                int firstKey = dragViewKey.getFirstKey();
                String combKey = key + combSuffix + firstKey;
                DragViewItem viewItem = dragViewItems.get(String.valueOf(key));
                if (dragViewItems.containsKey(combKey)) {
                    dragViewItems.remove(combKey);
                }
                if (viewItem == null) {
                    dragViewItems.put("" + key, dragViewKey);
                } else if (viewItem != dragViewKey) {
                    removeView(viewItem);
                    dragViewItems.remove(String.valueOf(key));
                    dragViewItems.put("" + key, dragViewKey);
                }
            }
            // Multi-point split items of this key are removed whatever the new type is.
            int combK_2 = key + 21000;
            int combK_3 = key + 22000;
            removeKeyItems(key + 20000);
            removeKeyItems(combK_2);
            removeKeyItems(combK_3);
            // Leaving the double types: if this item is one half of a pair (code above 20000), its
            // tag finds the base code and the other half is removed. For example, TAG_DOUBLE_ONE
            // with code 23096 gives base 96 and removes "24096", or "24096_comb_59" when shifted.
            if (keyBean.getType() != KeyBean.TYPE_DOUBLE_POINT && keyBean.getType() != KeyBean.TYPE_DOUBLE_AUTO_CLICK) {
                // 双击/连点拖动项改为其他类型时，删除另一半拖动项
                if (keyBean.getKeycode() > 20000) {
                    String tag = (String) dragViewKey.getTag();
                    if (tag != null) {
                        if ("TAG_DOUBLE_ONE".equals(tag)) {
                            key -= 23000;
                            String pairKey = "" + (key + 24000);
                            if (dragViewKey.shiftEnabled) {
                                pairKey = pairKey + combSuffix + dragViewKey.getFirstKey();
                            }
                            if (dragViewItems.get(pairKey) != null) {
                                removeItem(dragViewItems.get(pairKey));
                            }
                        } else if ("TAG_DOUBLE_TWO".equals(tag)) {
                            key -= 24000;
                            String pairKey = "" + (key + 23000);
                            if (dragViewKey.shiftEnabled) {
                                pairKey = pairKey + combSuffix + dragViewKey.getFirstKey();
                            }
                            if (dragViewItems.get(pairKey) != null) {
                                removeItem(dragViewItems.get(pairKey));
                            }
                        } else if ("TAG_DOUBLE_AUTO_START".equals(tag)) {
                            key -= 25000;
                            String pairKey = "" + (key + 26000);
                            if (dragViewKey.shiftEnabled) {
                                pairKey = pairKey + combSuffix + dragViewKey.getFirstKey();
                            }
                            if (dragViewItems.get(pairKey) != null) {
                                removeItem(dragViewItems.get(pairKey));
                            }
                        } else if ("TAG_DOUBLE_AUTO_END".equals(tag)) {
                            key -= 26000;
                            String pairKey = "" + (key + 25000);
                            if (dragViewKey.shiftEnabled) {
                                pairKey = pairKey + combSuffix + dragViewKey.getFirstKey();
                            }
                            if (dragViewItems.get(pairKey) != null) {
                                removeItem(dragViewItems.get(pairKey));
                            }
                        }
                    }
                }
            } else {
                int doubleType = keyBean.getType();
                // A half that is already split only copies its shared settings to its partner and
                // returns. Point halves copy four settings and auto halves only the frequency; for
                // example, 23096 + 24000 - 23000 gives partner 24096.
                if (keyBean.getKeycode() > 20000) {
                    // 已拆分的拖动项：同步另一半的配置
                    String tag = (String) dragViewKey.getTag();
                    if ("TAG_DOUBLE_ONE".equals(tag)) {
                        int pairCode = key + 24000 - 23000;
                        if (dragViewItems.containsKey("" + pairCode)) {
                            KeyBean data = (KeyBean) dragViewItems.get("" + pairCode).getData();
                            data.setUpmouse(keyBean.getUpmouse());
                            data.setDownupDelay(keyBean.getDownupDelay());
                            data.setGlobalctrl(keyBean.getGlobalctrl());
                            data.setResetMotion(keyBean.getResetMotion());
                            return;
                        }
                    }
                    if ("TAG_DOUBLE_TWO".equals(tag)) {
                        int pairCode = key + 23000 - 24000;
                        if (dragViewItems.containsKey("" + pairCode)) {
                            KeyBean data = (KeyBean) dragViewItems.get("" + pairCode).getData();
                            data.setUpmouse(keyBean.getUpmouse());
                            data.setDownupDelay(keyBean.getDownupDelay());
                            data.setGlobalctrl(keyBean.getGlobalctrl());
                            data.setResetMotion(keyBean.getResetMotion());
                            return;
                        }
                    }
                    if ("TAG_DOUBLE_AUTO_START".equals(tag)) {
                        int pairCode = key + 26000 - 25000;
                        if (dragViewItems.containsKey("" + pairCode)) {
                            ((KeyBean) dragViewItems.get("" + pairCode).getData()).setFreq(keyBean.getFreq());
                            return;
                        }
                    }
                    if ("TAG_DOUBLE_AUTO_END".equals(tag)) {
                        int pairCode = key + 25000 - 26000;
                        if (dragViewItems.containsKey("" + pairCode)) {
                            ((KeyBean) dragViewItems.get("" + pairCode).getData()).setFreq(keyBean.getFreq());
                        }
                    }
                    return;
                }
                // A whole key being made double is removed under its plain or shifted entry and
                // replaced by two halves. Both halves carry the shift state and the shared
                // settings.
                if (dragViewKey.shiftEnabled) {
                    int firstKey = dragViewKey.getFirstKey();
                    if (dragViewItems.containsKey(key + combSuffix + firstKey)) {
                        removeView(dragViewItems.get(key + combSuffix + firstKey));
                        dragViewItems.remove(key + combSuffix + firstKey);
                    }
                } else if (dragViewItems.containsKey("" + key)) {
                    removeView(dragViewItems.get("" + key));
                    dragViewItems.remove("" + key);
                }
                // 拆分为两个拖动项
                for (; index < 2; index++) {
                    DragViewKey pairView = (DragViewKey) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_KEY);
                    pairView.shiftEnabled = dragViewKey.shiftEnabled;
                    pairView.setFirstKey(dragViewKey.getFirstKey());
                    pairView.setOnDragViewItemDragListener(mDragViewItemDragListener);
                    pairView.setDeleteView(deleteView);
                    addView(pairView, new LayoutParams(itemWidth, itemHeight));
                    KeyBean pairBean = new KeyBean();
                    pairBean.setShiftkey(dragViewKey.getFirstKey());
                    pairBean.setUpmouse(keyBean.getUpmouse());
                    pairBean.setGlobalctrl(keyBean.getGlobalctrl());
                    pairBean.setDesc(keyBean.getDesc());
                    pairBean.setDownupDelay(keyBean.getDownupDelay());
                    pairBean.setResetMotion(keyBean.getResetMotion());
                    pairBean.setFreq(keyBean.getFreq());
                    // The first half sits at (x, y) with code key+23000 for double point or
                    // key+25000 for auto click. The second sits at (endX, endY) with key+24000 or
                    // key+26000, so key 96 as double point gives 23096 and 24096.
                    if (index == 0) {
                        pairView.setTag(doubleType == KeyBean.TYPE_DOUBLE_POINT ? "TAG_DOUBLE_ONE" : "TAG_DOUBLE_AUTO_START");
                        pairBean.setX(keyBean.getX());
                        pairBean.setY(keyBean.getY());
                        int pairCode;
                        if (doubleType == KeyBean.TYPE_DOUBLE_POINT) {
                            pairCode = key + 23000;
                        } else {
                            pairCode = key + 25000;
                        }
                        pairBean.setKeycode(pairCode);
                        String pairKey = "" + pairCode;
                        if (dragViewKey.shiftEnabled) {
                            pairKey = pairKey + combSuffix + dragViewKey.getFirstKey();
                        }
                        dragViewItems.put(pairKey, pairView);
                    } else {
                        pairView.setTag(doubleType == KeyBean.TYPE_DOUBLE_POINT ? "TAG_DOUBLE_TWO" : "TAG_DOUBLE_AUTO_END");
                        pairBean.setX(keyBean.getEndX());
                        pairBean.setY(keyBean.getEndY());
                        int pairCode;
                        if (doubleType == KeyBean.TYPE_DOUBLE_POINT) {
                            pairCode = key + 24000;
                        } else {
                            pairCode = key + 26000;
                        }
                        pairBean.setKeycode(pairCode);
                        String pairKey = "" + pairCode;
                        if (dragViewKey.shiftEnabled) {
                            pairKey = pairKey + combSuffix + dragViewKey.getFirstKey();
                        }
                        dragViewItems.put(pairKey, pairView);
                    }
                    pairBean.setType(doubleType);
                    pairView.setData(pairBean);
                }
            }
            if (keyBean.getType() == KeyBean.TYPE_FIREKEY) {
                // 只允许一个按键使用该类型，其余改为单击
                for (DragViewItem viewItem : dragViewItems.values()) {
                    if (viewItem instanceof DragViewKey && viewItem.getData() instanceof KeyBean) {
                        KeyBean data = (KeyBean) viewItem.getData();
                        if (data.getType() == KeyBean.TYPE_FIREKEY && keyBean.getKeycode() != data.getKeycode()) {
                            data.setType(KeyBean.TYPE_NORMAL);
                            viewItem.onSettingChanged(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to the full constructor, which runs initLayout, and only then stores the package
     * name, so initLayout sees the empty default.
     */
    public DragViewContainer(Context c, String gamePck) {
        this(c, null, 0);
        gamePkgName = gamePck;
    }

    /**
     * Reads the screen size and sizes the toolbar from it. Landscape uses fixed dimensions;
     * portrait uses twice the sum of the selector height and the button spacing.
     */
    private void initLayout() {
        adapterListener = new AdapterEventListener();
        viewFactory = DragViewFactory.create();

        combinedKeyBottomMargin = DensityUtil.getDimenPx(getContext(), R.dimen.dragv_item_combined_first_key_bott_margin);
        screenWidth = ScreenUtils.getScreenWidth(getContext(), true);
        screenHeight = ScreenUtils.getScreenHeight(getContext(), true);
        Logger.info(logTag, "init > screen(%d, %d)", screenWidth, screenHeight);
        if (screenWidth > screenHeight) { // 横屏
            configWidth = DensityUtil.getDimenPx(getContext(), R.dimen.dragv_config_set_whole_width);
            configHeight = DensityUtil.getDimenPx(getContext(), R.dimen.keys_map_dev_denoter_size);
        } else if (screenWidth <= screenHeight) {// 竖屏
            configWidth = DensityUtil.getDimenPx(getContext(), R.dimen.dragv_config_set_whole_width_port);
            configHeight = (DensityUtil.getDimenPx(getContext(), R.dimen.keys_map_item_selector_height)
                    + DensityUtil.getDimenPx(getContext(), R.dimen.keys_map_btns_spacing_width)) * 2;
            Logger.info(logTag, "init > phone portait, and leaved container w:%d; h:%d..", configWidth, configHeight);
        }
        containerWidth = screenWidth;
        containerHeight = screenHeight;

        // A posted runnable runs after the first layout pass, once the measured size is known;
        // until then panels use the screen size.
        post(this::updateSizeFromMeasure);// 在Measure结束后获得父容器大小
        // deviceWriter stays null when no device is selected at construction; the writes make it.
        if (HjDeviceManager.getInstance().getSelectedHJDevice() == null) {
            return;
        }
        deviceWriter = new ConfigTransfer(getContext());
    }

    // 更新大小
    private void updateSizeFromMeasure() {
        containerWidth = getMeasuredWidth();
        containerHeight = getMeasuredHeight();
    }

    /**
     * 显示设置层
     * @param device 设备类型
     */
    public void showAllOperations(int device) {
        // Starts an editing session. The map is reset and the toolbar built for the device, then a
        // load is started whose result arrives in onReady. After that the marker and history are
        // created, the container registers on the bus and both managers are initialised with the
        // new map. Overlay mode, where the factory is already initialised, gets no background, no
        // history and no guide.
        if (dragViewItems != null) {
            dragViewItems.clear();
            clearItems();
            dragViewItems = null;
        }

        dataSaved = false;
        dragViewItems = new ConcurrentHashMap<>();// 初始化拖动项容器
        Logger.warn(logTag, "showAllOpr, dev:%d.", device);
        initToolBar(device);
        final boolean overlayMode = isOverlayMode();
        dataManager = new KeysMapManager(getContext(), overlayMode);
        dataManager.setReadyListener(this).loadParams(gamePkgName, null, device);// 加载本地配置数据
        // Reset after loadParams so that the coming onReady registers the input listener exactly
        // once.
        keyListenerRegistered.set(false);
        // Must be set before initCurrentView, which creates the history only when this is true.
        stepEnabled = !viewFactory.getInitialized();
        initCurrentView();// 初始化当前可选中拖动项
        MessageBus.getInstance().register(this);// 注册消息监听器
        if(!isOverlayMode()) {
            if (TextUtils.equals(gamePkgName, "com.tencent.tmgp.sgame")) {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.keys_map_ui_bg_color));
            } else {
                setBackgroundResource(R.drawable.drag_view_full_screen_rect_bg);
            }
        }
        containerState = 1;

        // Both managers receive this same map object, so they must be initialised again whenever
        // the map is replaced.
        DragItemManager.getInstance().init(this, dragViewItems);
        SettingViewManager.getInstance().init(this, mDragViewItemDragListener, deleteView);
        // The first session shows the guide; KeyMapWindowHelper keeps that it has been shown.
        if (!isOverlayMode() && (Boolean) KeyMapWindowHelper.getInstance().get("key_show_drag_guide", true)) showGuide();
    }

    private void showGuide() {
        // The guide is marked as shown before it is displayed, so it appears at most once even if
        // the session ends early.
        KeyMapWindowHelper.getInstance().put("key_show_drag_guide", false);
        guideView = new DragGuideView(getContext());
        addView(guideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        guideView.showNext();
    }

    /**
     * The guide moves on when target is laid out (GuideMeasureListener), or after a second (37521).
     */
    private void nextGuideStepOn(View target) {
        guideAnchor = target;
        guideLayoutListener = new GuideMeasureListener();
        guideLayoutListener.container = this;
        guideLayoutListener.targetView = target;
        target.getViewTreeObserver().addOnGlobalLayoutListener(guideLayoutListener);
        // GuideMeasureListener cancels this timeout if the target is laid out first. Whichever
        // path runs, it removes the layout listener and calls showNext.
        guideHandler.sendEmptyMessageDelayed(37521, 1000L);
    }

    /**
     * The guide takes itself away after its last step (or a swipe left skips it): it then blocks
     * nothing more.
     */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == guideView) guideView = null;
    }

    public boolean isOverlayMode() {
        // Overlay mode means the factory reports that it is initialised. In that mode the toolbar
        // is hidden, no history is kept and device input is ignored.
        return viewFactory != null && viewFactory.getInitialized();
    }

    @Override
    protected void onAttachedToWindow() {
        containerState = 1;
        super.onAttachedToWindow();
    }

    /**
     * Produces the default name followed by the device nickname in brackets. Passing -1 uses the
     * toolbar's device. Message 5 and the load panel test names against the same default prefix to
     * tell automatic saves from named ones.
     */
    private String buildDataName(int device) {
        if (isOverlayMode()) return "";
        String nameHolder = getContext().getString(R.string.dragv_config_save_data_name_when_direct_close);
        device = (device == -1) ? toolBar.getDevType() : device;
        return String.format(Locale.getDefault(), "%s(%s)", nameHolder, DeviceNames.getNickName(getContext(), device));
    }

    /**
     * Ends the session. Unless a named save already happened or overlay mode is on, the items are
     * saved: as a params entry under the default name when there is more than one history step,
     * and always as the bean. With no items, an empty ParamsBean is saved under the current title
     * instead. Afterwards every item and panel is removed, the manager cleared, and the input,
     * writer and bus listeners dropped.
     */
    public void hideAllOperations() {
        final boolean overlayMode = isOverlayMode();
        if (dataManager == null) dataManager = new KeysMapManager(getContext(), overlayMode);
        if (!dataSaved && !overlayMode) {
            String auidName = null;
            if (dragViewItems != null && dragViewItems.size() > 0) {
                currentParams = dataManager.buildParamsFromViews(dragViewItems, 0);
                auidName = buildDataName(-1);
                Logger.info(logTag, "hideAllOpr, change step:%d; params:%s.", stepRecorder.size(), currentParams);
                if (stepRecorder.size() > 1) dataManager.saveParams(currentParams, auidName, null, toolBar.getDevType());
            } else {
                currentParams = new ParamsBean();
                ParamsFileBean fileBean = dataManager.getCurrentParams();
                if (fileBean != null) auidName = fileBean.title;
            }
            dataManager.saveBean(getContext(), currentParams, auidName,
                    toolBar != null ? toolBar.getDevType(): InputEventDispatcher.getInstance().getDeviceType());
        }
        // Set before clearing so that a load arriving afterwards finds the released state.
        containerState = 2;

        clearItems();

        if (toolBar != null) {
            removeView(toolBar);
            toolBar = null;
        }
        if (currentView != null) {
            removeView(currentView);
            currentView = null;
        }
        if (configContainer != null) {
            removeView(configContainer);
            configContainer = null;
        }
        if (loadContainer != null) {
            removeView(loadContainer);
            loadContainer = null;
        }
        if (simpleContainer != null) {
            removeView(simpleContainer);
            simpleContainer = null;
        }
        if (settingContainer != null) {
            removeView(settingContainer);
            settingContainer = null;
        }
        if (saveContainer != null) {
            removeView(saveContainer);
            saveContainer = null;
        }
        if (hasParentView) {
            hasParentView = false;
            removeView(parentView);
            parentView = null;
        }
        if (dataManager != null) {
            dataManager.clearParams();
            dataManager = null;
        }

        unregisterKeyListener();
        if (deviceWriter != null) {
            deviceWriter.unregister();
        }

        MessageBus.getInstance().unregister(this);// 取消注册消息监听器
    }

    /**
     * 更新当前可选中拖动项位置
     * @param show 是否显示
     * @param x X坐标
     * @param y Y坐标
     */
    private void updateCurrentView(boolean show, int x, int y) {
        // When a setting item is current, that item is moved to the point instead and the marker
        // is left as it is. Otherwise the marker is added if needed, all setting items are removed
        // and the marker animates to the point.
        if (show) {
            if (SettingViewManager.getInstance().getCurrentItem() != null) {
                SettingViewManager.getInstance().showItemAt(SettingViewManager.getInstance().getCurrentItem(), x, y);
            } else {
                SettingViewManager.getInstance().removeAllSettingItems();
                if (currentView.getParent() == null) {
                    addView(currentView, new LayoutParams(itemWidth, itemHeight));
                }
                currentView.setVisibility(View.VISIBLE);
                currentView.animateToPosition(x, y, true);
                // The marker's first appearance while the guide is up advances the guide, only
                // once per container.
                if (guideView != null && pendingState.compareAndSet(false, true)) nextGuideStepOn(currentView);
            }
        } else {
            currentView.setVisibility(View.GONE);
            if (currentView.getParent() != null) {
                removeView(currentView);
            }
        }
    }

    private void initToolBar(int device) {
        // Returns early when a toolbar already exists, so the device type and listener are set
        // only when it is first created.
        if (toolBar != null) return;
        toolBar = new KeysMapToolBar(getContext(), gamePkgName);
        deleteView = toolBar.getRecycler();
        toolBar.setDevType(device);
        toolBar.setOnBtnClickListener(new KeysMapToolBar.ToolBarListener() {

            // Writes the current items to the device with mode 0. On success the toolbar slides
            // off to the left over 300 ms, and then bus message 7 is sent. The deviceWriter is made
            // here when no device was selected while the container was built.
            @Override
            public void onExit() {
                // The writer's callback is replaced on every exit or save, so only the latest
                // request gets the result. On success the toolbar slides away before bus message 7
                // is sent.
                DragItemManager.getInstance().showLoading("");
                if (deviceWriter == null) deviceWriter = new ConfigTransfer(getContext());
                deviceWriter.setCallback(new ConfigTransfer.DefaultCallback() {
                    @Override
                    public void onModeChanged(int errorCode) {
                        DragItemManager.getInstance().hideLoading();
                        if (errorCode != 0) {
                            showWriteError(errorCode);
                        } else {
                            if (toolBar != null) {
                                toolBar.animate().alpha(0).translationX(-screenWidth)
                                        .setDuration(300L)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                notifyStateChanged();
                                            }
                                        }).start();
                            } else {
                                notifyStateChanged();
                            }
                        }
                    }
                });
                writeToDevice(0);
            }

            // Builds the params from the items with pattern 0 and sends them with the given mode.
            // Without a selected device nothing is written and the state change is reported at
            // once.
            private void writeToDevice(int device) {
                if (HjDeviceManager.getInstance().getSelectedHJDevice() == null) {
                    notifyStateChanged();
                    return;
                }
                ParamsBean params = dataManager.buildParamsFromViews(dragViewItems, 0);
                if (params == null) return;
                ConfigData data = new ConfigData();
                data.setMode(device);
                data.setPackageName(gamePkgName);
                data.setParams(params);
                deviceWriter.transfer(data);
                Logger.info(logTag, "save to device data is " + params.toString());
            }

            // Outside an AppCompatActivity only a toast is shown. Otherwise the error is reported,
            // any earlier error dialog is removed and a new one is added. Error code 1 gets its
            // own message and no image; other codes show a reconnect image chosen by whether the
            // device type is 3. In this branch confirming always finishes the activity.
            private void showWriteError(int errorCode) {
                if (!(getContext() instanceof AppCompatActivity)) {
                    ToastUtils.show(getContext(), getContext().getString(R.string.touch_data_write_error), Toast.LENGTH_SHORT);
                    return;
                }
                GlobalExceptionHelper.getInstance().reportError(new Exception("写硬件错误,error code:"+errorCode));
                FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                Fragment loadTip = fm.findFragmentByTag("on_write_error");
                if (loadTip != null) {
                    fm.beginTransaction().remove(loadTip).commitAllowingStateLoss();
                }
                SimpleDialogFragment fragment = SimpleDialogFragment.newInstance(0,
                        getContext().getString(R.string.write_device_error_title),
                        getContext().getString(errorCode == 1 ? R.string.write_device_1_error_msg : R.string.write_device_error_msg),
                        getContext().getString(R.string.drag_config_text_confirm), "","",
                        errorCode == 1 ? -1
                                : toolBar.getDevType() == 3 ? R.drawable.reconnect_d3_gif : R.drawable.reconnect_k3_gif, 0);
                fragment.setListener(new SimpleDialogFragment.NoOpDialogListener() {
                    @Override
                    public void onConfirm(int whichButton) {
                        if (getContext() instanceof Activity)
                            ((AppCompatActivity) getContext()).finish();
                        else
                            notifyStateChanged();
                    }
                });
                fm.beginTransaction().add(fragment, "on_write_error").commitAllowingStateLoss();
            }

            @Override
            public void onSelectData() {
                showLoadContainer(toolBar.getDevType());
            }

            @Override
            public void onReset() {
                // doReset runs through the deferred manager: it deletes the saved params, waits
                // 200 ms and loads again, so the new items arrive through onReady.
                DeferredHolder.getDeferredManager().when(this::doReset)
                        .done((DoneCallback<Void>) result -> onResetDone(result))
                        .fail((FailCallback<Throwable>) error -> onResetFailed(error));
            }

            private void doReset() {
                if (dataManager == null || toolBar == null) return;
                boolean result = dataManager.deleteParams("");
                Logger.info(logTag, "onReset, last rec cleared:%b.", result);
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the wait because hideAllOperations may have set both fields
                // to null in the meantime.
                if (dataManager == null || toolBar == null) return;
                dataManager.loadParams(gamePkgName, null, toolBar.getDevType());
            }

            private void onResetFailed(Throwable t) {
                Logger.debug(logTag, "reset keys map data, failed.", t);
            }

            private void onResetDone(Void res) {

            }

            // Shows the loading indicator, writes with the given mode (1 for auto, 2 for manual)
            // and hides the indicator when the writer answers. On success a dialog explains the
            // result unless the user turned it off; its checkbox stores that choice in
            // key_show_save_guide. Otherwise a toast confirms the save. A fixed character range of
            // the message is coloured red.
            private void saveWithMode(int mode) {
                DragItemManager.getInstance().showLoading("");
                if (deviceWriter == null) deviceWriter = new ConfigTransfer(getContext());
                deviceWriter.setCallback(new ConfigTransfer.DefaultCallback() {
                            @Override
                            public void onModeChanged(int errorCode) {
                                DragItemManager.getInstance().hideLoading();
                                if (errorCode != 0) {
                                    showWriteError(errorCode);
                                    return;
                                }
                                boolean isCheck = (Boolean) KeyMapWindowHelper.getInstance().get("key_show_save_guide", true);
                                if (isCheck) {
                                    FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                    Fragment loadTip = fm.findFragmentByTag(logTag);
                                    if (loadTip != null) {
                                        fm.beginTransaction().remove(loadTip).commitAllowingStateLoss();
                                    }
                                    SimpleDialogFragment.SafeSpannableStringBuilder embracePrompt = SimpleDialogFragment
                                            .wrapSpannable(getContext().getString(R.string.write_device_success_msg));
                                    embracePrompt.setSpan(new ForegroundColorSpan(Color.RED), 26, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    SimpleDialogFragment.SafeSpannableStringBuilder cannotShowAgain = SimpleDialogFragment
                                            .wrapSpannable(getContext().getString(R.string.close));
                                    cannotShowAgain.setSpan(new ForegroundColorSpan(Color.BLUE), 0, cannotShowAgain.length(),
                                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    SimpleDialogFragment fragment = SimpleDialogFragment.newInstance(
                                            0,
                                            getContext().getString(R.string.write_device_success_title),
                                            embracePrompt,
                                            cannotShowAgain,
                                            "",
                                            getContext().getString(R.string.no_more),
                                            new float[]{0.5f, 0});
                                    fragment.setListener(new SimpleDialogFragment.NoOpDialogListener() {
                                        @Override
                                        public void onChecked(int whichButton, boolean isChecked) {
                                            if (isChecked) {
                                                KeyMapWindowHelper.getInstance().put("key_show_save_guide", false);
                                            } else {
                                                KeyMapWindowHelper.getInstance().put("key_show_save_guide", true);
                                            }
                                        }
                                    });
                                    fragment.show(fm, logTag);
                                } else {
                                    ToastUtils.show(getContext(), getContext().getString(R.string.touch_data_m_save_success), Toast.LENGTH_SHORT);
                                }
                            }
                        });

                writeToDevice(mode);
            }

            @Override
            public void onSaveAuto() {
                saveWithMode(1);
            }

            @Override
            public void onSaveManual() {
                saveWithMode(2);
            }

            @Override
            public void onSaveData() {
                saveData();
            }

            @Override
            public void onSettings() {
                showSettingContainer();
            }

            @Override
            public void onShowKeys() {
                showSimpleContainer();
            }

            @Override
            public synchronized void onSpecialKeySelected(int device) {
                // device carries the item key 10005 or 10006 here. Both keys are cleared, so only
                // one such pad exists.
                removeKeyItems(10006);
                removeKeyItems(10005);

                DragViewItem mDragView = (DragViewItem) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_DOR);
                placeItem(device, mDragView, dorWidth, dorHeight, screenWidth / 2, screenHeight / 2);
                // The tag passed is "3" for 10006 and "1" for any other value.
                mDragView.onBoundsChangedWithTags(device, -1, screenWidth / 2, screenHeight / 2, String.valueOf(device == 10006 ? 3 : 1));

                // Afterwards every key bound to any direction pad is removed.
                removeDirectionKeys();

                SettingViewManager.getInstance().removeAllSettingItems();
                updateCurrentView(false, 0, 0);
            }
        });
        LayoutParams params = new LayoutParams(configWidth, configHeight);
        params.leftMargin = (screenWidth - configWidth) / 2;
        params.topMargin = 100;
        addView(toolBar, params);
        if (isOverlayMode()) toolBar.setVisibility(View.GONE);
    }

    private void initCurrentView() {
        // Must run after initToolBar so the marker gets the recycler as its delete view. Deleting
        // the marker only hides it, and clicking it opens the config panel.
        if (stepEnabled) stepRecorder = new ActionHistory();
        currentView = new DragViewCurrent(getContext());
        currentView.setDeleteView(deleteView);// 设置删除view（回收站）
        currentView.setCanDelete(true);
        currentView.setTheme(currentView.getThemeByCurData());// 设置按键图标
        updateCurrentView(false, 0, 0);

        // 当前拖动项监听器
        currentView.setOnDragViewItemDragListener(new DragViewItem.DragItemListener() {

            @Override
            public void onItemTouchBegin(DragViewItem viewItem) {
            }

            @Override
            public void onItemDelete(DragViewItem viewItem) {
                updateCurrentView(false, 0, 0);
            }

            @Override
            public void onItemDrag(DragViewItem viewItem) {
                if (toolBar != null) toolBar.setDeleteIconShown(true);
            }

            @Override
            public void onItemClick(DragViewItem viewItem) {
                showConfigContainer(viewItem);
            }

            @Override
            public void onItemRelease(DragViewItem viewItem) {
                if (toolBar != null) toolBar.setDeleteIconShown(false);
            }

            @Override
            public void onItemTouch(MotionEvent event) {
            }

            @Override
            public void onItemLongClick(DragViewItem viewItem) {

            }

            @Override
            public void onItemDoubleClick(DragViewItem viewItem) {

            }

            @Override
            public void onItemZoom(DragViewItem viewItem) {

            }

        });
    }

    // 批量设置监听器
    private DragViewItem.DragItemListener mDragViewItemDragListener = new DragViewItem.DragItemListener() {

        // Shared by every placed item. A touch that closes an open panel is used up by closing it;
        // otherwise the item becomes the setting manager's current item.
        @Override
        public void onItemTouchBegin(DragViewItem viewItem) {
            if (closeAllContainers()) {
                return;
            }
            Logger.info(logTag, "mDragViewItemDragListener onTouchBegin() key:%s; showState:%s.", viewItem, showState);

            SettingViewManager.getInstance().commitItem(viewItem);
        }

        @Override
        public void onItemDelete(DragViewItem viewItem) {
            // Setting items belong to SettingViewManager. Other items leave the map, and during
            // the guide the guide is told.
            if (viewItem.isSetting()) {
                SettingViewManager.getInstance().removeItem(viewItem);
            } else {
                removeItem(viewItem);
                if (guideView != null) guideView.onItemRemoved();
            }
        }

        @Override
        public void onItemDrag(final DragViewItem viewItem) {
            closeAllContainers();
            if (toolBar != null) toolBar.setDeleteIconShown(true);
        }

        @Override
        public void onItemClick(DragViewItem viewItem) {
            // Nothing opens while a panel was just closed or the guide is up. A macro key starts
            // recording; any other item opens the config panel.
            if (viewItem.isSetting()) return;
            Logger.info(logTag, "onClick");
            if (closeAllContainers()) {
                return;
            }
            if (guideView != null) return;
            // A macro key (type 16) records its macro instead of opening a panel.
            if (viewItem.getData() instanceof KeyBean && ((KeyBean) viewItem.getData()).getType() == KeyBean.TYPE_MACRO) {
                showMacroView(viewItem);
                return;
            }
            showConfigContainer(viewItem);
        }

        @Override
        public void onItemRelease(DragViewItem viewItem) {
            if (toolBar != null) {
                Logger.info(logTag, "mDragViewItemDragListener, onDragEnd():viewItem:%s; showState:%s", viewItem, showState);
                // The step stored here is an empty ParamsBean. It only raises the step count that
                // hideAllOperations compares with 1.
                if (stepEnabled) stepCount = stepRecorder.addParams(new ParamsBean(), stepCount);
                toolBar.setDeleteIconShown(false);
                // Items placed during the guide get their bin once they have been dragged.
                viewItem.setDeleteView(deleteView);
            }
        }

        @Override
        public void onItemTouch(MotionEvent event) {
            if (guideView != null) guideView.dispatchGuideTouch(event);
        }

        @Override
        public void onItemLongClick(DragViewItem viewItem) {
        }

        @Override
        public void onItemDoubleClick(DragViewItem viewItem) {
            // Only click-type keys can have a type-switch item. It is fetched from DragItemManager
            // or, if missing, created as typed key 1006 with switchExtra "first,key,1" and
            // registered. It then opens in the config panel; other keys show a tip instead.
            if (viewItem.isSetting()) return;
            Logger.info(logTag, String.format("onDoubleClick >> items data :%s", viewItem.getData().toString()));
            if (viewItem instanceof DragViewKey) {
                DragViewKey dragViewKey = (DragViewKey) viewItem;
                if (dragViewKey.isClickType()) {
                    DragViewKey clone = (DragViewKey) DragItemManager.getInstance().getTypeSwitchItem(dragViewKey.getKey(), dragViewKey.getFirstKey());
                    if (clone == null) {
                        clone = new DragViewKey(getContext());
                        clone.createTypedKey(1006);
                        if (clone.getData() instanceof KeyBean) {
                            ((KeyBean) clone.getData()).setSwitchExtra(String.format("%s,%s,%s", dragViewKey.getFirstKey(), dragViewKey.getKey(), 1));
                        }
                        DragItemManager.getInstance().setTypeSwitchItem(dragViewKey.getKey(), dragViewKey.getFirstKey(), clone);
                    }
                    showConfigContainer(clone);
                } else {
                    TastyToast.makeText(getContext(), getResources().getString(R.string.tip_double_click_enable), Toast.LENGTH_SHORT, 3);
                }
            }
        }

        @Override
        public void onItemZoom(DragViewItem viewItem) {
            // 拖动项改变大小
        }
    };

    /**
     * 保存数据名称
     * @param name 名称
     */
    private void saveAppliedDataName(String name) {
        ContentValues values = new ContentValues();
        values.put("applied_data_name", name);
    }

    @Override
    public boolean handle(MessageBus.Message2 message) {
        // 在准星键下方放置选择键
        if ((message.what == 2 || message.what == 3) &&
                dragViewItems.containsKey("10003")) {
            DragViewItem viewItem = dragViewItems.get("10003");
            // The selection key goes half an item width right of the mouse item's left edge and
            // 1.5 pad heights below its top. Message 2 places key 25 and message 3 places key 26,
            // and both are removed first so that only one exists.
            int x = viewItem.getLeft() + itemWidth / 2;
            int y = (int) (viewItem.getTop() + dorHeight * 1.5);
            DragViewItem newSelect = new DragViewKey(getContext());
            newSelect.setTag("TAG_BINDED_STARAFE");
            removeKeyItems(25);
            removeKeyItems(26);
            switch (message.what) {
                case 2:
                    placeItem(25, newSelect, itemWidth, itemHeight, x, y);
                    newSelect.onBoundsChanged(25, -1, x, y);
                    break;

                case 3:
                    placeItem(26, newSelect, itemWidth, itemHeight, x, y);
                    newSelect.onBoundsChanged(26, -1, x, y);
                    break;
            }
            return true;
        }

        // 保存数据
        if (message.what == 5) {
            String name = message.data.getString("title");
            String desc = message.data.getString("save_data_description");
            boolean isSaveCurrent = message.data.getBoolean("save_before_load", false);
            if (isSaveCurrent) {
                currentParams = dataManager.buildParamsFromViews(dragViewItems, 1);
            } else {
                final String defaultName = getContext().getString(R.string.dragv_config_save_data_name_when_direct_close);
                if (!TextUtils.isEmpty(name) && !name.startsWith(defaultName)) {
                    saveAppliedDataName(name);
                }
            }
            int defDevice = InputEventDispatcher.getInstance().getDeviceType();
            int dev = toolBar != null ? toolBar.getDevType() : defDevice;
            // 发送保存数据请求
            if (dataManager.saveParams(currentParams, name, desc, dev)) {
                Logger.info(logTag, "event bus, finished save:%s; dev:%d.", name, dev);
                if (!isSaveCurrent) {
                    dataManager.saveViews(getContext(), dragViewItems, 1, name, dev);
                    dataSaved = true;
                    notifyStateChanged();
                }
            } else {
                TastyToast.makeText(getContext(), getResources().getString(R.string.toast_save_failed), Toast.LENGTH_SHORT, 3);
            }
            return true;
        }

        // 复制输入项/指定位置输入
        if (message.what == 8 || message.what == 9) {
            // Message 9 adds a fixed-size point marker at the bean's end point and locks the key's
            // own item until the marker is clicked. Message 8 adds a resizable marker sized by the
            // bean's radius, or by the motion size when the radius is 0. Dragging writes the
            // marker's origin back into the bean's end point, zooming writes its radius, and
            // clicking removes the marker.
            closeAllContainers();
            if (newItemView != null && indexOfChild(newItemView) > -1) {
                removeView(newItemView);
            }
            newItemView = new DragViewItem(getContext());
            LayoutParams lp = null;
            if (message.what == 9) {
                newItemView.setTextViewKey(getContext().getString(R.string.drag_config_enter_point));
                newItemView.setCanZoom(false);
                newItemView.getTextViewKey().setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
                DragViewItem viewItem = dragViewItems.get("" + ((KeyBean) message.event).getKeycode());
                viewItem.setCanDrag(false);
                viewItem.setCanClick(false);
                if (message.event instanceof KeyBean) {
                    lp = new LayoutParams(itemWidth, itemHeight);
                    lp.leftMargin = ((KeyBean) message.event).getEndX() - itemWidth / 2;
                    lp.topMargin = ((KeyBean) message.event).getEndY() - itemHeight / 2;
                    // A margin past the screen edge is pulled back by one item size; for example,
                    // endX 2000 on a 1920 screen with item width 100 gives 1950, which becomes
                    // 1820. A negative margin becomes 0.
                    if (lp.leftMargin > screenWidth) {
                        lp.leftMargin = screenWidth - itemWidth;
                    } else if (lp.leftMargin < 0) {
                        lp.leftMargin = 0;
                    }
                    if (lp.topMargin > screenHeight) {
                        lp.topMargin = screenHeight - itemHeight;
                    } else if (lp.topMargin < 0) {
                        lp.topMargin = 0;
                    }
                }
            } else {
                newItemView.setTextViewKey(getContext().getString(R.string.drag_config_text_confirm));
                newItemView.setCanZoom(true);
                newItemView.setViewSize(motionWidth, motionHeight);
                if (message.event instanceof KeyBean) {
                    int width = motionWidth;
                    int height = motionHeight;
                    if (((KeyBean) message.event).getR() > 0) {
                        width = ((KeyBean) message.event).getR() * 2;
                        height = ((KeyBean) message.event).getR() * 2;
                    }
                    lp = new LayoutParams(width, height);
                    // An end point of (0, 0) means none has been chosen yet, so the marker is
                    // centred and the screen centre becomes the end point.
                    if (((KeyBean) message.event).getEndX() == 0
                            && ((KeyBean) message.event).getEndY() == 0) {
                        lp.leftMargin = (screenWidth - width) / 2;
                        lp.topMargin = (screenHeight - width) / 2;

                        ((KeyBean) message.event).setEndX((screenWidth) / 2);
                        ((KeyBean) message.event).setEndY((screenHeight) / 2);
                    } else {
                        lp.leftMargin = ((KeyBean) message.event).getEndX() - width / 2;
                        lp.topMargin = ((KeyBean) message.event).getEndY() - width / 2;
                    }
                }

            }
            newItemView.setOnDragViewItemDragListener(
                    new DragViewItem.DragItemListener() {

                        @Override
                        public void onItemDrag(DragViewItem dragView) {
                            int x = dragView.getOriginX();
                            int y = dragView.getOriginY();
                            if (message.event instanceof KeyBean) {
                                ((KeyBean) message.event).setEndX(x);
                                ((KeyBean) message.event).setEndY(y);
                            }

                        }

                        @Override
                        public void onItemClick(DragViewItem dragView) {
                            newItemView.setOnDragViewItemDragListener(null);
                            removeView(newItemView);
                            if (dragViewItems != null) {
                                DragViewItem viewItem = dragViewItems.get("" + ((KeyBean) message.event).getKeycode());
                                if (viewItem != null) {
                                    viewItem.setCanDrag(true);
                                    viewItem.setCanClick(true);
                                }
                            }
                        }

                        @Override
                        public void onItemTouch(MotionEvent event) {
                        }

                        @Override
                        public void onItemTouchBegin(DragViewItem viewItem) {

                        }

                        @Override
                        public void onItemZoom(DragViewItem dragView) {
                            if (message.event instanceof KeyBean) {
                                ((KeyBean) message.event).setR(dragView.getRadius());
                            }
                        }

                        @Override
                        public void onItemDelete(DragViewItem viewItem) {

                        }

                        @Override
                        public void onItemLongClick(DragViewItem viewItem) {

                        }

                        @Override
                        public void onItemRelease(DragViewItem viewItem) {

                        }

                        @Override
                        public void onItemDoubleClick(DragViewItem viewItem) {

                        }
                    });
            addView(newItemView, lp);
            return true;
        }
        return false;
    }

    // 注册按键监听器
    private void registerKeyListener() {
        // Panels remove this listener while they are open and add it back when they exit, so
        // device input is not handled behind a panel.
        InputEventDispatcher.getInstance().addListener(adapterListener);
    }

    // 取消按键监听器
    private void unregisterKeyListener() {
        InputEventDispatcher.getInstance().removeListener(adapterListener);
    }

    /**
     * 显示配置界面容器
     * @param viewK 当前展示的拖动项
     */
    private void showConfigContainer(DragViewItem viewK) {
        // Created once and reused. Its exit only removes it from the layout, so it is added again
        // when it is next needed. Device changes made in the panel go through switchDeviceType.
        if (configContainer == null) {
            configContainer = new DragViewConfigContainer(getContext(), dragViewItems);
            configContainer.setOnExitListener(new DragViewConfigContainer.ExitListener() {
                @Override
                public void onExit() {
                    removeView(configContainer);
                    registerKeyListener();
                }

                @Override
                public void onDeviceChanged(int device) {
                    switchDeviceType(device);
                }
            });
        }

        if (indexOfChild(configContainer) < 0) {
            LayoutParams params = new LayoutParams(containerWidth, containerHeight);
            addView(configContainer, params);
        }
        unregisterKeyListener();
        configContainer.setConfigDragViewItem(viewK);
        configContainer.refreshItems();
        configContainer.show();
    }

    private void closeConfigContainer() {
        // Closing the config panel counts as one history step.
        if (configContainer.isShown()) {
            configContainer.onBackClick();
            if (stepEnabled) stepCount = stepRecorder.addParams(new ParamsBean(), stepCount);
        }
    }

    /**
     * 显示加载数据界面容器
     */
    private void showLoadContainer(int device) {
        // Built once with this session's manager; later calls only set the device. Its exit
        // removes it and restores the input listener.
        if (loadContainer == null) {
            loadContainer = new DragViewLoadContainer(getContext(), dataManager, device);
            loadContainer.setOnDataChangedListenr(loadDataListener);
            loadContainer.setOnExitListener(new DragViewSaveContainer.OnExitListener() {
                @Override
                public void onExit() {
                    removeView(loadContainer);
                    registerKeyListener();
                }
            });
            loadContainer.setOnParentLifeStatusListener(this);
            loadContainer.setStepRecorder(stepRecorder);
        } else {
            loadContainer.setDevice(device);
        }
        if (indexOfChild(loadContainer) < 0) {
            LayoutParams params = new LayoutParams(containerWidth, containerHeight);
            addView(loadContainer, params);
        }
        unregisterKeyListener();
        loadContainer.setVisibility(View.VISIBLE);
    }

    //数据加载监听器
    private DragViewLoadContainer.OnDataLoadListener loadDataListener =
            new DragViewLoadContainer.OnDataLoadListener() {
                @Override
                public void onDataLoad(ParamsBean data, String name) {
                    // null data starts an empty map whose first history step is the last loaded
                    // params. Otherwise a non-default name is passed on, the manager's stored
                    // params are deleted and onReady is called directly to rebuild the items from
                    // the manager.
                    closeAllContainers();
                    clearItems();
                    if (data == null) {// 新建数据
                        if (stepEnabled) stepCount = stepRecorder.addParams(loadedParams, -1);
                        toolBar.setCurDataName("");
                    } else {// 加载数据，并更新本地数据库
                        if (!name.startsWith(getContext().getString(R.string.dragv_config_save_data_name_when_direct_close))) {
                            Logger.info(logTag, "finish data loading: %s; saved in database.", name);
                            saveAppliedDataName(name);
                        }
                        dataManager.deleteParams(null);
                        onReady(dataManager);
                    }
                }
            };

    // 保存当前数据，并显示保存界面容器
    private void saveData() {
        // An empty map is refused with a tip. Otherwise the params are built with the toolbar's
        // pattern and kept in currentParams for message 5 to store.
        if (dragViewItems == null) {
            dragViewItems = new ConcurrentHashMap<>();
        }
        if (dragViewItems.size() == 0) {
            TastyToast.makeText(getContext(), getResources().getString(R.string.dragv_reminder_save_empty_data), Toast.LENGTH_SHORT, 3);
            return;
        }
        currentParams = dataManager.buildParamsFromViews(dragViewItems, toolBar.getPattern());
        showSaveContainer(toolBar.getDevType());
    }

    // 显示保存界面容器
    private void showSaveContainer(int device) {
        // The panel is built once with a pattern-0 snapshot of the items taken at that moment;
        // later openings only update the device.
        if (saveContainer == null) {
            saveContainer = new DragViewSaveContainer(getContext(), dataManager, dataManager.buildParamsFromViews(dragViewItems, 0), device);
            saveContainer.setOnExitListener(new DragViewSaveContainer.OnExitListener() {
                @Override
                public void onExit() {
                    removeView(saveContainer);
                    registerKeyListener();
                }
            });
            saveContainer.setOnDataDelListener(new DragViewSaveContainer.OnDataDelListener() {
                @Override
                public void onDataDeleted(String deletedName) {
                    String currentName = dataManager.getCurrentParams().title;
                    Logger.info(logTag, "onDataDeleted:%s; current:%s; custom:%s.", deletedName, currentName,
                            DragViewManager.getInstance().getEnabled());
                    // Deleting the entry that is currently loaded clears the items, but only while
                    // DragViewManager reports that it is enabled.
                    if (TextUtils.equals(deletedName, currentName) 
                            && DragViewManager.getInstance().getEnabled()) {
                        clearItems();
                    }
                }
            });
            saveContainer.setOnParentLifeStatusListener(this);
        }
        saveContainer.setDevice(device);
        if (indexOfChild(saveContainer) < 0) {
            LayoutParams params = new LayoutParams(containerWidth, containerHeight);
            addView(saveContainer, params);
        }
        unregisterKeyListener();
        saveContainer.show();
    }

    /**
     * Returns true if a load, save, config or key-list panel was open and has now been closed;
     * callers then treat the touch as used up. The setting panel is closed as well but does not
     * count toward the result.
     */
    private boolean closeAllContainers() {
        boolean needBack = false;
        if (loadContainer != null && loadContainer.isShown()) {
            loadContainer.exit();
            needBack = true;
        }
        if (saveContainer != null && saveContainer.isShown()) {
            saveContainer.hide();
            needBack = true;
        }
        if (configContainer != null && configContainer.isShown()) {
            closeConfigContainer();
            needBack = true;
        }
        if (simpleContainer != null && simpleContainer.isShown()) {
            closeSimpleContainer();
            needBack = true;
        }
        if (settingContainer != null && settingContainer.getParent() != null) {
            settingContainer.close();
        }
        return needBack;
    }

    // 显示设置界面容器
    private void showSettingContainer() {
        // Unlike the other panels, this one leaves the input listener registered.
        if (settingContainer == null) {
            settingContainer = new DragViewSettingContainer(getContext());
            settingContainer.setOnExitListener(() -> removeView(settingContainer));
        }
        if (indexOfChild(settingContainer) < 0) {
            addView(settingContainer, new LayoutParams(containerWidth, containerHeight));
        }
    }

    // 显示按键列表容器: the keys placed so far
    private void showSimpleContainer() {
        if (simpleContainer == null) simpleContainer = new DragViewSimpleContainer(getContext());
        if (indexOfChild(simpleContainer) < 0) {
            addView(simpleContainer, new LayoutParams(containerWidth, containerHeight));
        }
        // Passed the live map values on each opening, so the list shows the keys placed up to that
        // moment.
        simpleContainer.setItems(dragViewItems.values());
        simpleContainer.setVisibility(View.VISIBLE);
        simpleContainer.bringToFront();
    }

    /**
     * A macro key records the touches made over the whole editor until the key itself is pressed:
     * the recording is then saved to a file (MacroRecorder, message 562) that the key's bean names,
     * so it is kept with the map.
     */
    private void showMacroView(DragViewItem item) {
        final MacroView view = new MacroView(getContext());
        // The save callback writes the file path into the key's bean, adds a history step and
        // removes the layer. The callback is triggered from onKeyEvent.
        view.getMacroHelper().setOnSaveListener((keyCode, path) -> {
            ((KeyBean) item.getData()).setMacroFile(path);
            if (stepEnabled) stepCount = stepRecorder.addParams(new ParamsBean(), stepCount);
            removeView(view);
            macroView = null;
        });
        macroView = view;
        // onKeyEvent compares incoming key codes with this value to end the recording.
        macroKey = item.getKey();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void closeSimpleContainer() {
        if (simpleContainer != null) {
            simpleContainer.hide();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press outside the focused EditText hides the keyboard first. If a panel was open, the
        // touch only closes it. Otherwise a press moves the marker, or the current setting item,
        // to the raw touch point, and a left swipe between press and release removes the guide.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && getContext() instanceof Activity) {
            View v = ((Activity) getContext()).getCurrentFocus();
            if (shouldHideKeyboard(v, event)) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (closeAllContainers()) {
            return true;// 先响应关闭所有页面
        }
        final int rawX = (int) event.getRawX();
        final int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (currentView != null) {
                    updateCurrentView(true, rawX, rawY);
                }
                Logger.info(logTag, "action_down, (%d,%d)", rawX, rawY);
                downX = rawX;
                downY = rawY;
                break;
            case MotionEvent.ACTION_UP: {
                if (GestureUtils.isSwipeLeft(rawX, rawY, downX, downY) && guideView != null) {
                    removeView(guideView);
                }
                break;
            }
            default:
                break;
        }
        return true; // 父容器消耗所有Touch事件,防止事件传递至桌面
    }

    private boolean shouldHideKeyboard(View v, MotionEvent event) {
        // True only for an EditText whose window rectangle does not contain the event point; a
        // point exactly on an edge counts as outside.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // 点击事件是否发生在EditText范围内
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Receives device input from InputEventDispatcher. It is registered by onReady and by panel
     * exits, and removed while panels are open and by hideAllOperations.
     */
    private class AdapterEventListener implements InputEventDispatcher.DeviceEventListener {
        @Override
        public void onSelectStart() {
            notifyStateChanged();
        }

        @Override
        public void onKeyEvent(int keyCode, int action, int deviceId) {
            // 隐藏状态不处理按键事件
            if (isOverlayMode()) {
                return;
            }
            if (dragViewItems == null) {
                dragViewItems = new ConcurrentHashMap<>();
            }
            // While a macro records, keys only end it: the macro key's own press saves it.
            if (macroView != null) {
                if (keyCode == macroKey && action == 1) {
                    macroView.getMacroHelper().save(keyCode, new File(TouchParamsUtils.getTouchDataDir(),
                            gamePkgName + "/macro_" + keyCode + ".m").getPath());
                }
                return;
            }
            Logger.warn(logTag, "mDragViewItems.size():%s  key: %s ", dragViewItems.size(), keyCode);
            // Placement mode: the marker is visible, so the key is mapped at the marker's centre
            // and the marker is then hidden.
            if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
                // resolveKeyType types 9, 10 and 11 show an overwrite tip. Types 9 and 10 mark the
                // key in DragItemManager; type 11 removes its item there.
                int type = DragItemManager.getInstance().resolveKeyType(keyCode);
                int resId = -1;
                if (type == 9) {
                    resId = R.string.tip_key_overwite_reset_maps;
                    DragItemManager.getInstance().markResetKey();
                } else if (type == 10) {
                    resId = R.string.tip_key_overwite_mouse_toggle;
                    DragItemManager.getInstance().markMouseSettingKey();
                } else if (type == 11) {
                    resId = R.string.tip_key_overwite_mode_reset;
                    DragItemManager.getInstance().removeKeyItem(keyCode, 0);
                }
                if (resId != -1) {
                    TastyToast.makeText(getContext(), getResources().getString(resId), Toast.LENGTH_SHORT, 2);
                }
                int x = currentView.getLeft() + (itemWidth / 2);
                int y = currentView.getTop() + (itemHeight / 2);

                // A key already used by a direction pad removes that pad. Choosing 10005 or 10006
                // also removes every key bound to a direction pad.
                removeDirectionByKey(keyCode);
                if (keyCode == 10005 || keyCode == 10006) {
                    removeDirectionKeys();
                }
                // An existing plain item moves to the marker. Otherwise any derived items of the
                // key are removed and a new item is placed: a touch item for 10004, a wheel item
                // for 10007 or 10008, and a key item for anything else.
                DragViewItem viewItem = getItemByKeycode(keyCode);
                if (viewItem != null) {
                    viewItem.animateToPosition(x, y, false);
                } else {
                    removeKeyItems(keyCode);
                    if (keyCode == 10004) {
                        viewItem = new DragViewTouch(getContext());
                    } else if (keyCode == 10008 || keyCode == 10007) {
                        viewItem = new DragViewWheel(getContext());
                    } else {
                        viewItem = (DragViewItem) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_KEY);
                    }
                    placeItem(keyCode, viewItem, itemWidth, itemHeight, x, y);
                    viewItem.onBoundsChanged(keyCode, deviceId, x, y);
                }
                SettingViewManager.getInstance().removeAllSettingItems();
                updateCurrentView(false, 0, 0);
            } else {
                // Feedback mode: a plain item gets setDimmed(true) on release and false on any
                // other action. For a double-point pair, release flashes the first half and press
                // flashes the second; for an auto-click pair, release flashes both halves. Keys
                // not found in the map go to SettingViewManager.
                if (dragViewItems.get(keyCode + "") != null) {
                    dragViewItems.get(keyCode + "").setDimmed(action == KeyEvent.ACTION_UP);
                } else if (dragViewItems.get(String.valueOf(keyCode + 23000)) != null) {
                    if (action == KeyEvent.ACTION_UP) {
                        DragViewItem viewItem = dragViewItems.get(String.valueOf(keyCode + 23000));
                        flashItem(viewItem);
                    } else if (action == KeyEvent.ACTION_DOWN) {
                        DragViewItem viewItem = dragViewItems.get(String.valueOf(keyCode + 24000));
                        flashItem(viewItem);
                    }
                } else if (dragViewItems.get(String.valueOf(keyCode + 25000)) != null) {
                    if (action == KeyEvent.ACTION_UP) {
                        DragViewItem viewItem = dragViewItems.get(String.valueOf(keyCode + 25000));
                        flashItem(viewItem);
                        viewItem = dragViewItems.get(String.valueOf(keyCode + 26000));
                        flashItem(viewItem);
                    }
                } else {
                    SettingViewManager.getInstance().onKeyEvent(keyCode, action, deviceId);
                }
            }
        }

        @Override
        public void onAxisEvent(int removeKey, int axisValue, int deviceId) {
            // 隐藏状态不处理触摸板响应时间
            if (isOverlayMode()) {
                return;
            }
            if (dragViewItems == null) {
                dragViewItems = new ConcurrentHashMap<>();
            }
            if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
                int x = currentView.getLeft() + (motionWidth / 2);
                int y = currentView.getTop() + (motionHeight / 2);
                if (dragViewItems.containsKey(removeKey + "")) {
                    dragViewItems.get(removeKey + "").animateToPosition(x, y, false);
                } else {
                    removeKeyItems(removeKey);
                    DragViewItem viewItem =
                            (DragViewItem) viewFactory.createView(DragViewFactory.DragViewType.DRAG_VIEW_MOTION);
                    placeItem(removeKey, viewItem, motionWidth, motionHeight, x, y);
                    viewItem.onBoundsChanged(removeKey, deviceId, x, y);
                }
                SettingViewManager.getInstance().removeAllSettingItems();
                updateCurrentView(false, 0, 0);
            } else {
                if (dragViewItems.get(removeKey + "") != null) {
                    dragViewItems.get(removeKey + "").setDimmed(axisValue == 1);
                } else {
                    SettingViewManager.getInstance().onAxisEvent(removeKey, axisValue, deviceId);
                }
            }
        }

        @Override
        public void onMouseEvent(int keyCode, int action, int deviceId, int value) {
            if (isOverlayMode()) {
                return;
            }
            if (dragViewItems == null) {
                dragViewItems = new ConcurrentHashMap<>();
            }
            if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
                int x = currentView.getLeft() + (itemWidth / 2);
                int y = currentView.getTop() + (itemHeight / 2);
                DragViewItem viewItem = dragViewItems.get(String.valueOf(keyCode));
                if (viewItem != null) {
                    viewItem.animateToPosition(x, y, false);
                } else {
                    removeKeyItems(keyCode);
                    viewItem = new DragViewMouse(getContext());
                    viewItem.onBoundsChanged(keyCode, value, x, y);
                    placeItemByKey(String.valueOf(keyCode), viewItem, dorWidth, dorHeight, x, y);
                }
                updateCurrentView(false, 0, 0);
                SettingViewManager.getInstance().removeAllSettingItems();
            } else {
                DragViewItem viewItem = dragViewItems.get(String.valueOf(keyCode));
                if (viewItem != null) {
                    viewItem.setDimmed(true);
                    postDelayed(() -> clearFlash(viewItem), 500L);
                } else {
                    SettingViewManager.getInstance().onMouseEvent(keyCode, action, deviceId, value);
                }
            }
        }

        private void clearFlash(DragViewItem item) {
            if (item != null) item.setDimmed(false);
        }

        @Override
        public void onDeviceTypeChanged(int type) {
            Logger.info(logTag, "onDeviceTypeChanged:%d.", type);
            switchDeviceType(type);
            SettingViewManager.getInstance().onDeviceTypeChanged(type);
        }
    }

    /**
     * 切换设备类型：保存当前设备的数据，并加载目标设备的数据
     *
     * @param device - to device.
     */
    public void switchDeviceType(int device) {
        // Only a change of device-type index saves and reloads: items are stored under the old
        // device's default name (not in overlay mode), cleared, and the new device's params load
        // into onReady. The toolbar is switched to the new device in every case, so two codes with
        // the same index only relabel it.
        if (toolBar == null) {
            Logger.warn(logTag, "switch device type, leaved container is released, dismisss this request.");
            return;
        }
        if (KeysMapToolBar.getDevTypeIndex(device) != KeysMapToolBar.getDevTypeIndex(toolBar.getDevType())) {
            final boolean overlayMode = isOverlayMode();
            if (dragViewItems != null && dragViewItems.size() > 0) {
                currentParams = dataManager.buildParamsFromViews(dragViewItems, toolBar.getPattern());
                if (!overlayMode) dataManager.saveParams(currentParams, buildDataName(-1), null, toolBar.getDevType());
                clearItems();
            }
            dataManager.loadParams(gamePkgName, buildDataName(device), device);
        }
        toolBar.setDevType(device);
    }

    /**
     * 放置一个拖动项，并将其保存在容器中
     * @param key 拖动项key
     * @param item 拖动项view
     * @param w 宽度
     * @param h 高度
     * @param x X坐标
     * @param y Y坐标
     */
    private void placeItem(int key, DragViewItem item, int w, int h, int x, int y) {
        // Adds the item centred on (x, y) using margins of x - w/2 and y - h/2, so x 960 with w
        // 100 gives a left margin of 910. During the guide the item gets its delete view only
        // after its first drag, and the first such item advances the guide. Each placement adds a
        // history step.
        if (item == null) {
            return;
        }
        item.setCanDelete(true);// 可删除

        if (guideView == null) {// 不处于引导页
            item.setDeleteView(deleteView);
        } else { // 处于引导页
            if (pendingItem == null) nextGuideStepOn(item);
            pendingItem = item;
        }

        item.setOnDragViewItemDragListener(mDragViewItemDragListener);
        LayoutParams lp = new LayoutParams(w, h);
        lp.leftMargin = x - w / 2;
        lp.topMargin = y - h / 2;
        addView(item, lp);

        dragViewItems.put(key + "", item);

        stepCount = stepRecorder.addParams(new ParamsBean(), stepCount);
    }

    /**
     * Same as placeItem but takes the map key as a string; the mouse path uses it.
     */
    private void placeItemByKey(String key, DragViewItem item, int w, int h, int x, int y) {
        if (item == null) {
            return;
        }
        item.setCanDelete(true);// 可删除
        if (guideView == null) {// 不处于引导页
            item.setDeleteView(deleteView);
        } else { // 处于引导页
            if (pendingItem == null) nextGuideStepOn(item);
            pendingItem = item;
        }
        item.setOnDragViewItemDragListener(mDragViewItemDragListener);
        LayoutParams lp = new LayoutParams(w, h);
        lp.leftMargin = x - w / 2;
        lp.topMargin = y - h / 2;
        addView(item, lp);

        dragViewItems.put(key, item);
        stepCount = stepRecorder.addParams(new ParamsBean(), stepCount);
    }

    /**
     * 删除拖动项
     * @param item 拖动项
     */
    private void removeItem(DragViewItem item) {
        // A type-1003 or shifted key lives under "key_comb_first", so only that entry is dropped
        // before its view is removed. Other key items are unregistered from DragItemManager first.
        // An item whose key is not in the map is only hidden and stays in the layout.
        if (item.getData() instanceof KeyBean) {
            if (((KeyBean) item.getData()).getType() == 1003
                    || ((DragViewKey) item).shiftEnabled) {
                dragViewItems.remove(item.getKey() + combSuffix + ((DragViewKey) item).getFirstKey());
                removeView(item);
                restoreKeycodes(item);
                return;
            }
            DragItemManager.getInstance().removeKeyItem(((KeyBean) item.getData()).getKeycode(), ((KeyBean) item.getData()).getShiftkey());
        }
        if (dragViewItems != null) {
            if (dragViewItems.containsKey(item.getKey() + ""))  {
                dragViewItems.remove(item.getKey() + "");
                removeView(item);
                restoreKeycodes(item);
            } else {
                item.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 删除按键拖动项
     * @param key 拖动项key
     */
    private void removeKeyItems(int key) {
        removeKeyItemsByCode(key, false);
    }

    /**
     * keepShift decides which matches are removed: false removes unshifted entries and repairs
     * their partners, true removes only shifted key items. Every matched key item is unregistered
     * from DragItemManager either way, including those left in place.
     */
    private void removeKeyItemsByCode(int key, boolean keepShift) {
        if (dragViewItems == null) {
            return;
        }
        int combK_1 = key + 20000; // 多击事件拖动项一索引
        int combK_2 = key + 21000; // 多击事件拖动项二索引
        int combK_3 = key + 22000; // 多击事件拖动项三索引
        int combK_4 = key + 23000; // 双击事件拖动项一索引
        int combK_5 = key + 24000; // 双击事件拖动项二索引

        List<String> removeKeys = new ArrayList<>();

        // Queued keys: for a unite key, "<item>_comb_<key>" of every type-1003 item; then
        // key+20000 to key+26000 and key itself. Example for key 96: 20096, 21096, 22096, 23096,
        // 24096, 25096, 26096 and 96.
        List<String> combKeyList = DragRules.getUniteKeys();
        if (combKeyList.indexOf(key + "") > -1) {
            for (DragViewItem itemV : dragViewItems.values()) {
                Object dataObj = itemV.getData();
                if (dataObj instanceof KeyBean && ((KeyBean) dataObj).getType() == 1003) {
                    removeKeys.add(itemV.getKey() + combSuffix + key);
                }
            }
        }

        removeKeys.add(String.valueOf(combK_1));
        removeKeys.add(String.valueOf(combK_2));
        removeKeys.add(String.valueOf(combK_3));
        removeKeys.add(String.valueOf(combK_4));
        removeKeys.add(String.valueOf(combK_5));
        removeKeys.add(String.valueOf(key + 25000));
        removeKeys.add(String.valueOf(key + 26000));

        removeKeys.add(String.valueOf(key));

        for (String removeKey : removeKeys) {
            if (dragViewItems.containsKey(removeKey)) {
                DragViewItem viewItem = dragViewItems.get(removeKey);
                boolean flag = viewItem instanceof DragViewKey;
                if (flag) {
                    DragItemManager.getInstance().removeKeyItem(((KeyBean) viewItem.getData()).getKeycode(), ((KeyBean) viewItem.getData()).getShiftkey());
                }
                if (flag && ((DragViewKey) viewItem).shiftEnabled) {
                    if (keepShift) {
                        removeView(viewItem);
                        dragViewItems.remove(removeKey);
                    }
                } else {
                    if (!keepShift) {
                        removeView(viewItem);
                        dragViewItems.remove(removeKey);
                        restoreKeycodes(viewItem);
                    }
                }
            }
        }
    }

    /**
     * 删除方位键所绑定按键的拖动项
     */
    private void removeDirectionKeys() {
        // For each direction pad, removes the key items of its four directions, together with
        // their derived entries.
        try {
            for (DragViewItem dragViewItem : dragViewItems.values()) {
                if (dragViewItem instanceof DragViewDor) {
                    if (dragViewItem.getData() instanceof DirectionBean) {
                        removeKeyItems(((DirectionBean) dragViewItem.getData()).getLeft());
                        removeKeyItems(((DirectionBean) dragViewItem.getData()).getRight());
                        removeKeyItems(((DirectionBean) dragViewItem.getData()).getUp());
                        removeKeyItems(((DirectionBean) dragViewItem.getData()).getDown());
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            Logger.info(logTag, "removeDirectionKeys concurrent", e);
        }
    }

    /**
     * 删除全部拖动项
     * 清空步骤记录器
     */
    private void clearItems() {
        // 数据项全部删除
        if (dragViewItems != null && dragViewItems.size() > 0) {
            // The values are copied first because removeItem changes the map while it runs.
            // Afterwards any remaining item children are hidden, parent views removed, and the
            // history cleared only when it is kept.
            List<DragViewItem> viewList = new ArrayList<>();
            try { // 避免迭代器并发修改异常
                for (DragViewItem view : dragViewItems.values()) {
                    viewList.add(view);
                }
                for (DragViewItem view : viewList) {
                    removeItem(view);
                }
                updateCurrentView(false, 0, 0);
            } catch (Exception ignore) {
            }
        }
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View item = getChildAt(i);
            if (item instanceof DragViewItem) {
                item.setVisibility(View.GONE);
            } else if (item instanceof ParentView) {
                removeView(item);
            }
        }

        DragItemManager.getInstance().clearItems();
        if (stepEnabled && stepRecorder != null) {
            stepRecorder.clear();
            stepCount = 0;
        }
    }

    /**
     * Repairs what depended on an item after it leaves the map. Its tag first maps a derived code
     * back to the base; for example, TAG_DOUBLE_TWO with 24096 gives 96. A bound selection key
     * resets the mouse bean's type to 1.
     */
    private void restoreKeycodes(DragViewItem item) {
        if (item.getData() instanceof KeyBean) {
            KeyBean data = (KeyBean) item.getData();
            int type = data.getType();
            String itemTag = (String)item.getTag();
            int key = data.getKeycode();
            if (itemTag != null) {
                switch (itemTag) {
                    case "TAG_DIVIDE_ONE":
                        key -= 20000;
                        break;
                    case "TAG_DIVIDE_TWO":
                        key -= 21000;
                        break;
                    case "TAG_DIVIDE_THREE":
                        key -= 22000;
                        break;
                    case "TAG_BINDED_STARAFE":
                        if (dragViewItems.containsKey("10003")) {
                            ((MouseBean)dragViewItems.get("10003").getData()).setType(1);
                        }
                        break;
                    case "TAG_DOUBLE_ONE":
                        key -= 23000;
                        break;
                    case "TAG_DOUBLE_TWO":
                        key -= 24000;
                        break;
                    case "TAG_DOUBLE_AUTO_START":
                        key -= 25000;
                        break;
                    case "TAG_DOUBLE_AUTO_END":
                        key -= 26000;
                        break;
                    default:
                        break;
                }
            }

            // For type 8, if exactly one split item remains it becomes the plain normal key; for
            // example, only "21096" left becomes "96" with keycode 96. With two or three left,
            // nothing changes.
            if (type == 8) {
                int combK_1 = key + 20000;
                int combK_2 = key + 21000;
                int combK_3 = key + 22000;
                DragViewItem itemTemp = null;
                int count = 0;
                if (dragViewItems.get(combK_1 + "") != null) {// 多击事件拖动项一索引
                    itemTemp = dragViewItems.get(combK_1 + "");
                    count ++;
                }
                if (dragViewItems.get(combK_2 + "") != null) {// 多击事件拖动项二索引
                    itemTemp = dragViewItems.get(combK_2 + "");
                    count ++;
                }
                if (dragViewItems.get(combK_3 + "") != null) {// 多击事件拖动项三索引
                    itemTemp = dragViewItems.get(combK_3 + "");
                    count ++;
                }
                if (count == 1 && itemTemp != null) {
                    // 留最后一根棒，则只将其转化为单击事件
                    dragViewItems.remove(itemTemp.getKey() + "");
                    dragViewItems.put(key + "", itemTemp);
                    KeyBean itemdata = (KeyBean) itemTemp.getData();
                    itemdata.setType(KeyBean.TYPE_NORMAL);
                    itemdata.setKeycode(key);
                    itemTemp.setTag(null);
                    itemTemp.onSettingChanged(true);
                }
            } else if (((KeyBean) item.getData()).getType() == KeyBean.TYPE_DOUBLE_POINT) {
                int combK_4 = key + 23000;// 双击事件拖动项一索引
                int combK_5 = key + 24000;// 双击事件拖动项二索引
                String keyBk1 = combK_4 + "";
                String keyBk2 = combK_5 + "";
                if (item instanceof DragViewKey) {
                    DragViewKey dragViewK = (DragViewKey)item;
                    if (dragViewK.shiftEnabled) {
                        keyBk1 = keyBk1 + combSuffix + dragViewK.getFirstKey();
                        keyBk2 = keyBk2 + combSuffix + dragViewK.getFirstKey();
                    }
                }
                DragViewItem itemTemp = dragViewItems.get(keyBk1);

                if (itemTemp != null) {

                    dragViewItems.remove(keyBk1);
                    dragViewItems.put(key + "", itemTemp);

                    KeyBean itemdata = (KeyBean) itemTemp.getData();
                    if (itemdata.getType() == KeyBean.TYPE_DOUBLE_POINT) {
                        itemdata.setType(KeyBean.TYPE_NORMAL);
                    }
                    itemdata.setKeycode(key);
                    itemTemp.setTag(null);
                    itemTemp.onSettingChanged(true);
                }
                itemTemp = dragViewItems.get(keyBk2);
                if (itemTemp != null) {

                    dragViewItems.remove(keyBk2);
                    dragViewItems.put(key + "", itemTemp);

                    KeyBean itemdata = (KeyBean) itemTemp.getData();
                    if (itemdata.getType() == KeyBean.TYPE_DOUBLE_POINT) {
                        itemdata.setType(KeyBean.TYPE_NORMAL);
                    }
                    itemdata.setKeycode(key);
                    itemTemp.setTag(null);
                    itemTemp.onSettingChanged(true);
                }
            } else if (((KeyBean) item.getData()).getType() == KeyBean.TYPE_DOUBLE_AUTO_CLICK) {
                int combK_4 = key + 25000;// 连点事件拖动项一索引
                int combK_5 = key + 26000;// 连点事件拖动项二索引
                String keyBk1 = combK_4 + "";
                String keyBk2 = combK_5 + "";
                if (item instanceof DragViewKey) {
                    DragViewKey dragViewK = (DragViewKey)item;
                    if (dragViewK.shiftEnabled) {
                        keyBk1 = keyBk1 + combSuffix + dragViewK.getFirstKey();
                        keyBk2 = keyBk2 + combSuffix + dragViewK.getFirstKey();
                    }
                }
                DragViewItem itemTemp = dragViewItems.get(keyBk1);// 连点事件拖动项一索引
                if (itemTemp != null) {

                    dragViewItems.remove(keyBk1);
                    dragViewItems.put(key + "", itemTemp);

                    KeyBean itemdata = (KeyBean) itemTemp.getData();
                    if (itemdata.getType() == KeyBean.TYPE_DOUBLE_AUTO_CLICK) {
                        itemdata.setType(KeyBean.TYPE_NORMAL);
                    }

                    itemdata.setKeycode(key);
                    itemTemp.setTag(null);
                    itemTemp.onSettingChanged(true);
                }
                itemTemp = dragViewItems.get(keyBk2);
                if (itemTemp != null) {

                    dragViewItems.remove(keyBk2);
                    dragViewItems.put(key + "", itemTemp);

                    KeyBean itemdata = (KeyBean) itemTemp.getData();
                    if (itemdata.getType() == KeyBean.TYPE_DOUBLE_AUTO_CLICK) {
                        itemdata.setType(KeyBean.TYPE_NORMAL);
                    }
                    itemdata.setKeycode(key);

                    itemTemp.setTag(null);
                    itemTemp.onSettingChanged(true);
                }
            }
        }
    }

    /**
     * 将当前已设置过的连点/组合键拖动项闪烁更新（用于响应手柄按键事件时）
     */
    private void flashItem(DragViewItem viewItem) {
        // Dims the item and restores it after 300 ms through the item's own post queue.
        if (viewItem == null) {
            return;
        }
        viewItem.setDimmed(true);
        viewItem.postDelayed(() -> stopFlash(viewItem), 300);
    }

    private static void stopFlash(DragViewItem item) {
        item.setDimmed(false);// 设置为未选中状态
    }

    private void notifyStateChanged() {
        // Sends bus message 7 with connected_dev_type set to the toolbar's device, or the
        // dispatcher's device when there is no toolbar.
        MessageBus.Message2 message = new MessageBus.Message2();
        message.what = 7;
        Bundle data = new Bundle();
        int defType = InputEventDispatcher.getInstance().getDeviceType();
        int device = toolBar != null ? toolBar.getDevType(): defType;
        data.putInt("connected_dev_type", device);
        message.data = data;
        MessageBus.getInstance().dispatch(message);
    }

    public Map<String, DragViewItem> getmDragViewItems() {
        // Returns the live map, not a copy; it is null after detach.
        return dragViewItems;
    }

    public void removeDirectionByKey(int keyCode) {
        // Removes only the first direction pad that uses the key in any direction, then stops.
        // Removing while iterating a ConcurrentHashMap does not throw.
        for (DragViewItem item : dragViewItems.values()) {
            if (item instanceof DragViewDor && item.getData() instanceof DirectionBean) {
                if (((DirectionBean) item.getData()).getLeft() == keyCode
                        || ((DirectionBean) item.getData()).getRight() == keyCode
                        || ((DirectionBean) item.getData()).getUp() == keyCode
                        || ((DirectionBean) item.getData()).getDown() == keyCode) {
                    removeItem(item);
                    return;
                }
            }
        }
    }

    private DragViewItem getItemByKeycode(int key) {
        return dragViewItems.get(String.valueOf(key));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the panel, toolbar and map references and resets both managers. No views are
        // removed and nothing is saved here.
        containerState = 2;
        loadContainer = null;
        saveContainer = null;
        toolBar = null;
        configContainer = null;
        simpleContainer = null;
        if (dragViewItems != null) {
            dragViewItems.clear();
            dragViewItems = null;
        }
        DragItemManager.getInstance().reset();
        SettingViewManager.getInstance().reset();
        super.onDetachedFromWindow();
    }

    public void dismissAll() {
        closeAllContainers();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // A panel added with a width or height of 0 is stretched to the screen, so a panel sized
        // from a zero measured size still fills it. Drag items keep the size they are given.
        if (!(child instanceof DragViewItem)) {// 按照最大的大小，设置容器宽度
            if (params.width == 0) params.width = ScreenUtils.getScreenWidth(getContext(), true);
            if (params.height == 0) params.height = ScreenUtils.getScreenHeight(getContext(), true);
        }
        super.addView(child, params);
    }

    private class GuideMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {

        DragViewContainer container;
        private View targetView;

        @Override
        public void onGlobalLayout() {
            Logger.info(logTag, "GuideViewMeasuredObsv, onGlobalLayout(%d,%d)", targetView.getWidth(), targetView.getHeight());
            if (container.guideHandler.hasMessages(37521)) {
                container.guideHandler.removeMessages(37521);
            }
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (container.guideView != null) container.guideView.showNext();
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that builds the
     * container. 37521 is the guide timeout from nextGuideStepOn; 1 and 2 hide and show the parent
     * view.
     */
    private Handler guideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 37521:// 执行下一步引导
                    if (guideView != null) {
                        Logger.warn(logTag, "execute MSG_DO_NEXT_GUIDE, stand by:%s.", guideAnchor);
                        if (guideAnchor != null) {
                            guideAnchor.getViewTreeObserver().
                                    removeOnGlobalLayoutListener(guideLayoutListener);
                            guideView.showNext();
                        }
                    }
                    break;
                case 1:
                    parentView.setVisibility(View.GONE);
                    break;
                case 2:
                    parentView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * initLayout runs here for both constructors, after the field initializers have read the item
     * sizes from resources.
     */
    public DragViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public String getGamePkgName() {
        return gamePkgName;
    }
}
