package com.melvivan.utman.mvp;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the presenters: holds the view and the model, follows the host's lifecycle and disposes
 * every stream it was given when the host is destroyed.
 */
public class BasePresenter<V, M> implements PresenterLifecycle {

    /** Lifecycle states as getLifecycleState reports them. */
    public static final int STATE_INITIAL = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_RESUMED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_DESTROYED = 5;

    private final V view;
    private final M model;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private int lifecycleState = STATE_INITIAL;

    public BasePresenter(V view, M model) {
        this.view = view;
        this.model = model;
    }

    public V getView() {
        return view;
    }

    public M getModel() {
        return model;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public ARouter getRouter() {
        return ARouter.getInstance();
    }

    /**
     * One of the STATE_ values; 2 while the host is resumed.
     */
    public int getLifecycleState() {
        return lifecycleState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lifecycleState = STATE_CREATED;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        lifecycleState = STATE_RESUMED;
    }

    @Override
    public void onPause() {
        lifecycleState = STATE_PAUSED;
    }

    @Override
    public void onStop() {
        lifecycleState = STATE_STOPPED;
    }

    @Override
    public void onDestroy() {
        lifecycleState = STATE_DESTROYED;
        disposables.clear();
    }
}
