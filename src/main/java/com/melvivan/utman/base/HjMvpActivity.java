package com.melvivan.utman.base;

import android.os.Bundle;

import com.melvivan.utman.mvp.PresenterLifecycle;

/**
 * A screen with a presenter: the presenter is made before the screen's views are set up, and it
 * follows the screen's lifecycle.
 */
public abstract class HjMvpActivity<P extends PresenterLifecycle> extends HjBaseActivity {

    private P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = setPresenter();
        super.onCreate(savedInstanceState);
        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Makes the screen's presenter; called once, before the layout is set.
     */
    public abstract P setPresenter();

    public P getPresenter() {
        return presenter;
    }
}
