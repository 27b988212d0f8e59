/*
 * Immutable key event made of a code and an action that is passed as a Parcelable. The Parcel
 * constructor reads the fields in the order writeToParcel writes them, so both must change
 * together.
 */
package com.melvivan.utman.hjdevice.eventargs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key of the controller going down (action 1) or up (action 0).
 */
public class KeyEventArgs implements Parcelable {
    private final int keyCode;
    private final int action;

    public KeyEventArgs(int keyCode, int action) {
        this.keyCode = keyCode;
        this.action = action;
    }

    /**
     * Reads keyCode and then action, the order writeToParcel writes them.
     */
    protected KeyEventArgs(Parcel in) {
        keyCode = in.readInt();
        action = in.readInt();
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "KeyEventArgs{keyCode=" + keyCode + ", action=" + action + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyCode);
        dest.writeInt(action);
    }

    /**
     * Needed by Parcelable to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<KeyEventArgs> CREATOR = new Creator<KeyEventArgs>() {
        @Override
        public KeyEventArgs createFromParcel(Parcel source) {
            return new KeyEventArgs(source);
        }

        @Override
        public KeyEventArgs[] newArray(int size) {
            return new KeyEventArgs[size];
        }
    };
}
