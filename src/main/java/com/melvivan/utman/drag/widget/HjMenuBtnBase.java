/*
 * A LinearLayout-based button that inflates the layout its subclass names into itself and, on each
 * click, first tells the self-click listener and then opens a popup list built from the items last
 * passed to setPopupWindow. Picking an item without children closes the popup and reports the item
 * list and position to the select listener. Picking one with children opens a second popup beside
 * the first, and a pick there closes both. The first-level list is kept in a field so the second
 * level can place itself by that list's width and dismiss its window through the list's tag.
 */
package com.melvivan.utman.drag.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.widget.WindowBgView;
import com.melvivan.utman.drag.manager.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public abstract class HjMenuBtnBase extends LinearLayout {
    private static final String TAG = HjMenuBtnBase.class.getSimpleName();

    protected TextView nameView;
    protected int textSize;
    protected int textColor;
    protected String label;
    protected Drawable background;
    private OnSelfClickListener selfClickListener;

    private ArrayList<SimpleTextRvAdapter.Item> popupItems;
    private RecyclerView menuListView;
    private OnMenuItemSelectListener itemSelectListener;

    private Handler handler;

    public HjMenuBtnBase(Context context) {
        this(context, null);
    }

    public HjMenuBtnBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HjMenuBtnBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getContentViewResId runs here, inside the superclass constructor and before a subclass's
        // own field initializers and constructor body, so an implementation must return a constant
        // and not read subclass fields.
        LayoutInflater.from(context).inflate(getContentViewResId(), this, true);

        handler = new Handler();

        setOnClickListener(v -> onViewClicked(v));
    }

    private void onViewClicked(View v) {
        dispatchSelfClick(v);

        // The first-level list is kept so a second-level popup can use its width and reach its
        // window through the tag; it is null when there are no items, and then nothing opens.
        menuListView = showPopupMenu(popupItems, 1);
    }

    private RecyclerView showPopupMenu(ArrayList<SimpleTextRvAdapter.Item> items, int menuLevel) {
        if (items == null || items.size() <= 0) {
            return null;
        }
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.keys_map_menu, null);
        WindowBgView windowBgView = popupView.findViewById(R.id.km_menu_bg);
        RecyclerView menuListView = popupView.findViewById(R.id.km_menu_listv);
        if (menuLevel == 2) {
            popupView.setMinimumWidth(DensityUtil.dpToPx(90));
        }
        SimpleTextRvAdapter arrayAdapter = new SimpleTextRvAdapter(getContext(), items, 8,
                this.getResources().getDimensionPixelOffset(R.dimen.keys_map_item_selector_name_text_size));
        menuListView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        menuListView.setAdapter(arrayAdapter);
        // Both measure specs of 0 mean UNSPECIFIED, so the view reports its natural size, and 2 dp
        // are added for the window; a measured 120 by 200 px view at density 2 gives a 124 by 204
        // px window.
        popupView.measure(0, 0);
        int w = popupView.getMeasuredWidth() + DensityUtil.dpToPx(2);
        int h = popupView.getMeasuredHeight() + DensityUtil.dpToPx(2);
        Logger.d(TAG, "popupWindow(%d), w:%d; h:%d.", menuLevel, w, h);
        MenuPopupWindow popupWindow = new MenuPopupWindow(popupView, w, h, false);
        // The window is stored on its own list because a second-level pick reaches the first-level
        // window only through this tag.
        menuListView.setTag(popupWindow);
        arrayAdapter.setOnItemClickListener(position -> {
            handlePopupItemClick(menuLevel, items, popupWindow, position);
        });
        if (menuLevel == 1) {
            // This check only picks the arrow side and the list margin that leaves room for the
            // arrow; the position itself is left to showAsDropDown.
            if (isAboveAnchor(h)) { // 下方空间不足
                windowBgView.setArrowDirection(2);
                ((FrameLayout.LayoutParams) menuListView.getLayoutParams()).setMargins(0, 0, 0,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height));
            } else {
                windowBgView.setArrowDirection(1);
                ((FrameLayout.LayoutParams) menuListView.getLayoutParams()).setMargins(0,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height), 0, 0);
            }
            popupWindow.showAsDropDown(this, 0, DensityUtil.dpToPx(0.5f), Gravity.CENTER);
        } else if (menuLevel == 2) {
            windowBgView.setArrowBiasOffset(DensityUtil.dpToPx(30));
            windowBgView.setArrowDirection(3);
            ((FrameLayout.LayoutParams) menuListView.getLayoutParams()).setMargins(getContext().getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height), 0, 0, 0);

            int[] loc = new int[2];
            this.getLocationOnScreen(loc);
            int itemHeight = (this.menuListView.getAdapter() instanceof SimpleTextRvAdapter) ? ((SimpleTextRvAdapter) this.menuListView.getAdapter()).getItemHeight() : 0;
            Logger.d(TAG, "sub menu, loc:%d,%d; main menu item height:%d; width:%d.", loc[0], loc[1], itemHeight, this.menuListView.getWidth());
            // The sub menu is offset by one and a half first-level list widths across and a third
            // of its own height down; with integer division a 201 px list gives 100 * 3 = 300 px,
            // and a 150 px popup gives 50 px.
            popupWindow.showAsDropDown(this, this.menuListView.getWidth() / 2 * 3, h / 3, Gravity.RIGHT);
        }
        postEmptyDelayed();

        return menuListView;
    }

    private void handlePopupItemClick(int menuLevel, ArrayList items, MenuPopupWindow popupWindow, int position) {
        if (menuLevel == 1) {
            // A null or empty child list makes the item a leaf, so the popup closes before the
            // listener is told; otherwise the first popup stays open and a second level opens for
            // the children.
            if (((SimpleTextRvAdapter.Item) items.get(position)).getChildren() == null
                    || ((SimpleTextRvAdapter.Item) items.get(position)).getChildren().size() == 0) {
                popupWindow.dismiss();
                if (itemSelectListener != null) {
                    itemSelectListener.onMenuItemSelected(items, position);
                }
            } else {
                showPopupMenu(popupItems.get(position).getChildren(), 2);
            }
        } else if (menuLevel == 2) {
            // A second-level pick closes its own window, then the first-level window held in the
            // tag of the stored list, and reports the child list and position.
            popupWindow.dismiss();
            if (menuListView.getTag() instanceof MenuPopupWindow) {
                MenuPopupWindow pw = (MenuPopupWindow) menuListView.getTag();
                pw.dismiss();
            }
            if (itemSelectListener != null) {
                itemSelectListener.onMenuItemSelected(items, position);
            }
        }
    }

    /**
     * Adds the view's height, its top on screen and the popup height and compares the sum with the
     * screen height; a 40 px view at y 1800 with a 200 px popup on a 2000 px screen gives 2040 >=
     * 2000, so true.
     */
    private boolean isAboveAnchor(int popupHeight) {
        int[] loc = new int[2];
        this.getLocationOnScreen(loc);
        int screenHeight = ScreenUtils.getScreenHeight(getContext(), true);
        Logger.d(TAG, "isAboveAnchor, bott(%d + %d + %d) screen height:%d.", this.getHeight(), loc[1], popupHeight, screenHeight);
        // 检测view的下方(view.y + view.height)到手机底边的空间是否小于指定的高度
        return this.getHeight() + loc[1] + popupHeight >= screenHeight;
    }

    protected void dispatchSelfClick(View v) {
        if (selfClickListener != null) {
            selfClickListener.onSelfClick(v);
        }
    }

    public void setOnSelfClickListener(OnSelfClickListener listener) {
        selfClickListener = listener;
    }

    protected abstract int getContentViewResId();

    /**
     * Stores the list reference for the next click; null or an empty list means a click opens no
     * popup.
     */
    public void setPopupWindow(ArrayList<SimpleTextRvAdapter.Item> items) {
        popupItems = items;
    }

    public void setOnMenuItemSelectListener(OnMenuItemSelectListener l) {
        itemSelectListener = l;
    }

    private void postEmptyDelayed() {
        if (getContext() instanceof Activity) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1500);
        }
    }

    public interface OnSelfClickListener {
        void onSelfClick(View v);
    }

    public interface OnMenuItemSelectListener {
        void onMenuItemSelected(ArrayList<SimpleTextRvAdapter.Item> menuItems, int position);
    }


}
