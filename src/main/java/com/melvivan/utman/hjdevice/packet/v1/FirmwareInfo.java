/*
 * Holds which firmware image, A or B, is active, plus two checksums, and can be written to and
 * rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must keep the same
 * order: image ordinal, then checksumA, then checksumB.
 */
package com.melvivan.utman.hjdevice.packet.v1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 固件信息
 *
 */
public class FirmwareInfo implements Parcelable {

    public enum FirmwareImage {A, B, ERROR}

    public FirmwareImage image;

    /**
     * The value -1 marks a checksum that has not been set.
     */
    public int checksumA = -1;

    public int checksumB = -1;

    @Override
    public String toString() {
        return "FirmwareInfo{" +
                "image=" + image +
                ", checksumA=" + checksumA +
                ", checksumB=" + checksumB +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null image is written as -1, because ordinals start at 0, and ERROR is written as 2.
        dest.writeInt(this.image == null ? -1 : this.image.ordinal());
        dest.writeInt(this.checksumA);
        dest.writeInt(this.checksumB);
    }

    public FirmwareInfo() {
    }

    protected FirmwareInfo(Parcel in) {
        int tmpImage = in.readInt();
        // Reading -1 restores null, and any other number is used as an index into the enum's
        // values.
        this.image = tmpImage == -1 ? null : FirmwareImage.values()[tmpImage];
        this.checksumA = in.readInt();
        this.checksumB = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and it delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<FirmwareInfo> CREATOR = new Parcelable.Creator<FirmwareInfo>() {
        @Override
        public FirmwareInfo createFromParcel(Parcel source) {
            return new FirmwareInfo(source);
        }

        @Override
        public FirmwareInfo[] newArray(int size) {
            return new FirmwareInfo[size];
        }
    };
}
