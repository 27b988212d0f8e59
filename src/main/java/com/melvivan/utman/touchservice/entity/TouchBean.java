/*
 * A serializable settings holder with three int fields and their accessors; nothing checks or
 * converts the values.
 */
package com.melvivan.utman.touchservice.entity;

import java.io.Serializable;

/**
 * A touch item's settings: its type, speed and key code.
 */
public class TouchBean implements Serializable {

    private int type;
    private int speed;
    private int keycode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getKeycode() {
        return keycode;
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }
}
