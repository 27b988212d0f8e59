/*
 * A File whose path and text content both travel through a Parcel: the absolute path is written
 * before the content, and the constructor reads the path first to hand it to File.
 */
package com.melvivan.base.utils.linuxmethod;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Represents a file composed by two Strings, the path, and the content.
 */
public class ProcFile extends File implements Parcelable {

    /**
     * The file content.
     */
    public final String content;

    @Override
    public long length() {
        return content.length();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ProcFile(Parcel in) {
        // The path must be read first because super() has to run before other statements.
        super(in.readString());
        content = in.readString();
    }

    public static final Parcelable.Creator<ProcFile> CREATOR
            = new Parcelable.Creator<ProcFile>() {

        @Override
        public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        @Override
        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };
}
