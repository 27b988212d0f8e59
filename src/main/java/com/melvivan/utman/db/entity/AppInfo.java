package com.melvivan.utman.db.entity;

import android.graphics.drawable.Drawable;

/**
 * A game in the app list (table app_info): label, icon address, whether it is a general app,
 * whether the user hid it, its package (the key) and its game id on the server.
 */
public class AppInfo {

    private String appLabel;
    private String iconUrl;
    private boolean general;
    private boolean delete;
    private String pkgName;
    private int gameId;
    /** The installed app's icon; not stored. */
    private transient Drawable appIcon;

    public AppInfo() {
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isGeneral() {
        return general;
    }

    public void setGeneral(boolean general) {
        this.general = general;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    @Override
    public String toString() {
        return "AppInfo{" + pkgName + ", " + appLabel + ", gameId=" + gameId + ", delete=" + delete + '}';
    }
}
