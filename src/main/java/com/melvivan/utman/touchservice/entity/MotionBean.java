/*
 * Holds one touch-motion setting as plain integer fields: a type, an id, a center point, a radius,
 * the screen size, a speed and device and key codes, plus a text description. Android rebuilds it
 * from a Parcel through the CREATOR below. The CREATOR calls the protected Parcel constructor,
 * which must read values in exactly the order writeToParcel writes them. Only eleven of the fields
 * travel through a Parcel, so the description and fromDevice are not carried across.
 */
package com.melvivan.utman.touchservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MotionBean implements Parcelable {
    /**
     * Android's Parcelable machinery uses this factory to turn parcelled data back into MotionBean
     * objects, for a single bean or for an array.
     */
    public static final Creator<MotionBean> CREATOR = new Creator<MotionBean>() {
        @Override
        public MotionBean createFromParcel(Parcel in) {
            return new MotionBean(in);
        }

        @Override
        public MotionBean[] newArray(int size) {
            return new MotionBean[size];
        }
    };
    private int type;
    private int motionId;
    private int centerX;
    private int centerY;
    private int r;
    private int screenWidth;
    private int screenHeight;
    private int speed;
    private int nodeviation;
    private int viewKeyCode;
    private int devType;
    private int fromDevice;

    private String desc;

    public int getViewKeyCode() {
        return viewKeyCode;
    }

    public void setViewKeyCode(int viewKeyCode) {
        this.viewKeyCode = viewKeyCode;
    }

    public MotionBean() {
    }

    /**
     * Fills only the geometry, id, type and speed fields, so nodeviation, viewKeyCode, devType and
     * fromDevice stay 0 and desc stays null until a setter sets them.
     */
    public MotionBean(int type, int motionId, int centerX, int centerY, int r, int screenWidth, int screenHeight, int speed) {
        this.type = type;
        this.motionId = motionId;
        this.centerX = centerX;
        this.centerY = centerY;
        this.r = r;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "MotionBean{" +
                "type=" + type +
                ", motionId=" + motionId +
                ", centerX=" + centerX +
                ", centerY=" + centerY +
                ", r=" + r +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", speed=" + speed +
                ", viewKeyCode:" + viewKeyCode +
                ", devType:" + devType + "}";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMotionId() {
        return motionId;
    }

    public void setMotionId(int motionId) {
        this.motionId = motionId;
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

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getNodeviation() {
        return nodeviation;
    }

    public void setNodeviation(int nodeviation) {
        this.nodeviation = nodeviation;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is type, motionId, centerX, centerY, r, nodeviation, screenWidth,
        // screenHeight, speed, viewKeyCode, devType. nodeviation comes before the screen size,
        // unlike the field declaration order. The Parcel constructor must read in this same
        // sequence, or every value after the first mismatch lands in the wrong field.
        dest.writeInt(type);
        dest.writeInt(motionId);
        dest.writeInt(centerX);
        dest.writeInt(centerY);
        dest.writeInt(r);
        // nodeviation goes out here, between r and screenWidth, and the constructor reads it back
        // at the same position.
        dest.writeInt(nodeviation);

        dest.writeInt(screenWidth);
        dest.writeInt(screenHeight);

        dest.writeInt(speed);

        dest.writeInt(viewKeyCode);
        // desc and fromDevice are never written, so a bean rebuilt from a Parcel has a null desc
        // and a fromDevice of 0.
        dest.writeInt(devType);
    }

    /**
     * Mirrors writeToParcel read for read. Adding a parcelled field means adding it at the same
     * position in both methods.
     */
    protected MotionBean(Parcel in) {
        type = in.readInt();
        motionId = in.readInt();
        centerX = in.readInt();
        centerY = in.readInt();
        r = in.readInt();
        nodeviation = in.readInt();

        screenWidth = in.readInt();
        screenHeight = in.readInt();

        speed = in.readInt();

        viewKeyCode = in.readInt();
        devType = in.readInt();
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getFromDevice() {
        return fromDevice;
    }

    public void setFromDevice(int fromDevice) {
        this.fromDevice = fromDevice;
    }
}
