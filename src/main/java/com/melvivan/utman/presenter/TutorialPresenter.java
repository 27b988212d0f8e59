/*
 * Guides the user through float-window permission: it checks overlay permission or float
 * interactivity, opens the matching system settings screens, shows a floating tips dialog and
 * watches until permission is granted. A BusEvent subscription lives from onResume to onPause and
 * refreshes the float state on type 3 events. startWatchingPermission requests overlay permission
 * and polls on a computation thread until isTutorialDone, then notifies the view on the main
 * thread.
 */
package com.melvivan.utman.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.mvp.BasePresenter;
import com.melvivan.utman.contract.FloatWindowContract;
import com.melvivan.utman.util.TutorialUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class TutorialPresenter extends BasePresenter<FloatWindowContract.FloatWindowView, FloatWindowContract.FloatWindowModel> {

    public TutorialPresenter(FloatWindowContract.FloatWindowView view, FloatWindowContract.FloatWindowModel model) {
        super(view, model);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * True when either the overlay permission is granted or the model reports the float as
     * interactive.
     */
    public boolean isTutorialDone() {
        return getModel().getFloatManager().checkOverlayPermission(getView().getContext())
                || getModel().isFloatInteractive();
    }

    /**
     * With no subscribeOn, the check runs on the calling thread; only the result is delivered on
     * the main thread. The emitted 0 is ignored.
     */
    public void startTutorialCheck(final Context context) {
        Disposable tutorialDisposable = Observable.just(0)
                .map((Function<Integer, Boolean>) integer -> checkAccessibility(context, integer))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> showTutorialDone(aBoolean));
        addDisposable(tutorialDisposable);
    }

    private Boolean checkAccessibility(Context context, Integer integer) {
        return getModel().checkFloatPermission(context);
    }

    private void showTutorialDone(Boolean rfd) {
        getView().showFloat(rfd);
    }

    public String getServiceLabel(Context context) {
        return TutorialUtils.VendorGuideText.getUsageStatsGuide(context);
    }

    /**
     * Below Lollipop it opens accessibility settings, otherwise usage access settings, adding
     * NEW_TASK only on O and above. Returns false when the start throws; the older branch catches
     * any Exception, the newer only ActivityNotFoundException.
     */
    public boolean openAccessibilitySettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            /*5.0 above to UsageStats permissions*/
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }

    public boolean openSystemSettings(Context context) {
        return startIfResolvable(context, new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Starts the intent only if some activity resolves it; returns false when none does or the
     * start throws.
     */
    private boolean startIfResolvable(Context context, Intent intent) {
        if (context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Replaced on each resume and disposed on pause, so bus events reach this presenter only while
     * it is resumed.
     */
    private Disposable busEventDisposable;

    @Override
    public void onPause() {
        super.onPause();
        if (busEventDisposable != null) {
            busEventDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed on resume and released on pause. Only type 3 events refresh the float state.
        busEventDisposable = RxBus.getDefault().toObservable(BusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBusEvent, GlobalExceptionHelper.getInstance());
        addDisposable(busEventDisposable);
    }

    private void onBusEvent(BusEvent busEvent) {
        if (busEvent.getType() == 3) {
            getView().onFloatStateRefresh();
        }
    }

    /**
     * Does nothing when the view has no context.
     */
    public void openMainActivity() {
        if (getView().getContext() != null) {
            Intent intent = new Intent(getView().getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getView().getContext().startActivity(intent);
        }
    }

    public void setOverlayVisible(boolean visible) {
        getModel().setFloatVisible(visible);
    }


    /**
     * The window is initialised only when it is not already showing; show is called every time
     * with the new texts and listeners.
     */
    public void showDialog(Context context, String sureTips, View.OnClickListener sureListener, String cancelTips, View.OnClickListener cancelListener) {
        if (!TutorialUtils.FloatTipsWindow.getInstance().isShowing()) {
            TutorialUtils.FloatTipsWindow.getInstance().initView(context);
        }
        TutorialUtils.FloatTipsWindow.getInstance().show(sureTips, sureListener, cancelTips, cancelListener);
    }

    public void dismissDialog() {
        TutorialUtils.FloatTipsWindow.getInstance().dismiss();
    }


    private Disposable permissionCheck;

    // Blocks until the float permission check passes
    private Boolean waitForPermission(Integer integer) throws InterruptedException {
        while (!isTutorialDone()) {
            Thread.sleep(500);
            Logger.info("TutorialPresenter", "do check:false");
        }
        Logger.info("TutorialPresenter", "do check:true");

        return true;
    }

    private void onPermissionGranted(Boolean aBoolean) {
        getView().shouldShowFloat();
    }

    public void startWatchingPermission() {
        getModel().getFloatManager().requestOverlayPermission(getView().getContext());
        // The watcher is created once per presenter; later calls only request the permission
        // again, even after the first watch has finished.
        if (permissionCheck == null) {
            permissionCheck = Observable.just(1)
                    .delay(1L, TimeUnit.SECONDS)
                    .map((Function<Integer, Boolean>) this::waitForPermission)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onPermissionGranted);
            addDisposable(permissionCheck);
        }
    }

}
