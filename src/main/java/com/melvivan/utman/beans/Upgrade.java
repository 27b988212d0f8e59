package com.melvivan.utman.beans;

import com.google.gson.Gson;

import java.util.List;

/**
 * An available upgrade, of the app (type 2) or of the controller's firmware (type 1).
 */
public class Upgrade {

    private int type;
    private ConfigBean config;

    public boolean isAppUpgrade() {
        return type == 2;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * The new version, its download URLs (firmware: image A then image B) and whether it must be
     * installed.
     */
    public static class ConfigBean {

        public String version;
        private List<String> url;
        private boolean forceUpgrade;

        public String getVersion() {
            return version;
        }

        public List<String> getUrl() {
            return url;
        }

        public boolean isForceUpgrade() {
            return forceUpgrade;
        }
    }
}
