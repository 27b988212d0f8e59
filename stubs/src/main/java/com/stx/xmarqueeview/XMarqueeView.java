// Stand-in for the unserved XMarqueeView (com.stx.xmarqueeview): a ViewFlipper that lays the
// adapter's items out on pages of itemCount rows and flips through the pages, scrolling upwards.
package com.stx.xmarqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

public class XMarqueeView extends ViewFlipper {

    private int itemCount = 1;
    private XMarqueeViewAdapter<?> adapter;

    public XMarqueeView(Context context) {
        this(context, null);
    }

    public XMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(500);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(500);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Rows shown on one page.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = Math.max(1, itemCount);
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    public XMarqueeViewAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(XMarqueeViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        stopFlipping();
        removeAllViews();
        int count = adapter.getItemCount();
        for (int start = 0; start < count; start += itemCount) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            for (int position = start; position < Math.min(start + itemCount, count); position++) {
                View item = adapter.onCreateView(this);
                adapter.onBindView(page, item, position);
                page.addView(item);
            }
            addView(page);
        }
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
