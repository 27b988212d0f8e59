/*
 * Full-screen overlay for editing one drag item. refreshItems fills the option list from DragRules
 * according to the item's view class and data type. After a 10 ms post it selects the matching row
 * and attaches the ConfigView for that type code. switchConfigView keeps one panel in
 * configContainer, caches panels per type code, and uses currentType to skip reloading the same
 * code. show registers for bus messages and device input and animates the item into the header.
 * The back button or a select input animates it back, and hide hands the panel's data to the item.
 * setConfigDragViewItem must come before refreshItems or hide, since both dereference currentItem.
 */
package com.melvivan.utman.drag.views.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.base.utils.DensityUtil;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewCallback;
import com.melvivan.utman.drag.adapter.ConfigRcvAdapter;
import com.melvivan.utman.drag.adapter.InputEventDispatcher;
import com.melvivan.utman.drag.bus.MessageBus;
import com.melvivan.utman.drag.data.DragItemData;
import com.melvivan.utman.drag.data.DragValueItem;
import com.melvivan.utman.drag.rules.DragRules;
import com.melvivan.utman.drag.rules.IdleTimer;
import com.melvivan.utman.drag.views.DragViewCurrent;
import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewMotion;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyDoubleClick;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyLocalM;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyNormal;
import com.melvivan.utman.drag.views.config.DragViewConfigMotionEye;
import com.melvivan.utman.drag.views.config.DragViewConfigMotionFps;
import com.melvivan.utman.drag.views.config.DragViewConfigMotionKeyboard;
import com.melvivan.utman.drag.views.config.DragViewConfigMotionNormal;
import com.melvivan.utman.drag.views.config.DragViewConfigMouseFps;
import com.melvivan.utman.drag.views.config.DragViewConfigMouseStrafe;
import com.melvivan.utman.drag.views.config.DragViewConfigOneKeyTwoClick;
import com.melvivan.utman.drag.views.config.DragViewConfigWheelNormal;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DragViewConfigContainer extends FrameLayout implements MessageBus.MessageListener, ConfigView.OnDataChangedListener {

    private static final String TAG = DragViewConfigContainer.class.getSimpleName();
    private View itemContainer;
    private ImageView bgScaleImage;
    private ImageView keyBgImage;
    private SuperTextView dragKeyText;
    private SuperTextView dragBgText;
    private RelativeLayout keyItemParent;
    private View rootView;
    private Button backButton;
    private SuperTextView docText;
    private SuperTextView stateText;
    private FrameLayout configContainer;
    int itemWidth;
    private List<DragValueItem> configItems;
    private DragViewCallback lifeStatusListener;
    private DragViewItem currentItem;
    private RecyclerView configRecycler;
    /**
     * Type code of the attached panel, where -100 means none. switchConfigView compares against it
     * to skip a repeated load, and hide resets it.
     */
    private int currentType = -100;
    private SuperTextView funcStateText;
    /**
     * Set when a panel calls markStyleChanged and cleared on every switchConfigView call. hide
     * passes it to the item along with the data.
     */
    private boolean styleChanged = false;
    /**
     * Panels keyed by the decimal string of their type code. Each code gets one panel per
     * container, which is reattached when the code comes back.
     */
    private Map<String, ConfigView> configViewCache;
    private AdapterCallback adapterCallback = new AdapterCallback();
    private ExitListener exitListener;
    private Map<String, DragViewItem> dragItems;
    private ConfigRcvAdapter itemAdapter;

    public DragViewConfigContainer(Context context, Map<String, DragViewItem> dragItems) {
        super(context);
        inflateViews(context);
        this.dragItems = dragItems;
    }

    private void inflateViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.drag_view_config, null);
        addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay starts fully transparent, and animateIn fades it to 1.
        setAlpha(0);
        itemContainer = rootView.findViewById(R.id.item_container);
        dragKeyText = rootView.findViewById(R.id.drag_key);
        bgScaleImage = rootView.findViewById(R.id.drag_bg_scale);
        keyBgImage = rootView.findViewById(R.id.drag_key_bg);
        dragBgText = rootView.findViewById(R.id.drag_bg);
        keyItemParent = rootView.findViewById(R.id.drag_key_item_parent);
        docText = rootView.findViewById(R.id.drag_config_stv_doc);
        funcStateText = rootView.findViewById(R.id.drag_config_state_func);
        configContainer = rootView.findViewById(R.id.drag_config_fl_container);

        configRecycler = rootView.findViewById(R.id.drag_config_rcv_items);
        backButton = rootView.findViewById(R.id.drag_config_back);
        stateText = rootView.findViewById(R.id.drag_config_state);

        configItems = new ArrayList<>();
        configViewCache = new HashMap<>();
        itemAdapter = new ConfigRcvAdapter(getContext(), configItems);


        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        itemAdapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (adapter, view, position) -> DragViewConfigContainer.this.onItemClick(adapter, view, position));
        configRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        configRecycler.setAdapter(itemAdapter);
    }


    /**
     * Rows marked used ignore clicks. For a key item, the single-key row (10) and the combination
     * row (4) set shiftEnabled and return early, swapping panels only when the mode changes. Any
     * other row on a key item is given the focus, while the selection stays on the current mode
     * row. Items of other classes switch straight to the clicked row's type, with that row both
     * selected and focused.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DragValueItem item = configItems.get(position);
        int newPosition = position;
        if (item.used) {
            return;
        }
        int postType = item.type;
        if (currentItem instanceof DragViewKey) {
            if (postType == 10) {
                newPosition = position;
                ((DragViewKey) currentItem).shiftEnabled = false;
                funcStateText.setText(getResources().getString(R.string.drag_config_func_single_key));
                itemAdapter.setSelectedPosition(position);
                // currentType 4 means the combination panel is showing, so the single-key panel is
                // loaded. The first free type-1 row takes the focus while the mode row stays
                // selected. Otherwise only the header preview is redrawn.
                if (currentType == 4) {
                    selectItem(newPosition, findConfigIndex(1));
                    updateTitles(1);
                    switchConfigView(1);
                } else {
                    applyTheme(currentItem.getThemeByCurData());
                }
                return;
            } else if (postType == 4) {
                newPosition = position;
                ((DragViewKey) currentItem).shiftEnabled = true;
                funcStateText.setText(getResources().getString(R.string.drag_config_func_comb_key));
                int focusedPosition = findConfigIndex(1);
                itemAdapter.setSelectedPosition(position);

                // From the single-key panel (currentType 1), the combination panel is always
                // loaded. From any other panel it is loaded only when the key has no first key
                // yet. With a first key set, only the theme is redrawn.
                if (currentType == 1) {
                    selectItem(newPosition, focusedPosition);
                    updateTitles(postType);
                    switchConfigView(4);
                } else {
                    //if normal,so there is no first key,so must change;or is there is combination key,so donot change
                    if (((DragViewKey) currentItem).getFirstKey() == 0) {
                        updateTitles(postType);
                        selectItem(newPosition, focusedPosition);
                        switchConfigView(4);
                    } else {
                        applyTheme(currentItem.getThemeByCurData());
                    }
                }
                return;
            } else {
                //wheter  the current key type is shift enable or not
                if (postType == 1 && ((DragViewKey) currentItem).shiftEnabled)
                    postType = 4;

                // The selection moves to the free row for the current mode, 4 or 10, and the
                // clicked row becomes the focus. findConfigIndex gives -1 when that row is missing
                // or used.
                int newrealkeyposition;
                if (((DragViewKey) currentItem).shiftEnabled) {
                    newrealkeyposition = findConfigIndex(4);
                } else {
                    newrealkeyposition = findConfigIndex(10);
                }
                newPosition = newrealkeyposition;
            }

        }
        switchConfigView(postType);
        selectItem(newPosition, position);
        updateTitles(postType);
    }

    /**
     * Returns the index of the first row that is unused and has the given type, or -1 if there is
     * none. For rows [10 used, 1, 4], type 1 gives 1 and type 10 gives -1.
     */
    private int findConfigIndex(int type) {
        int id = -1;
        for (int i = 0; i < configItems.size(); i++) {
            if (!configItems.get(i).used && configItems.get(i).type == type) {
                id = i;
                break;
            }
        }
        return id;
    }

    /**
     * Redraws the header key preview (scale image, key background and both texts) from the item's
     * current theme data.
     */
    private void applyTheme(DragItemData theme) {
        theme.initAllViews(bgScaleImage, keyBgImage, dragKeyText, dragBgText);
    }

    /**
     * newPosition becomes the adapter's selected row and oldPosition its focused row. Callers pass
     * the same index twice when one row should carry both marks.
     */
    private void selectItem(int newPosition, int oldPosition) {
        itemAdapter.setSelectedPosition(newPosition);
        itemAdapter.setFocusedPosition(oldPosition);
    }


    public void setOnExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void show() {
        prepareShow();
        animateIn();

    }

    /**
     * Registers with MessageBus and adds adapterCallback to InputEventDispatcher, so bus messages
     * and key input reach this overlay and its panel from the start of the fade-in. hide
     * unregisters from the bus and removes the input callback only when an exit listener is set.
     */
    public void prepareShow() {
        Logger.i(TAG, "show config");
        setVisibility(VISIBLE);

        MessageBus.getInstance().register(this);
        InputEventDispatcher.getInstance().addListener(adapterCallback);
    }

    public void onBackClick() {
        animateOut();
    }

    /**
     * Runs when animateOut's fade ends. If a panel is attached, its data is handed to the item
     * together with styleChanged; otherwise the item only gets the flag through onSettingChanged.
     * The container is then emptied and currentType reset, so the next refresh always loads its
     * panel anew.
     */
    public void hide() {

        MessageBus.getInstance().unregister(this);
        Logger.i(TAG, "hide, style changed:%s; mData:%s.", styleChanged, currentItem.getData());
        if (getCurShowingConfigView() != null)
            currentItem.setDataAnimated(getCurShowingConfigView().getData(), styleChanged);
        else
            currentItem.onSettingChanged(styleChanged);
        switchConfigView(-100);
        currentType = -100;
        setVisibility(GONE);
        if (exitListener != null) {
            InputEventDispatcher.getInstance().removeListener(adapterCallback);
            exitListener.onExit();
        }

    }

    /**
     * Window centre of the item before animateIn moved it, which animateOut sends the item back
     * to. The vertical offset also uses the item width, so the item is treated as square.
     */
    int centerX;
    int centerY;

    /**
     * Slides the item from its own place to the centre of the header key preview over 300 ms. The
     * overlay fades in over another 300 ms after a 300 ms delay, and the item container stays
     * invisible until the fade ends. If the preview has no window x yet, a fallback of a quarter
     * screen width minus 20 dp, and 40 dp down, is used. For example, a 1080 px screen at 2 px per
     * dp gives 230 and 80 before half the preview size is added.
     */
    private void animateIn() {
        if (currentItem != null && dragKeyText != null) {
            itemContainer.setVisibility(INVISIBLE);
            int[] location = new int[2];
            dragKeyText.getLocationInWindow(location);
            if (location[0] == 0) {
                location[0] = ScreenUtils.getScreenWidth(getContext()) / 4 - DensityUtil.dp2px(getContext(), 20);
                location[1] = (int) (DensityUtil.dp2px(getContext(), 40));
            }
            int targetX = (int) (location[0] + dragKeyText.getWidth() / 2);
            int targetY = (int) (location[1] + dragKeyText.getHeight() / 2);
            currentItem.getLocationInWindow(location);
            itemWidth = currentItem.getWidth();
            centerX = location[0] + itemWidth / 2;
            centerY = location[1] + itemWidth / 2;
            currentItem.setAnimDuration(300);
            currentItem.animateTo(targetX, targetY);
            currentItem.bringToFront();
        }
        animate().alpha(1).setDuration(300).setStartDelay(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.VISIBLE);
                DragViewConfigContainer.this.bringToFront();
                itemContainer.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    /**
     * Reverse of animateIn. The item is brought to the front and sent back to the saved centre
     * while the overlay fades to 0 over 300 ms, and hide runs when the fade ends.
     */
    private void animateOut() {
        if (currentItem != null) {
            currentItem.bringToFront();
            itemContainer.setVisibility(INVISIBLE);
            currentItem.animateToWithListener(centerX, centerY, null);
        }
        animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hide();
            }
        }).start();

    }

    /**
     * Returns the first ConfigView child of configContainer, or null. switchConfigView empties the
     * container before attaching, so there is at most one.
     */
    private ConfigView getCurShowingConfigView() {
        int cnt = configContainer.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            if (configContainer.getChildAt(i) instanceof ConfigView) {
                return (ConfigView) configContainer.getChildAt(i);
            }
        }
        return null;
    }


    public void setConfigDragViewItem(DragViewItem dragView) {
        this.currentItem = dragView;
    }

    /**
     * Chooses the option rows and the starting panel code from the item's class and its data, then
     * selects and loads them on a short delay. For example, a key item with a TYPE_NORMAL KeyBean
     * and shiftEnabled set starts on panel 4, while the selected row is the first free type-1 row.
     */
    public void refreshItems() {
        // type stays 0 when the data is of another class. Code 0 has no panel case, so
        // switchConfigView then clears the container and the titles.
        int type = 0;
        Object data = currentItem.getData();
        if (currentItem instanceof DragViewKey) {
            configItems.clear();
            configItems.addAll(DragRules.getUniteSections(currentItem.getKey(), dragItems));
            int keyType = ((DragViewKey) currentItem).shiftEnabled ? 2 : 1;
            funcStateText.setText(keyType == 2 ? getResources().getString(R.string.drag_config_func_comb_key) : getResources().getString(R.string.drag_config_func_single_key));

            if (data instanceof KeyBean) {
                switch (((KeyBean) data).getType()) {
                    case KeyBean.TYPE_NORMAL:
                        type = keyType == 2 ? 4 : 1;
                        break;
                    case KeyBean.TYPE_KEEP_MOUSE:
                        type = 12;
                        break;
                    case KeyBean.TYPE_DOUBLE_POINT:
                        type = 8;
                        break;
                    default:
                        Logger.i(TAG, "tester, unkown type:%d.", ((KeyBean) data).getType());
                        type = 1;
                        break;
                }
            }
        } else if (currentItem instanceof DragViewMotion) {
            configItems.clear();
            configItems.addAll(DragRules.getMotionSections());
            funcStateText.setText(getResources().getString(R.string.drag_config_func_motion));
            if (data instanceof MotionBean) {
                switch (((MotionBean) data).getType()) {
                    case 1:
                        type = 200;
                        break;
                    case 3:
                        type = 300;
                        break;
                    case 2:
                        type = 301;
                        break;
                    case 4:
                        type = 302;
                        break;
                    default:
                        type = 0;
                        break;
                }
            }


        } else if (currentItem instanceof DragViewMouse) {
            configItems.clear();
            configItems.addAll(DragRules.getBlankSections());
            funcStateText.setText(getResources().getString(R.string.drag_config_func_mouse));
            if (data instanceof MouseBean) {
                switch (((MouseBean) data).getType()) {
                    case 1:
                    case 2:
                        type = 100;
                        break;
                    default:
                        type = 0;
                        break;
                }
            }
        } else if (currentItem instanceof DragViewTouch) {
            funcStateText.setText(getResources().getString(R.string.drag_config_func_touch));
            configItems.clear();
            configItems.addAll(DragRules.getTouchSettingSections());
            // Unlike the other branches, the touch item's code comes from getAbsType on the view
            // rather than from its data.
            switch (((DragViewTouch) currentItem).getAbsType()) {
                case 1:
                    type = 400;
                    break;
                case 2:
                    type = 401;
                    break;
                default:
                    type = 0;
                    break;
            }
        } else if (currentItem instanceof DragViewDor) {

            configItems.clear();
            configItems.addAll(DragRules.getDirectionSections());

            type = 500;
            funcStateText.setText(getResources().getString(R.string.drag_config_func_cross));
        } else if (currentItem instanceof DragViewWheel) {
            funcStateText.setText(getResources().getString(R.string.drag_config_func_wheel));
            configItems.clear();
            configItems.addAll(DragRules.getNormalSections());
            type = 700;
        } else if (currentItem instanceof DragViewCurrent) {
            // The current-item view gets no rows and no panel. The theme is applied and the
            // container cleared, and title code -1 sets the doc and container layout weights to 3
            // and 4 and labels the back button as confirm. The delayed selection below is skipped.
            funcStateText.setText(R.string.dragv_config_key_type_desc);
            configItems.clear();
            applyTheme(currentItem.getThemeByCurData());
            switchConfigView(-100);
            updateTitles(-1);
            return;
        }
        int theType = type;
        int foundPosition = findConfigIndex(theType);
        // a combination key is selected through the normal key entry
        final int curPosition = type == 4 ? findConfigIndex(1) : foundPosition;
        // Selection and panel loading run on a 10 ms post rather than immediately.
        // attachConfigView sizes the panel from configContainer's measured size, which stays 0
        // until a layout pass has run.
        postDelayed(() -> DragViewConfigContainer.this.selectAndLoad(curPosition, theType), 10);
    }

    /**
     * With no rows, the adapter is refreshed and the container and titles are cleared. Otherwise
     * selectIndex is marked as both selected and focused, the panel for type is attached, and the
     * titles follow the row's own type, which differs from the panel for combination keys (row 1,
     * panel 4). For index -1, get throws, the exception is caught, and the titles are left as they
     * were.
     */
    private void selectAndLoad(int selectIndex, int type) {

        if (configItems == null || configItems.size() <= 0) {
            itemAdapter.notifyDataSetChanged();
            switchConfigView(-100);
            updateTitles(-100);
            return;
        }


        selectItem(selectIndex, selectIndex);
        switchConfigView(type);
        try {
            updateTitles(configItems.get(selectIndex).type);
        } catch (Exception ex) {

        }


    }

    /**
     * Every touch passing through the overlay is reported to IdleTimer. Interception itself is
     * left to FrameLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        IdleTimer.getInstance().handleTouchEvent(e);
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Code -100 blanks both texts. Any other code takes its doc text from DragRules, and only -1
     * changes the layout weights and the back-button label. A combination key on code 4 with
     * shiftEnabled uses tip code 1, so it shows the single-key tip.
     */
    private void updateTitles(int newType) {
        if (newType == -100) {
            docText.setText("");
            stateText.setText("");
            return;
        }
        String doc = DragRules.getDocDescription(getContext(), newType);
        if (newType == -1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) docText.getLayoutParams();
            params.weight = 3f;
            docText.setLayoutParams(params);
            params = (LinearLayout.LayoutParams) configContainer.getLayoutParams();
            params.weight = 4f;
            configContainer.setLayoutParams(params);
            backButton.setText(R.string.confirm);
        } else {
            backButton.setText(R.string.drag_config_btn_save);
        }
        docText.setText(doc);
        if (newType == 4 && currentItem instanceof DragViewKey && ((DragViewKey) currentItem).shiftEnabled)
            stateText.setText(DragRules.getTipText(getContext(), 1));
        else
            stateText.setText(DragRules.getTipText(getContext(), newType));
    }

    /**
     * Code -100 calls onDetach on every child and empties the container, without touching
     * currentType. A code equal to currentType does nothing more. Otherwise currentType is set
     * first, the old panel is removed, and the cached panel is reattached, or a new one is
     * created, cached and given this container as its data-changed listener. The panel receives
     * the item before it is attached and told to load data, so notifyDataChanged can use
     * getCurConfigView. Every call clears styleChanged, including repeated codes.
     */
    private void switchConfigView(int newType) {
        Logger.d(TAG, "type:" + newType);
        styleChanged = false;
        if (newType == -100) {
            for (int i = 0; i < configContainer.getChildCount(); ++i) {
                // Every child is cast to ConfigView, because only panels are added through
                // attachConfigView.
                View child = configContainer.getChildAt(i);
                ((ConfigView) child).onDetach();
            }
            configContainer.removeAllViews();
            return;
        }
        if (newType == currentType) return;
        currentType = newType;
        // currentType is already set when this clearing call runs, and the -100 branch never
        // resets it.
        switchConfigView(-100);

        final String tag = String.valueOf(newType);
        ConfigView configView = null;
        if (configViewCache.get(tag) != null) {
            configView = configViewCache.get(tag);
            configView.onReattach();
        } else {
            // Type 4 (combination) reuses the normal key view, and types 400 and 401 the motion and
            // mouse views. Codes without a case leave the container empty and clear the titles
            // while currentType keeps the new code.
            switch (newType) {
                case 1:
                case 4:
                    configView = new DragViewConfigKeyNormal(getContext());
                    break;
                case 12:
                    configView = new DragViewConfigKeyLocalM(getContext());
                    break;
                case 100:
                    configView = new DragViewConfigMouseFps(getContext());
                    break;
                case 200:
                    configView = new DragViewConfigMotionNormal(getContext());
                    break;
                case 301:
                    configView = new DragViewConfigMotionFps(getContext());
                    break;
                case 302:
                    configView = new DragViewConfigMotionEye(getContext());
                    break;
                case 300:
                    configView = new DragViewConfigMotionKeyboard(getContext());
                    break;
                case 500:
                    configView = new DragViewConfigDorCustomKeys(getContext());
                    break;
                case 700:
                    configView = new DragViewConfigWheelNormal(getContext());
                    break;
                case 8:
                    configView = new DragViewConfigKeyDoubleClick(getContext());
                    break;
                case 800:
                    configView = new DragViewConfigOneKeyTwoClick(getContext());
                    break;
                case 400:
                    configView = new DragViewConfigMotionNormal(getContext());
                    break;
                case 401:
                    configView = new DragViewConfigMouseFps(getContext());
                    break;
                case 101:
                    configView = new DragViewConfigMouseStrafe(getContext());
                    break;
                default:
                    switchConfigView(-100);
                    updateTitles(-100);
                    break;
            }
            if (configView != null) {
                configViewCache.put(tag, configView);
                configView.setOnDataChangedListener(this);
            }
        }
        if (configView != null) {
            configView.setCurConfigView(currentItem);
            attachConfigView(configView);
            configView.notifyDataChanged();
        }
        applyTheme(currentItem.getThemeByCurData());
    }

    /**
     * Adds the panel only when it is not already a child, giving it an explicit size equal to
     * configContainer's current measured width and height at the top-left corner.
     */
    private void attachConfigView(View configView) {
        if (configContainer.indexOfChild(configView) < 0) {
            int w = configContainer.getMeasuredWidth();
            int h = configContainer.getMeasuredHeight();
            LayoutParams params = new LayoutParams(w, h);
            params.leftMargin = 0;
            params.topMargin = 0;
            configContainer.addView(configView, params);
            configView.setVisibility(VISIBLE);
        }
    }

    public void setOnParentLifeStatusListener(DragViewCallback listener) {
        this.lifeStatusListener = listener;
    }

    /**
     * Message 10 redraws the header preview from the item's theme and is consumed. Any other
     * message returns false.
     */
    @Override
    public boolean handle(MessageBus.Message2 msg) {
        switch (msg.what) {
            case 10:
                applyTheme(currentItem.getThemeByCurData());
                return true;
            default:
                return false;
        }
    }


    /**
     * A panel calls this through OnDataChangedListener, registered in switchConfigView. The flag
     * lasts until the next panel switch or until hide passes it on.
     */
    @Override
    public void markStyleChanged() {
        styleChanged = true;
    }

    /**
     * The parent callback is told to reset when the overlay enters the window and to dismiss when
     * it leaves.
     */
    @Override
    protected void onAttachedToWindow() {
        if (lifeStatusListener != null) lifeStatusListener.onReset();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (lifeStatusListener != null) lifeStatusListener.onDismiss();
        super.onDetachedFromWindow();
    }


    /**
     * onExit runs at the end of hide, and also after a device change, where onDeviceChanged comes
     * first.
     */
    public interface ExitListener {
        void onExit();
        void onDeviceChanged(int deviceType);
    }


    /**
     * Receives device input while registered. Key events go to every panel in the container, a
     * select input closes the overlay with the same animation as the back button, and mouse and
     * axis events are dropped.
     */
    private class AdapterCallback implements InputEventDispatcher.DeviceEventListener {

        @Override
        public void onKeyEvent(int key, int autoRepeat, int state) {
            for (int i = 0; i < configContainer.getChildCount(); ++i) {
                ConfigView view = (ConfigView) configContainer.getChildAt(i);
                Logger.v(TAG, "onKey > key(%d-%d) child:%s.", key, autoRepeat, view);
                view.onKey(key, autoRepeat);
            }
        }

        @Override
        public void onMouseEvent(int axisX, int axixY, int x, int y) {

        }

        @Override
        public void onAxisEvent(int autoRepeat, int x, int y) {

        }

        @Override
        public void onSelectStart() {
            onBackClick();
        }

        @Override
        public void onDeviceTypeChanged(int deviceType) {
            if (exitListener != null) {
                exitListener.onDeviceChanged(deviceType);
                TastyToast.makeText(getContext(), getResources().getString(R.string.dragv_config_device_changed_exit_reminder), 0, 4);
                exitListener.onExit();
            }

        }
    }


}
