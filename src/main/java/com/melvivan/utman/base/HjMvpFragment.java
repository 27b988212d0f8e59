package com.melvivan.utman.base;

import android.os.Bundle;

import com.melvivan.utman.mvp.PresenterLifecycle;

/**
 * A fragment with a presenter: the presenter is made when the fragment is created and follows its
 * lifecycle; HjBaseFragment inflates and binds the layout, then initViews sets it up.
 */
public abstract class HjMvpFragment<P extends PresenterLifecycle> extends HjBaseFragment {

    private P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    public P getPresenter() {
        return presenter;
    }

    public abstract P createPresenter();
}
