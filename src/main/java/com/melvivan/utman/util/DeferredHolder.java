package com.melvivan.utman.util;

import android.os.Handler;
import android.os.Looper;

import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The app's jdeferred manager: work passed to when(Runnable) or when(Callable) runs on its own
 * thread, one task after another, so a load never reads a file that a save is still writing; the
 * done and fail callbacks run on the main thread, so they may touch views.
 */
public class DeferredHolder {

    private static DeferredManager manager;

    public static synchronized DeferredManager getDeferredManager() {
        if (manager == null) {
            manager = new MainThreadDeferredManager();
        }
        return manager;
    }

    private static class MainThreadDeferredManager extends DefaultDeferredManager {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        MainThreadDeferredManager() {
            super(Executors.newSingleThreadExecutor());
        }

        @Override
        public Promise<Void, Throwable, Void> when(Runnable runnable) {
            return onMainThread(super.when(runnable));
        }

        @Override
        public <D> Promise<D, Throwable, Void> when(Callable<D> callable) {
            return onMainThread(super.when(callable));
        }

        private <D> Promise<D, Throwable, Void> onMainThread(Promise<D, Throwable, Void> promise) {
            final DeferredObject<D, Throwable, Void> deferred = new DeferredObject<>();
            promise.done(result -> mainHandler.post(() -> deferred.resolve(result)))
                    .fail(error -> mainHandler.post(() -> deferred.reject(error)));
            return deferred.promise();
        }
    }
}
