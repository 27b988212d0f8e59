/*
 * An ItemAction that makes the game launch wait for permissions. When TutorialUtils reports all
 * permissions granted, it continues the chain at once. Otherwise it opens the tutorial screen and
 * waits on the RxBus for a type-2 BusEvent before continuing. The subscription is handed to
 * MainPresenter.replaceSubscription and disposed after it fires.
 */
package com.melvivan.utman.helper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.presenter.MainPresenter;
import com.melvivan.utman.util.TutorialUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 运行游戏前需要相关权限
 *
 */
public class PermissionRequestHelper implements MainGameItemHelper.ItemAction {

    private MainActivity activity;
    /**
     * Set on each run that has to wait; onBusEvent disposes whatever this field holds when a
     * type-2 event arrives.
     */
    private Disposable subscription;

    public PermissionRequestHelper(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runAction(ItemActionCallback itemActionCallback) {
        if (TutorialUtils.PermissionChecker.isAllPermissionsGranted(activity)) {
            // Permission checked.
            itemActionCallback.proceed(itemActionCallback.getAppInfo());
        } else {
            // Ask for permission.
            ARouter.getInstance()
                    .build("/ui/activity/tutorial")
                    .navigation();
            // Every BusEvent is delayed by 500 ms and delivered on the main thread. Only type 2
            // continues the chain; other types are ignored and leave the subscription active.
            subscription =
                    RxBus.getInstance().toObservable(BusEvent.class)
                            .delay(500L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((Consumer<BusEvent>) busEvent -> onBusEvent(itemActionCallback, busEvent));
            ((MainPresenter) activity.getPresenter())
                    .replaceSubscription(subscription);
        }
    }

    private void onBusEvent(ItemActionCallback itemActionCallback, BusEvent busEvent) {
        if (busEvent.getType() == 2) {
            Logger.info("PermissionRequestHelper", "TYPE_START_GAME:busEvent:%s", busEvent);
            itemActionCallback.proceed(itemActionCallback.getAppInfo());
            // Disposing after proceeding stops later type-2 events from launching the game again.
            if (!subscription.isDisposed()) {
                subscription.dispose();
            }
        }
    }
}
