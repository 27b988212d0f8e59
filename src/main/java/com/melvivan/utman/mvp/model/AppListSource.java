/*
 * Provides the user-installed app list as an Observable: the context is wrapped with just and
 * mapped through AppInfoUtils.getUserApps.
 */
package com.melvivan.utman.mvp.model;

import android.content.Context;

import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.mvp.ManagerModel;
import com.melvivan.utman.contract.AppListContract;
import com.melvivan.utman.util.AppInfoUtils;

import io.reactivex.Observable;

import java.util.List;

/**
 * 供应app列表
 */
public class AppListSource extends ManagerModel implements AppListContract.AppListModel {

    @Override
    public Observable<List<AppInfo>> loadAppList(Context context) {
        // The lookup runs inside map, so it runs only on subscription, on whatever scheduler the
        // subscriber chooses.
        return Observable.just(context)
                .map(AppInfoUtils::getUserApps);
    }
}
