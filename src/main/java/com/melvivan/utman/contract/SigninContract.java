/*
 * Declares what the sign-in presenter may call on its screen: show or hide third-party sign-in,
 * set the title, show progress and close; the model side declares nothing.
 */
package com.melvivan.utman.contract;

import android.support.v4.app.FragmentActivity;

/**
 * The sign-in screen.
 */
public interface SigninContract {

    interface SigninView {

        void toggle3PartySignin(boolean gone);

        FragmentActivity getActivity();

        void setTitleDesc(int stringId);

        void showProgress(boolean show);

        void finish();
    }

    interface SigninModel {
    }
}
