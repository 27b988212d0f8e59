/*
 * A ScrollView that reports each scroll change to an optional ScrollListener and then calls a() on
 * every BubbleSeekBar found under its first child. The seek-bar list is built by a depth-first
 * walk the first time a scroll happens while a child exists, and it is then cached. Seek bars
 * added after that first scroll are not picked up.
 */
package com.melvivan.utman.drag.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.melvivan.utman.drag.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.List;

public class HjScrollView extends ScrollView {

    private List<BubbleSeekBar> seekBars;
    private ScrollListener scrollListener;

    public HjScrollView(Context context) {
        super(context);
        initScrollBar();
    }

    public HjScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollBar();
    }

    public HjScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollBar();
    }

    public HjScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScrollBar();
    }

    private void initScrollBar() {
        setVerticalScrollBarEnabled(true);
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener) scrollListener.onScrolled(l, t, oldl, oldt);

        if (getChildCount() > 0) {
            ViewGroup viewGroup = (ViewGroup) getChildAt(0);
            // Built once and kept, even when empty; the first child is cast to ViewGroup, so it
            // must be a container.
            if (null == seekBars) seekBars = collectSeekBars(viewGroup);
        }
        if (seekBars != null) for (BubbleSeekBar seekBar : seekBars) seekBar.a();
    }

    private List<BubbleSeekBar> collectSeekBars(ViewGroup viewGroup) {
        List<BubbleSeekBar> list = new ArrayList<>();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            // Nested groups are searched depth-first, so seek bars are listed in layout order.
            if (child instanceof ViewGroup) {
                List<BubbleSeekBar> _list = collectSeekBars(((ViewGroup) child));
                if (_list != null && _list.size() > 0) list.addAll(_list);
            } else if (child instanceof BubbleSeekBar) list.add((BubbleSeekBar) child);
        }
        return list;
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

}
