/*
 * Room contract for app_info rows: batch inserts returning row ids, updates, full or not-deleted
 * listings, and lookups between game id, label and package name.
 */
package com.melvivan.utman.db.dao;

import com.melvivan.utman.db.entity.AppInfo;

import java.util.List;

public interface AppInfoDao {

    List<Long> addApp(AppInfo... apps);

    List<Long> addApp(List<AppInfo> apps);

    void updateAppInfo(AppInfo... apps);

    List<AppInfo> getAllAppInfo();

    List<AppInfo> getNotDeleteAppInfo();

    List<String> getGameNameById(int gameId);

    int getGameIdByPkgName(String pkgName);

}
