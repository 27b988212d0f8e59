package com.melvivan.utman.contract;

import android.app.Activity;

import com.melvivan.utman.presenter.SmsSignInPresenter;

/**
 * A sign-in step shown inside the sign-in screen.
 */
public interface ActivityContract {

    interface ActivityView {

        Activity getHostActivity();

        SmsSignInPresenter.SignInCallback getSignInCallback();

        void showMessage(int messageRes);
    }

    interface ActivityModel {
    }
}
