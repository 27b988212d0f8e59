/*
 * Immutable stick sample made of a stick number and x and y that is passed as a Parcelable.
 * getType and getMotionId return the same field. The Parcel constructor reads the fields in the
 * order writeToParcel writes them.
 */
package com.melvivan.utman.hjdevice.eventargs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stick position. The stick number (1 left, 2 right) is read as getMotionId() or getType().
 */
public class MotionEventArgs implements Parcelable {
    private final int motionId;
    private final int x;
    private final int y;

    public MotionEventArgs(int motionId, int x, int y) {
        this.motionId = motionId;
        this.x = x;
        this.y = y;
    }

    /**
     * Reads motionId, x and y in this order, matching writeToParcel.
     */
    protected MotionEventArgs(Parcel in) {
        motionId = in.readInt();
        x = in.readInt();
        y = in.readInt();
    }

    public int getMotionId() {
        return motionId;
    }

    /**
     * Returns the same field as getMotionId.
     */
    public int getType() {
        return motionId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "MotionEventArgs{stick=" + motionId + ", x=" + x + ", y=" + y + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(motionId);
        dest.writeInt(x);
        dest.writeInt(y);
    }

    /**
     * Needed by Parcelable to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<MotionEventArgs> CREATOR = new Creator<MotionEventArgs>() {
        @Override
        public MotionEventArgs createFromParcel(Parcel source) {
            return new MotionEventArgs(source);
        }

        @Override
        public MotionEventArgs[] newArray(int size) {
            return new MotionEventArgs[size];
        }
    };
}
