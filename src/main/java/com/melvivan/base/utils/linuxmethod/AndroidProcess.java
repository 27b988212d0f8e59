/*
 * Parcelable holder of a process name and pid. Fields are written name then pid and read back in
 * the same order, and subclasses append their own fields after calling these.
 */
package com.melvivan.base.utils.linuxmethod;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Generic data structure for running processes.
 */ 
public class AndroidProcess implements Parcelable {

    /**
     * The process name.
     */
    public final String name;

    /**
     * The process pid.
     */
    public final int pid;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(pid);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    /**
     * Read order must match writeToParcel.
     */
    protected AndroidProcess(Parcel in) {
        name = in.readString();
        pid = in.readInt();
    }

    public static final Parcelable.Creator<AndroidProcess> CREATOR
            = new Parcelable.Creator<AndroidProcess>() {

        @Override
        public AndroidProcess createFromParcel(Parcel in) {
            return new AndroidProcess(in);
        }

        @Override
        public AndroidProcess[] newArray(int size) {
            return new AndroidProcess[size];
        }
    };
}
