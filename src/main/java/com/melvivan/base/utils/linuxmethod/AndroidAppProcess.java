package com.melvivan.base.utils.linuxmethod;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Represents a running Android app process, which extends the {@link AndroidProcess}
 * with the following data: {@link #foreground} and {@link #uid}.
 *
 */
public class AndroidAppProcess extends AndroidProcess {

    private static final boolean hasCpuCtl = new File("/dev/cpuctl/tasks").exists();

    /**
     * Whether the process is in foreground, or background.
     */
    public final boolean foreground;

    /**
     * User id.
     */
    public final int uid;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (foreground ? 1 : 0));
        dest.writeInt(uid);
    }

    protected AndroidAppProcess(Parcel in) {
        super(in);
        foreground = in.readByte() != 0;
        uid = in.readInt();
    }

    public static final Parcelable.Creator<AndroidAppProcess> CREATOR
            = new Parcelable.Creator<AndroidAppProcess>() {

        @Override
        public AndroidAppProcess createFromParcel(Parcel in) {
            return new AndroidAppProcess(in);
        }

        @Override
        public AndroidAppProcess[] newArray(int size) {
            return new AndroidAppProcess[size];
        }
    };
}
