/*
 * Describes a mouse setting whose geometry and speed values sit in a private nested MouseAttribute
 * object, while device type and description sit on the bean itself. The constructor tags the
 * inherited entity field as "mouse" and always creates the attribute object. That is why the
 * delegating getters and setters, such as getR and setR, which map onto radius, can use it without
 * a null check. Move speed falls back to a fixed default whenever the stored value is 0.
 */
package com.melvivan.utman.touchservice.entity;

import java.io.Serializable;

public class MouseBean  extends BaseBean implements Serializable {
    /**
     * The product 2.0 * 32 is truncated to an int, giving 64. getMoveSpeed substitutes this value
     * for an unset or zero move speed.
     */
    private static final int DEFAULT_MOUSE_SPEED = (int) (2.0 * 32);

    private MouseAttribute attribute;
    private int devType;
    private String description;

    /**
     * An inner, non-static class: each instance belongs to one enclosing MouseBean, which creates
     * it in its constructor.
     */
    private class MouseAttribute implements Serializable {
        private int type;
        private int centerX;
        private int centerY;
        private int radius;
        private int speed;
        private int moveSpeed;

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

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getMoveSpeed() {
            return moveSpeed;
        }

        public void setMoveSpeed(int moveSpeed) {
            this.moveSpeed = moveSpeed;
        }
    }

    public MouseBean() {
        // Marks the bean's kind in the field it inherits, and builds the attribute object that
        // every delegating accessor below dereferences.
        entity = "mouse";
        attribute = new MouseAttribute();
    }

    public MouseAttribute getAttribute() {
        return attribute;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return attribute.getType();
    }

    public void setType(int type) {
        attribute.setType(type);
    }

    public int getCenterX() {
        return attribute.getCenterX();
    }

    public void setCenterX(int centerX) {
        attribute.setCenterX(centerX);
    }

    public int getCenterY() {
        return attribute.getCenterY();
    }

    public void setCenterY(int centerY) {
        attribute.setCenterY(centerY);
    }

    /**
     * The bean exposes the attribute's radius under the name R, matching the getR and setR
     * accessors used by MotionBean.
     */
    public int getR() {
        return attribute.getRadius();
    }

    public void setR(int r) {
        attribute.setRadius(r);
    }

    public int getSpeed() {
        return attribute.getSpeed();
    }

    public void setSpeed(int speed) {
        attribute.setSpeed(speed);
    }

    public int getMoveSpeed() {
        // A stored 0 reads back as 64. For example, setMoveSpeed(0) makes getMoveSpeed() return
        // 64, while setMoveSpeed(10) makes it return 10.
        return attribute.getMoveSpeed() == 0 ? DEFAULT_MOUSE_SPEED : attribute.getMoveSpeed();
    }

    public void setMoveSpeed(int moveSpeed) {
        attribute.setMoveSpeed(moveSpeed);
    }

    @Override
    public String toString() {
        return "MouseBean{" +
                "attribute=" + attribute +
                ", devType=" + devType +
                ", description='" + description + '\'' +
                '}';
    }
}
