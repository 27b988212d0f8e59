/*
 * Keeps a list of the activities that are alive. Lifecycle callbacks add an activity when it is
 * created and remove it when it is destroyed, and exitApp finishes whatever the list holds.
 */
package com.melvivan.utman.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities, so the app can be left by finishing all of them.
 */
public class AppActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so every caller shares the one list that HjApp registers for lifecycle
     * callbacks.
     */
    private static final AppActivityTracker INSTANCE = new AppActivityTracker();

    private final List<Activity> activities = new ArrayList<>();

    public static AppActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Finishes every live activity, newest first.
     */
    public void exitApp() {
        // Walks a copy, so removals made by onActivityDestroyed cannot change the list being
        // iterated.
        List<Activity> list = new ArrayList<>(activities);
        for (int i = list.size() - 1; i >= 0; i--) {
            // Activities that are already finishing are skipped, so finish is not called twice.
            if (!list.get(i).isFinishing()) {
                list.get(i).finish();
            }
        }
        // Clears the list at once instead of waiting for each destroy callback to remove its own
        // entry.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
