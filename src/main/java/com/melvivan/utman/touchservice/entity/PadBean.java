/*
 * Describes a pad setting made of a list of PadPieceBean entries together with a type, a view-mode
 * flag, a center point and a floating-point speed. It implements Parcelable. writeToParcel writes
 * the list first and then the scalar fields, and the protected constructor reads them back in the
 * same order. desc is not part of the parcelled data.
 */
package com.melvivan.utman.touchservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PadBean implements Parcelable {

    public static final Creator<PadBean> CREATOR = new Creator<PadBean>() {
        @Override
        public PadBean createFromParcel(Parcel in) {
            return new PadBean(in);
        }

        @Override
        public PadBean[] newArray(int size) {
            return new PadBean[size];
        }
    };
    /**
     * Starts as an empty list with capacity 3. The Parcel constructor replaces it with the list it
     * reads back, and setPads can replace it with any list, including null.
     */
    private ArrayList<PadPieceBean> pads = new ArrayList<>(3);
    /**
     * Defaults to 2 for beans made with the no-argument constructor. A bean rebuilt from a Parcel
     * takes whatever type was written.
     */
    private int type = 2;
    private int viewModeOn;
    private int centerX;
    private int centerY;
    private double speed;
    private String desc;

    public PadBean() {
    }

    protected PadBean(Parcel in) {
        // Uses PadPieceBean.CREATOR to rebuild the typed list that writeTypedList wrote first. The
        // scalar reads that follow must stay in writeToParcel's order, ending with the double
        // speed.
        pads = in.createTypedArrayList(PadPieceBean.CREATOR);
        type = in.readInt();
        viewModeOn = in.readInt();
        centerX = in.readInt();
        centerY = in.readInt();
        speed = in.readDouble();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getViewModeOn() {
        return viewModeOn;
    }

    public void setViewModeOn(int viewModeOn) {
        this.viewModeOn = viewModeOn;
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

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public ArrayList<PadPieceBean> getPads() {
        return pads;
    }

    public void setPads(ArrayList<PadPieceBean> pads) {
        this.pads = pads;
    }

    @Override
    public String toString() {
        return "PadBean{" +
                "pads=" + pads +
                ", type=" + type +
                ", viewModeOn=" + viewModeOn +
                ", centerX=" + centerX +
                ", centerY=" + centerY +
                ", speed=" + speed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first, and the constructor reads it first. desc is not written, so it
        // comes back null after a Parcel round trip.
        dest.writeTypedList(pads);
        dest.writeInt(type);
        dest.writeInt(viewModeOn);
        dest.writeInt(centerX);
        dest.writeInt(centerY);
        dest.writeDouble(speed);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
