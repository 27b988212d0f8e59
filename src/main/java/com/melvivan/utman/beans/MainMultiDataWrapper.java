/*
 * Pairs an AppInfo with a view type so a multi-type list can choose a layout per row; instances
 * come only from the two factories, as the constructor is private.
 */
package com.melvivan.utman.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melvivan.utman.db.entity.AppInfo;

/**
 * An entry of the main screen's game list: a game (type 0) or the add-a-game slot (type 2).
 */
public class MainMultiDataWrapper implements MultiItemEntity {

    public static final int TYPE_GAME = 0;
    /**
     * Any adapter that reads getItemType must use these same values; 1 is not used here.
     */
    public static final int TYPE_ADD = 2;

    private final int itemType;
    private final AppInfo appInfo;

    private MainMultiDataWrapper(int itemType, AppInfo appInfo) {
        this.itemType = itemType;
        this.appInfo = appInfo;
    }

    public static MainMultiDataWrapper createItem(AppInfo appInfo) {
        return new MainMultiDataWrapper(TYPE_GAME, appInfo);
    }

    public static MainMultiDataWrapper createAddItem() {
        // The add slot carries no AppInfo, so getAppInfo returns null for it.
        return new MainMultiDataWrapper(TYPE_ADD, null);
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public String toString() {
        return "MainMultiDataWrapper{type=" + itemType + ", app=" + appInfo + "}";
    }
}
