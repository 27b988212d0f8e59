/*
 * A settings row that inflates its three texts, takes its starting texts from XML and handles its
 * own taps. When items were set with setData, a tap shows them in a popup list; otherwise the tap
 * goes to the self-click listener. Picking a row dismisses the popup and reports the position.
 * Before showing, the list is measured at the row's width, so the code can tell whether the popup
 * would pass screenBottCoordi and must open above the row.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;

import java.util.ArrayList;

/**
 * A settings row: title, a tip beside it and the value at the end. Tapped, it drops down its menu
 * (setData) and reports the picked row, or, without a menu, calls its self-click listener. The
 * menu opens below the row, or above it when it would pass the bottom coordinate given by
 * setScreenBottCoordi.
 */
public class SettingItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView tipView;
    private final TextView contentView;

    private ArrayList<SimpleTextRvAdapter.Item> menuItems;
    private OnMenuItemSelectedListener menuItemSelectedListener;
    private View.OnClickListener selfClickListener;
    private PopupWindow menuWindow;
    /**
     * Bottom edge, in screen coordinates, that the menu must not cross; 0 or less turns the check
     * off.
     */
    private int screenBottCoordi;

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int position);
    }

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.setting_item_view, this, true);
        titleView = findViewById(R.id.setting_item_title);
        tipView = findViewById(R.id.setting_item_tip);
        contentView = findViewById(R.id.setting_item_content);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            setTexts(a.getText(R.styleable.SettingItemView_siv_title),
                    a.getText(R.styleable.SettingItemView_siv_tip),
                    a.getText(R.styleable.SettingItemView_siv_content));
            a.recycle();
        }
        // Registered through super so the row handles its own taps. A later setOnClickListener
        // call on this view replaces this handler, so callers use setOnSelfClickListener instead.
        super.setOnClickListener(this::onSelfClick);
    }

    /**
     * Sets the title, tip and value; a null leaves that text as it is.
     */
    public void setTexts(CharSequence title, CharSequence tip, CharSequence content) {
        if (title != null) {
            titleView.setText(title);
        }
        if (tip != null) {
            tipView.setText(tip);
            // An empty tip hides its view, and a non-empty one shows it again.
            tipView.setVisibility(tip.length() > 0 ? VISIBLE : GONE);
        }
        if (content != null) {
            contentView.setText(content);
        }
    }

    public void setData(ArrayList<SimpleTextRvAdapter.Item> items) {
        menuItems = items;
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        menuItemSelectedListener = listener;
    }

    public void setOnSelfClickListener(View.OnClickListener listener) {
        selfClickListener = listener;
    }

    public float getContentTextSize() {
        return contentView.getTextSize();
    }

    public int getContentWidth() {
        return contentView.getWidth() - contentView.getPaddingLeft() - contentView.getPaddingRight();
    }

    public int getScreenBottCoordi() {
        return screenBottCoordi;
    }

    public void setScreenBottCoordi(int screenBottCoordi) {
        this.screenBottCoordi = screenBottCoordi;
    }

    private void onSelfClick(View v) {
        // A non-empty menu takes priority: while items are set, the self-click listener is never
        // called.
        if (menuItems != null && !menuItems.isEmpty()) {
            showMenu();
        } else if (selfClickListener != null) {
            selfClickListener.onClick(v);
        }
    }

    private void showMenu() {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setBackgroundResource(R.drawable.setting_item_menu_bg);
        SimpleTextRvAdapter adapter = new SimpleTextRvAdapter(getContext(), menuItems, 12, 16,
                (int) getContentTextSize(), 48, android.view.Gravity.CENTER);
        adapter.setOnItemClickListener(position -> {
            if (menuWindow != null) {
                menuWindow.dismiss();
            }
            // The window is dismissed before the listener runs, and negative positions are
            // dropped.
            if (position >= 0 && menuItemSelectedListener != null) {
                menuItemSelectedListener.onMenuItemSelected(position);
            }
        });
        list.setAdapter(adapter);
        // A new popup is built on each tap, as wide as the row and focusable, so it takes touches
        // while open.
        menuWindow = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background, with outside touches allowed, lets a tap outside close the
        // popup.
        menuWindow.setBackgroundDrawable(new ColorDrawable(0));
        menuWindow.setOutsideTouchable(true);

        // The width is at least 1, so a row not yet laid out still gives a valid exact spec; the
        // height is unbounded so the list reports its full height.
        list.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Example: a row at screen y 1500 that is 100 high, with a 400-high menu, gives a bottom
        // of 2000; with screenBottCoordi at 1920 the menu opens above.
        int menuBottom = location[1] + getHeight() + list.getMeasuredHeight();
        if (screenBottCoordi > 0 && menuBottom > screenBottCoordi) {
            // A drop-down starts at the row's bottom, 1600 in the example. Moving up by the row's
            // height plus the menu's height puts the menu's top at 1600 - 100 - 400 = 1100, so its
            // bottom meets the row's top.
            menuWindow.showAsDropDown(this, 0, -getHeight() - list.getMeasuredHeight());
        } else {
            menuWindow.showAsDropDown(this);
        }
    }
}
