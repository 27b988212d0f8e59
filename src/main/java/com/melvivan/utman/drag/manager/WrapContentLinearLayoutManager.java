/*
 * Behaves as a plain LinearLayoutManager, except that an IndexOutOfBoundsException thrown by
 * RecyclerView during layout or vertical scrolling is caught and logged at debug level instead of
 * propagating.
 */
package com.melvivan.utman.drag.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melvivan.base.utils.Logger;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    private final String TAG = WrapContentLinearLayoutManager.class.getSimpleName();

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // The exception is swallowed, so this layout pass ends without rethrowing to
            // RecyclerView.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.debug(TAG, "onLayoutChildren > workaround, Inconsistency detected.", e);
            //KEEP ME!!!
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When the scroll throws, returning 0 tells RecyclerView that none of dy was consumed.
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.debug(TAG, "scrollVerticallyBy > workaround, Inconsistency detected.", e);
            //KEEP ME!!!
            return 0;
        }
    }
}
