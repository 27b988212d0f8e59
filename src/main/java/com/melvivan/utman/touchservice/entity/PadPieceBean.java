/*
 * Carries three ints between Android components through a Parcel, with the usual Parcelable
 * constructor, writer and CREATOR.
 */
package com.melvivan.utman.touchservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One piece of a pad layout: its place and size.
 */
public class PadPieceBean implements Parcelable {

    private int x;
    private int y;
    private int r;

    public PadPieceBean() {
    }

    /**
     * Reads must keep the same order as writeToParcel (x, y, r), or the values land in the wrong
     * fields.
     */
    protected PadPieceBean(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        r = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(r);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is the right flag.
        return 0;
    }

    /**
     * Parcel uses CREATOR to rebuild single beans and arrays of them.
     */
    public static final Creator<PadPieceBean> CREATOR = new Creator<PadPieceBean>() {
        @Override
        public PadPieceBean createFromParcel(Parcel in) {
            return new PadPieceBean(in);
        }

        @Override
        public PadPieceBean[] newArray(int size) {
            return new PadPieceBean[size];
        }
    };
}
