/*
 * A serializable pair of int coordinates with getters and setters.
 */
package com.melvivan.utman.touchservice.entity;

import java.io.Serializable;

/**
 * A point in the key map's coordinate space.
 */
public class PointBean implements Serializable {

    private int x;
    private int y;

    /**
     * Leaves both coordinates at 0.
     */
    public PointBean() {
    }

    public PointBean(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
