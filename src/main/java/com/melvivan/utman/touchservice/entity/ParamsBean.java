/*
 * Gathers one complete set of control parameters. It holds lists of key and motion beans, single
 * mouse and mouse-wheel beans, three direction beans and a description. hasValidData reports
 * whether any of these control parts is present. The point-type accessors keep no state.
 */
package com.melvivan.utman.touchservice.entity;

import java.util.ArrayList;

public class ParamsBean {
    private ArrayList<KeyBean> keys;
    private ArrayList<MotionBean> motions;
    private MouseBean mouse;
    private MouseWheelBean wheel;

    private DirectionBean prodir;
    private DirectionBean mousedir;
    private DirectionBean direction;

    private String describe;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public ArrayList<KeyBean> getKeys() {
        return keys;
    }

    public void setKeys(ArrayList<KeyBean> keys) {
        this.keys = keys;
    }

    public ArrayList<MotionBean> getMotions() {
        return motions;
    }

    public void setMotions(ArrayList<MotionBean> motions) {
        this.motions = motions;
    }

    public MouseBean getMouse() {
        return mouse;
    }

    public void setMouse(MouseBean mouse) {
        this.mouse = mouse;
    }

    public MouseWheelBean getWheel() {
        return wheel;
    }

    public void setWheel(MouseWheelBean wheel) {
        this.wheel = wheel;
    }

    public DirectionBean getProdir() {
        return prodir;
    }

    public void setProdir(DirectionBean prodir) {
        this.prodir = prodir;
    }

    public DirectionBean getMousedir() {
        return mousedir;
    }

    public void setMousedir(DirectionBean mousedir) {
        this.mousedir = mousedir;
    }

    public DirectionBean getDirection() {
        return direction;
    }

    public void setDirection(DirectionBean direction) {
        this.direction = direction;
    }

    @Override
    public String toString() {
        return "ParamsBean{" +
                ", keys=" + keys +
                ", motions=" + motions +
                ", mouse=" + mouse +
                ", wheel=" + wheel +
                ", prodir=" + prodir +
                ", mousedir=" + mousedir +
                ", direction=" + direction +
                ", describe='" + describe + '\'' +
                '}';
    }

    /**
     * Returns true as soon as either list is non-empty or any single bean field is non-null. An
     * empty keys list together with a null motions list and null beans gives false. describe is
     * not considered.
     */
    public boolean hasValidData() {
        return (keys != null && keys.size() > 0) || (motions != null && motions.size() > 0) || mouse != null
                || wheel != null || prodir != null || mousedir != null || direction != null;
    }

    /**
     * Always returns 0, and setPointType discards its argument, so a value set there is never read
     * back.
     */
    public int getPointType() {
        return 0;
    }

    public void setPointType(int type) {
    }
}
