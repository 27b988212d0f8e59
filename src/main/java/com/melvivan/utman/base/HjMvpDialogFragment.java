/*
 * Drives a presenter from the dialog's lifecycle. It is created and started after the fragment's
 * super calls and paused, stopped and destroyed before them. The view is inflated and bound in
 * onCreateView and unbound in onDestroyView, separately from the presenter. A null presenter is
 * allowed, and every hook checks for it.
 */
package com.melvivan.utman.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvivan.utman.mvp.PresenterLifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A dialog fragment with a presenter, made when the dialog is created and following its
 * lifecycle; the layout is inflated and bound, then initViews sets it up.
 */
public abstract class HjMvpDialogFragment<P extends PresenterLifecycle> extends AppCompatDialogFragment {

    private P presenter;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onCreateView runs, so initViews can already use
        // getPresenter().
        presenter = createPresenter();
        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        return view;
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
        // Teardown steps call the presenter before super, the mirror of the setup steps, which
        // call super first.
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
    public void onDestroyView() {
        // Unbinding in onDestroyView, not onDestroy, matters because the view can be destroyed and
        // rebuilt while the fragment and its presenter live on. Each new onCreateView binds again.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // By this point onDestroyView has already unbound the views, so the presenter should not
        // touch them here.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    public P getPresenter() {
        return presenter;
    }

    protected abstract int getLayoutRes();

    /**
     * Called once, from onCreate. Returning null leaves the dialog without a presenter, and every
     * lifecycle hook then does nothing for it.
     */
    public abstract P createPresenter();

    protected abstract void initViews();

    /**
     * Called by a subclass once it has dismissed itself.
     */
    protected void afterDismiss() {
    }
}
