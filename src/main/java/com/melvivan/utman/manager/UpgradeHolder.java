/*
 * Process-wide holder for two upgrade descriptions, a main one and an other one, stored and read
 * through one lazily created instance.
 */
package com.melvivan.utman.manager;

import com.melvivan.utman.beans.Upgrade;

public class UpgradeHolder {
    private static UpgradeHolder instance = null;

    private UpgradeHolder() {

    }

    /**
     * Creation is synchronized on the class, so concurrent first calls get the same instance.
     */
    public static UpgradeHolder getInstance() {
        synchronized (UpgradeHolder.class) {
            if (instance == null) {
                instance = new UpgradeHolder();
            }
        }
        return instance;
    }

    private Upgrade upgrade;
    private Upgrade otherUpgrade;
    public Upgrade getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    public void setOtherUpgrade(Upgrade upgrade) {
        this.otherUpgrade = upgrade;
    }

    public Upgrade getOtherUpgrade() {
        return otherUpgrade;
    }

    public boolean hasUpgrade() {
        // An upgrade counts as available only when it is set and has a config.
        return upgrade != null && upgrade.getConfig() != null;
    }

    public boolean hasOtherUpgrade() {
        return otherUpgrade != null && otherUpgrade.getConfig() != null;
    }
}
