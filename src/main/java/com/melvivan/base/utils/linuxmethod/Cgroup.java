/*
 * ProcFile that also carries a list of ControlGroup entries through a Parcel: the path and content
 * come first, then the typed list. The private constructor leaves CREATOR as the only way to build
 * one.
 */
package com.melvivan.base.utils.linuxmethod;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class Cgroup extends ProcFile {

    public final ArrayList<ControlGroup> controlGroups;

    private Cgroup(Parcel in) {
        super(in);
        // Must follow super(in) so reads match the write order.
        controlGroups = in.createTypedArrayList(ControlGroup.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(controlGroups);
    }

    public static final Parcelable.Creator<Cgroup> CREATOR
            = new Parcelable.Creator<Cgroup>() {

        @Override
        public Cgroup createFromParcel(Parcel in) {
            return new Cgroup(in);
        }

        @Override
        public Cgroup[] newArray(int size) {
            return new Cgroup[size];
        }
    };
}
