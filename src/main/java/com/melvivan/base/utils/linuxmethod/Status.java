/*
 * ProcFile subtype that adds no data; its creator only makes unparceling return a Status, with the
 * same path-then-content layout.
 */
package com.melvivan.base.utils.linuxmethod;

import android.os.Parcel;
import android.os.Parcelable;

public final class Status extends ProcFile {

    private Status(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
