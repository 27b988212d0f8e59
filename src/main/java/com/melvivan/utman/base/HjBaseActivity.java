package com.melvivan.utman.base;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the app's screens: sets the layout the screen names, binds its views, then lets the
 * screen set up its views (initContentView) and the rest (initOthers).
 */
public abstract class HjBaseActivity extends SupportActivity {

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentViewRes());
        unbinder = ButterKnife.bind(this);
        initContentView();
        initOthers();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    public ARouter getRouter() {
        return ARouter.getInstance();
    }

    /**
     * The layout resource of the screen.
     */
    public abstract int setContentViewRes();

    /**
     * Runs after the layout is set and bound.
     */
    public abstract void initContentView();

    /**
     * Runs after initContentView.
     */
    public abstract void initOthers();
}
