/*
 * Carries one cgroup entry across a Parcel. writeToParcel writes the id and the two strings in a
 * fixed order, and CREATOR rebuilds the object through the protected Parcel constructor, which
 * reads them back in that same order.
 */
package com.melvivan.base.utils.linuxmethod;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of /proc/[pid]/cgroup: hierarchy id, subsystems and group path.
 */
public class ControlGroup implements Parcelable {

    public final int id;
    public final String subsystems;
    public final String group;

    /**
     * The reads must match the write order: int, then subsystems, then group. Swapping the two
     * string reads would silently swap the fields after a round trip.
     */
    protected ControlGroup(Parcel in) {
        id = in.readInt();
        subsystems = in.readString();
        group = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(subsystems);
        dest.writeString(group);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable lookup field; newArray only sizes an empty array.
     */
    public static final Creator<ControlGroup> CREATOR = new Creator<ControlGroup>() {
        @Override
        public ControlGroup createFromParcel(Parcel in) {
            return new ControlGroup(in);
        }

        @Override
        public ControlGroup[] newArray(int size) {
            return new ControlGroup[size];
        }
    };
}
