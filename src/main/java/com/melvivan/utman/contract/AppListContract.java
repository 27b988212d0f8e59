/*
 * Defines both sides of the installed-app list: the model emits the list as an Observable and the
 * view receives the finished list to show.
 */
package com.melvivan.utman.contract;

import android.content.Context;

import com.melvivan.utman.db.entity.AppInfo;

import io.reactivex.Observable;

import java.util.List;

/**
 * The add-game dialog's list of installed apps.
 */
public interface AppListContract {

    interface AppListView {
        void showAppList(List<AppInfo> gameList);
    }

    interface AppListModel {
        Observable<List<AppInfo>> loadAppList(Context context);
    }
}
