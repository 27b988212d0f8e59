package com.melvivan.utman.mvp;

import android.os.Bundle;

/**
 * The host lifecycle calls a screen hands on to its presenter.
 */
public interface PresenterLifecycle {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
