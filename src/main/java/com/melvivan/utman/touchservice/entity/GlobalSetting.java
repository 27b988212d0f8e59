/*
 * Holds a single boolean, mobaProtect, which starts false and is read and changed through its
 * getter and setter.
 */
package com.melvivan.utman.touchservice.entity;

public class GlobalSetting {
    private boolean mobaProtect;

    public boolean getMobaProtect() {
        return mobaProtect;
    }

    public void setMobaProtect(boolean mobaProtect) {
        this.mobaProtect = mobaProtect;
    }
}
