/*
 * A plain value holder for one mouse-wheel mapping: nine int fields, each reached through its own
 * getter and setter, with no checks on range. It can be copied in two ways, by Java serialization
 * or by clone(). Because every field is a primitive int, the shallow copy that clone() makes
 * already shares no state with the original.
 */
package com.melvivan.utman.touchservice.entity;

import java.io.Serializable;

/**
 * The mouse wheel's touch points: where a scroll up and a scroll down touch, with the wheel's
 * type, orientation and speed.
 */
public class MouseWheelBean implements Serializable, Cloneable {

    /**
     * Every field defaults to 0 until its setter is called.
     */
    private int type;
    private int downx;
    private int downy;
    private int upx;
    private int upy;
    private int ori;
    private int speed;
    private int devType;
    private int viewKeyCode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDownx() {
        return downx;
    }

    public void setDownx(int downx) {
        this.downx = downx;
    }

    public int getDowny() {
        return downy;
    }

    public void setDowny(int downy) {
        this.downy = downy;
    }

    public int getUpx() {
        return upx;
    }

    public void setUpx(int upx) {
        this.upx = upx;
    }

    public int getUpy() {
        return upy;
    }

    public void setUpy(int upy) {
        this.upy = upy;
    }

    public int getOri() {
        return ori;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getViewKeyCode() {
        return viewKeyCode;
    }

    public void setViewKeyCode(int viewKeyCode) {
        this.viewKeyCode = viewKeyCode;
    }

    /**
     * Object.clone copies all nine int fields one by one, so changing the copy never changes this
     * bean.
     */
    @Override
    public MouseWheelBean clone() {
        try {
            return (MouseWheelBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone() does not throw here; the catch only
            // turns the checked exception into an unchecked one.
            throw new AssertionError(e);
        }
    }
}
