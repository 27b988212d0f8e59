// Stand-in for the unserved XMarqueeView (com.stx.xmarqueeview): the adapter that makes and binds
// the views of a marquee's items.
package com.stx.xmarqueeview;

import android.view.View;

import java.util.List;

public abstract class XMarqueeViewAdapter<T> {

    protected List<T> mDatas;

    public XMarqueeViewAdapter(List<T> datas) {
        this.mDatas = datas;
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Makes the view of one item.
     */
    public abstract View onCreateView(XMarqueeView parent);

    /**
     * Fills the item's view for the data at position.
     */
    public abstract void onBindView(View parent, View view, int position);
}
