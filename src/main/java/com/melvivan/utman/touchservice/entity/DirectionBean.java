/*
 * Describes a direction control. It holds four direction values, a walk-lock switch with its key
 * code, a view key code, and nested touch geometry: type, center, radius, max speed and
 * acceleration. The flat geometry getters and setters forward to the nested DirectionAttribute, so
 * callers see one flat object while the data sits in a separate attribute object. The constructor
 * sets the entity to "direction", creates the attribute and sets walk_on to 1. id and entity come
 * from BaseBean and are printed by toString.
 */
package com.melvivan.utman.touchservice.entity;

import java.io.Serializable;

public class DirectionBean extends BaseBean implements Serializable {


    /**
     * Must stay non-null, because every geometry accessor below dereferences it; after
     * setAttribute(null) they throw NullPointerException.
     */
    private DirectionAttribute attribute;//触摸属性

    public DirectionAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(DirectionAttribute attribute) {
        this.attribute = attribute;
    }

    /**
     * Prints BaseBean's id and entity plus this class's fields. The attribute appears through
     * DirectionAttribute.toString, so the geometry shows up nested as
     * attribute=DirectionAttribute{type=..., centerX=..., ...}.
     */
    @Override
    public String toString() {
        return "DirectionBean{" +
                "id=" + id +
                ", entity='" + entity + '\'' +
                ", attribute=" + attribute +
                ", up=" + up +
                ", down=" + down +
                ", left=" + left +
                ", right=" + right +
                ", walk_on=" + walk_on +
                ", keycode_walk=" + keycode_walk +
                ", viewKeyCode=" + viewKeyCode +
                '}';
    }

    public int getViewKeyCode() {
        return viewKeyCode;
    }

    public void setViewKeyCode(int viewKeyCode) {
        this.viewKeyCode = viewKeyCode;
    }

    private int viewKeyCode;// 视角移动控制键

    /**
     * A private, non-static inner class, so every instance is bound to an enclosing DirectionBean.
     * The constructor below is where one is created.
     */
    private class DirectionAttribute implements Serializable {
        private int type;
        private int centerX;
        private int centerY;
        private int radius;
        private int maxSpeed;
        private int acceleration;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getCenterX() {
            return centerX;
        }

        public void setCenterX(int centerX) {
            this.centerX = centerX;
        }

        public int getCenterY() {
            return centerY;
        }

        public void setCenterY(int centerY) {
            this.centerY = centerY;
        }

        public int getRadius() {
            return radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public int getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(int maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public int getAcceleration() {
            return acceleration;
        }

        public void setAcceleration(int acceleration) {
            this.acceleration = acceleration;
        }

        @Override
        public String toString() {
            return "DirectionAttribute{" +
                    "type=" + type +
                    ", centerX=" + centerX +
                    ", centerY=" + centerY +
                    ", radius=" + radius +
                    ", maxSpeed=" + maxSpeed +
                    ", acceleration=" + acceleration +
                    '}';
        }
    }

    /**
     * One int per direction, kept on this object rather than in the attribute.
     */
    private int up;
    private int down;
    private int left;
    private int right;

    private int walk_on;//是否开启行走锁定
    private int keycode_walk;//行走锁定的系统键盘码

    /**
     * The attribute is created here so that the flat geometry accessors work on a fresh bean. Its
     * fields all start at 0.
     */
    public DirectionBean() {
        entity = "direction";
        attribute = new DirectionAttribute();
        walk_on = 1;
    }

    public int getWalk_on() {
        return walk_on;
    }

    public void setWalk_on(int walk_on) {
        this.walk_on = walk_on;
    }

    public int getKeycode_walk() {
        return keycode_walk;
    }

    public void setKeycode_walk(int keycode_walk) {
        this.keycode_walk = keycode_walk;
    }

    /**
     * Type, center, radius, max speed and acceleration are not fields of this class; each getter
     * and setter pair below reads or writes the attribute object instead.
     */
    public int getType() {
        return getAttribute().getType();
    }

    public void setType(int type) {
        getAttribute().setType(type);
    }

    public int getCenterX() {
        return getAttribute().getCenterX();
    }

    public void setCenterX(int centerX) {
        getAttribute().setCenterX(centerX);
    }

    public int getCenterY() {
        return getAttribute().getCenterY();
    }

    public void setCenterY(int centerY) {
        getAttribute().setCenterY(centerY);
    }

    /**
     * R is stored as the attribute's radius, so after setR(40), getAttribute().getRadius() returns
     * 40.
     */
    public int getR() {
        return getAttribute().getRadius();
    }

    public void setR(int r) {
        getAttribute().setRadius(r);
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getMaxSpeed() {
        return getAttribute().getMaxSpeed();
    }

    public void setMaxSpeed(int maxSpeed) {
        getAttribute().setMaxSpeed(maxSpeed);
    }

    public int getAcceleration() {
        return getAttribute().getAcceleration();
    }

    public void setAcceleration(int acceleration) {
        getAttribute().setAcceleration(acceleration);
    }

    public String getDesc() {
        return "";
    }

    public int getDevType() {
        return 0;
    }

    public int getKeycode_run_lock() {
        return 0;
    }

    public int getKeycode_run_shift() {
        return 0;
    }

    public int getNodeviation() {
        return 0;
    }

    public void setDesc(String notifyDesc) {

    }

    public void setDevType(int devType) {
    }

    public void setKeycode_run_lock(int keycode_run_lock) {

    }

    public void setKeycode_run_shift(int keycode_run_shift) {

    }

    public void setNodeviation(int nodeviation) {
    }

    public static final int SLOWLY_MOVE_OFF = 0;//缓慢移动: 关
    public static final int SLOWLY_MOVE_ON = 1;//缓慢移动: 开
}
