/*
 * Shows a settings screen made of a selectable page list beside a content frame. The constructor
 * inflates one layout into this ViewGroup and wires the list adapter so that each selection swaps
 * the frame's content through selectPage, starting with page 0. Only position 0 builds a page, a
 * DragViewTipsShowContainer. The close button hides nothing itself and only tells the exit
 * listener.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragViewSettingAdapter;
import com.melvivan.utman.drag.manager.WrapContentLinearLayoutManager;
import com.melvivan.utman.drag.views.setting.DragViewTipsShowContainer;

/**
 * 设置的容器
 */
public class DragViewSettingContainer extends ViewGroup implements View.OnClickListener {

    private static final String logTag = "DragViewSettingContainer";
    private RecyclerView selectList;
    private DragViewSettingAdapter selectAdapter;
    private FrameLayout contentFrame;
    /**
     * -1 means no page is shown yet, so the first selectPage(0) call from bindViews is never
     * skipped by the same-index check.
     */
    private int selectedIndex = -1;
    private DragViewSaveContainer.OnExitListener exitListener;

    public DragViewSettingContainer(Context context) {
        this(context, null);
    }

    public DragViewSettingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated without a parent and added with match-parent params, so it fills this
        // container.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dragv_setting_container, null);
        addView(rootView, layoutParams);
        initState();
        bindViews(rootView);
    }

    private void initState() {

    }

    public void setOnExitListener(DragViewSaveContainer.OnExitListener exitListener) {
        this.exitListener = exitListener;
    }

    private void bindViews(View rootView) {
        selectList = rootView.findViewById(R.id.setting_select_list);
        contentFrame = rootView.findViewById(R.id.setting_content);
        rootView.findViewById(R.id.setting_btn_close).setOnClickListener(this);

        selectAdapter = new DragViewSettingAdapter(getContext());
        selectAdapter.setRecyclerView(selectList);
        selectAdapter.setOnItemSelectedListener(position -> selectPage(position));
        selectList.setAdapter(selectAdapter);
        selectList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));

        // Opens the first page at once, so the frame is never empty after construction.
        selectPage(0);
    }

    private void selectPage(int position) {
        // Reselecting the current page returns early, so the page shown is not rebuilt and keeps
        // its state.
        if (position == selectedIndex) {
            return;
        }

        DragViewTipsShowContainer view = null;
        // Only case 0 creates a view. Any other position leaves view null, so both the frame and
        // selectedIndex stay as they were.
        switch (position) {
            case 0:
                view = new DragViewTipsShowContainer(getContext());
                break;
        }

        if (view != null) {
            // The old page is removed before the new one is added, so the frame holds one page at
            // a time.
            contentFrame.removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentFrame.addView(view, layoutParams);
            selectedIndex = position;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets the same bounds that onLayout received, so the children stack on
            // top of each other.
            getChildAt(i).layout(l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs; each child is then measured
        // with the same specs so it can match that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_btn_close) {
            close();
        }
    }

    public void close() {
        // Changes no visibility; the owner that set the listener decides what closing does.
        if (exitListener != null) {
            exitListener.onExit();
        }
    }
}
