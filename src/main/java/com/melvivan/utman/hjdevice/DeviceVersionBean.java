/*
 * Holds a major.minor.patch version that prints as dotted decimals and can travel in a Parcel.
 * Only major and minor are written, so a copy read back has patch 0.
 */
package com.melvivan.utman.hjdevice;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceVersionBean implements Parcelable {
    private int major;
    private int minor;
    private int patch;

    public DeviceVersionBean() {
    }

    public DeviceVersionBean(int major, int minor) {
        setVersion(major, minor);
    }

    /**
     * If either part is negative, both are masked to their low 8 bits. For example, (-1, 5)
     * becomes (255, 5) and (300, -2) becomes (44, 254).
     */
    public void setVersion(int major, int minor) {
        if (major < 0 || minor < 0) {
            major &= 0xff;
            minor &= 0xff;
        }
        this.major = major;
        this.minor = minor;
    }

    /**
     * Returns this, so it can be chained after the constructor.
     */
    public DeviceVersionBean setPatch(int patch) {
        this.patch = patch;
        return this;
    }

    @Override
    public String toString() {
        // For example, 10, 4 with patch 0 prints as "10.4.0".
        return String.format("%d.%d.%d", major, minor, patch);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(major);
        dest.writeInt(minor);
    }

    protected DeviceVersionBean(Parcel in) {
        major = in.readInt();
        minor = in.readInt();
    }

    public static final Creator<DeviceVersionBean> CREATOR = new Creator<DeviceVersionBean>() {
        @Override
        public DeviceVersionBean createFromParcel(Parcel source) {
            return new DeviceVersionBean(source);
        }

        @Override
        public DeviceVersionBean[] newArray(int size) {
            return new DeviceVersionBean[size];
        }
    };
}
