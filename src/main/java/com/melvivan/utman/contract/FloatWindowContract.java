/*
 * Splits the floating window's tutorial step into a view that shows the window and reports its
 * state, and a model that exposes the FloatWindowManager, the visibility and interactive flags,
 * and the overlay permission check.
 */
package com.melvivan.utman.contract;

import android.content.Context;

import com.melvivan.utman.drag.manager.FloatWindowManager;

/**
 * The floating window's permission steps of the tutorial.
 */
public interface FloatWindowContract {

    interface FloatWindowView {

        Context getContext();

        void showFloat(boolean open);

        boolean shouldShowFloat();

        void onFloatStateRefresh();
    }

    interface FloatWindowModel {

        FloatWindowManager getFloatManager();

        void setFloatVisible(boolean visible);

        boolean isFloatInteractive();

        void setFloatInteractive(boolean interactive);

        boolean checkFloatPermission(Context context);
    }
}
