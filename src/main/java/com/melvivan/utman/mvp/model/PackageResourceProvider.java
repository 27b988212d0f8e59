/*
 * Loads resources for the game data screen by package name. It gives the app icon lazily through
 * an Observable, and the touch parameter file matched to the package. That match uses the selected
 * device's type and the package's last-used entry. The icon path is deferred until subscription,
 * while the parameter lookup runs at once on the calling thread.
 */
package com.melvivan.utman.mvp.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.mvp.ManagerModel;
import com.melvivan.utman.contract.GameDataContract;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.util.AppInfoUtils;
import com.melvivan.utman.util.TouchParamsUtils;

import io.reactivex.Observable;

/**
 * 按包名加载资源
 */
public class PackageResourceProvider extends ManagerModel implements GameDataContract.GameDataModel {

    private static Drawable loadAppIcon(Context context, String packName) throws PackageManager.NameNotFoundException {
        return AppInfoUtils.getAppIcon(context, packName);
    }

    @Override
    public Observable<Drawable> loadIcon(Context context, String pkgName) {
        // Because the icon lookup is inside map, a NameNotFoundException thrown there reaches the
        // subscriber as onError instead of escaping loadIcon.
        return Observable.just(pkgName)
                .map(name -> loadAppIcon(context, name));
    }

    @Override
    public ParamsFileBean loadParamsFile(Context context, String pkgName) {
        // Precondition: a device must already be selected, since its type is read directly.
        return TouchParamsUtils.findParams(context, pkgName,
                HjDeviceManager.getInstance().getSelectedHJDevice().getDeviceType(),
                TouchParamsUtils.loadLastUsed(pkgName));
    }
}
