/*
 * Loads the device app list through the model, copies the delete flag of each stored database row
 * onto the listed app with the same package name, keeps only the apps whose flag is set, and hands
 * that list to the view. The model call, the database read and both map steps run on the io
 * scheduler; only the final view update runs on the main thread. Errors go to the shared
 * GlobalExceptionHelper, and the subscription is registered through addDisposable.
 */
package com.melvivan.utman.presenter;

import android.content.Context;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.mvp.BasePresenter;
import com.melvivan.utman.contract.AppListContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AddGameDialogPresenter extends BasePresenter<AppListContract.AppListView, AppListContract.AppListModel> {

    public AddGameDialogPresenter(AppListContract.AppListView view, AppListContract.AppListModel model) {
        super(view, model);
    }

    public void loadAddableApps(Context context) {
        addDisposable(getModel()
                .loadAppList(context)
                /*过滤已经存在数据库中的app信息*/
                .map(AddGameDialogPresenter::markInstalledApps)
                .map(AddGameDialogPresenter::filterDeletedApps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showApps, GlobalExceptionHelper.getInstance()));
    }

    /**
     * Mutates the given list in place and returns it, comparing every stored row with every listed
     * app, so the cost is rows times apps. Apps with no stored row keep whatever flag they already
     * carry.
     */
    private static List markInstalledApps(List list) {
        List<AppInfo> dbAppInfo = HjDbManager.get().db().appInfoDao().getAllAppInfo();
        Logger.info("MainAddGameDialogPresenter", "dbAppInfo:%s", dbAppInfo);
        for (AppInfo info : dbAppInfo) {
            for (AppInfo app: (List<AppInfo>) list) {
                if (info.getPkgName().equals(app.getPkgName())) {
                    app.setDelete(info.isDelete());
                }
            }
        }

        return list;
    }

    /**
     * Keeps only entries whose isDelete() is true, preserving order; an empty input yields an
     * empty list.
     */
    private static List filterDeletedApps(List list) {
        List result = new ArrayList();
        for (AppInfo app : (List<AppInfo>) list) {
            if (app.isDelete()) {
                result.add(app);
            }
        }

        Logger.info("MainAddGameDialogPresenter", "final result:%s", result);
        return result;
    }

    private void showApps(List list) {
        getView().showAppList(list);
    }
}
