/*
 * Edits a KeyBean's delay between down and up and switches its type between TYPE_DOUBLE_AUTO_CLICK
 * and TYPE_NORMAL. onDataChanged caches the bean, checks the mode for the auto-click type and
 * loads the delay into the one seek bar left visible. That bar's listener writes each change back.
 * applyMode does nothing unless it is syncing.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;

/**
 * Config panel for a key that taps two points in turn (type 19, the repeat-tap pair): the delay
 * between the two taps, 1 to 500 ms. Sibling of the double-click panel (type 10).
 */
public class DragViewConfigOneKeyTwoClick extends ConfigView {

    /**
     * Set only by onDataChanged. The bar's listener checks it for null, but applyMode uses it
     * unchecked, so a KeyBean must arrive before a synced mode change.
     */
    private KeyBean mKeyBean;
    private SuperTextView mCenterText;
    private SuperTextView mCenterHalf;
    private LinearLayout mCenterLL;
    private BubbleSeekBar mCenterSeekBar;
    private BubbleSeekBar mDownUpDelayBar;

    public DragViewConfigOneKeyTwoClick(Context context) {
        super(context);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        Logger.d(TAG, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            mKeyBean = (KeyBean) getData();
            setModeChecked(mKeyBean.getType() == KeyBean.TYPE_DOUBLE_AUTO_CLICK);
            // A zero delay is raised to 1, the bar's minimum, and stored in the bean, so just
            // opening the panel changes the bean. Example: a delay of 0 becomes 1, and 120 stays
            // 120.
            if (mKeyBean.getDownupDelay() == 0) mKeyBean.setDownupDelay(1);
            mDownUpDelayBar.setProgress(mKeyBean.getDownupDelay());
        }
    }

    @Override
    protected void initContentView(View view) {
        super.initContentView(view);
        mCenterText = view.findViewById(R.id.drag_config_container_center_stv);
        mCenterLL = view.findViewById(R.id.drag_config_container_center_ll);
        mCenterSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);
        mCenterHalf = view.findViewById(R.id.drag_config_container_center_stv_haf);
        mDownUpDelayBar = view.findViewById(R.id.drag_config_down_up_delay_seek_bar);

        // The delay runs from 1 to 500 and is stored on every change while dragging.
        mDownUpDelayBar.getConfigBuilder().min(1).max(500).build();
        mDownUpDelayBar.setOnProgressChangedListener(new BubbleSeekBar.SimpleOnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (mKeyBean != null) {
                    mKeyBean.setDownupDelay(progress);
                }
            }
        });
        // The center text, container and seek bar of the shared layout are hidden, leaving the
        // delay bar for input.
        mCenterLL.setVisibility(GONE);
        mCenterHalf.setVisibility(GONE);
        mCenterText.setVisibility(GONE);
        mCenterSeekBar.setVisibility(GONE);
    }

    @Override
    protected void applyMode(boolean isLand, boolean needSyn) {
        // Without syncing, neither the type nor the end point changes.
        if (!needSyn) return;
        if (isLand) {
            mKeyBean.setType(KeyBean.TYPE_DOUBLE_AUTO_CLICK);
            // the second tap starts where the first is
            mKeyBean.setEndX(mKeyBean.getX());
            mKeyBean.setEndY(mKeyBean.getY());
        } else {
            // Turning the mode off restores TYPE_NORMAL and leaves the end point as it was.
            mKeyBean.setType(KeyBean.TYPE_NORMAL);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.drag_config_setting_normal_view;
    }
}
