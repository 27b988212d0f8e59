package com.melvivan.utman.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvivan.base.base.HjSupportFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: inflates the layout the fragment names, binds its views and lets
 * the fragment set them up. onLazyInit runs the first time the fragment shows.
 */
public abstract class HjBaseFragment extends HjSupportFragment {

    private View rootView;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        onLazyInit(savedInstanceState);
    }

    public View getRootView() {
        return rootView;
    }

    protected abstract int getLayoutRes();

    protected abstract void initViews();

    /**
     * Runs the first time the fragment is visible.
     */
    protected void onLazyInit(Bundle savedInstanceState) {
    }
}
