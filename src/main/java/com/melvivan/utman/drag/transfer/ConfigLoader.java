/*
 * Loads the stored parameter file for a package and hands it on to be written to the device.
 * transferConfig waits one second, runs sendParams on an io thread, then logs on the main thread,
 * and errors go to GlobalExceptionHelper. sendParams parses the stored JSON into a ParamsBean and
 * wraps it in a ConfigData with mode 0. It then calls ConfigTransfer.transfer, which carries on
 * asynchronously by itself.
 */
package com.melvivan.utman.drag.transfer;

import android.content.Context;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.mvp.model.PackageResourceProvider;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ConfigLoader {
    private static final String TAG = "c";

    public static void transferConfig(Context context, String packageName) {
        // The value 1 only carries the chain; sendParams returns it unchanged.
        Observable.just(1)
                .delay(1L, TimeUnit.SECONDS)
                .map(integer -> sendParams(context, packageName, integer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ConfigLoader::logMode, GlobalExceptionHelper.getInstance());
    }

    private static Integer sendParams(Context context, String packageName, Integer integer) {
        ParamsFileBean paramsFileBean = new PackageResourceProvider().loadParamsFile(context, packageName);
        // When the file holds no params, nothing is sent, but the chain still completes and logs.
        if (paramsFileBean.params != null) {
            ParamsBean paramsBean = new com.google.gson.Gson().fromJson(paramsFileBean.params, ParamsBean.class);
            Logger.debug(TAG, "paramsBean:%s", paramsBean);
            ConfigData configData = new ConfigData();
            configData.setMode(0);
            configData.setPackageName(packageName);
            configData.setParams(paramsBean);
            // This ConfigTransfer gets no callback, so its result codes reach no listener and only
            // errors are reported through GlobalExceptionHelper.
            ConfigTransfer transfer = new ConfigTransfer(context);
            transfer.transfer(configData);
        }
        return integer;
    }

    private static void logMode(Integer integer) {
        Logger.debug(TAG, "setRamMode");
    }
}
