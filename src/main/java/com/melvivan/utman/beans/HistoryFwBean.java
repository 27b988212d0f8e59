/*
 * Holds one firmware release as a bean that can pass between Android components as a Parcel and be
 * turned into JSON through Gson in toString. The parcel constructor and writeToParcel form a pair:
 * fields are read back in the exact order they were written, so a new field must be added to both
 * at the same position. Only devIc has a setter; the other fields have no setter in this class.
 */
package com.melvivan.utman.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A released firmware of one device: version, the URLs of its two images, tag and description.
 * toString gives the JSON that is stored in the firmware folder's version file and read back.
 */
public class HistoryFwBean implements Parcelable {

    private String version;
    private String urla;
    private String urlb;
    private int devIc;
    private String tag;
    private String desc;

    public HistoryFwBean() {
    }

    /**
     * Reads version, urla, urlb, devIc, tag, desc, the order writeToParcel uses; a mismatch would
     * shift every later value.
     */
    protected HistoryFwBean(Parcel in) {
        version = in.readString();
        urla = in.readString();
        urlb = in.readString();
        devIc = in.readInt();
        tag = in.readString();
        desc = in.readString();
    }

    /**
     * Parcelable requires a public static field with this name; it rebuilds beans through the
     * parcel constructor above.
     */
    public static final Creator<HistoryFwBean> CREATOR = new Creator<HistoryFwBean>() {
        @Override
        public HistoryFwBean createFromParcel(Parcel in) {
            return new HistoryFwBean(in);
        }

        @Override
        public HistoryFwBean[] newArray(int size) {
            return new HistoryFwBean[size];
        }
    };

    public String getVersion() {
        return version;
    }

    public String getUrla() {
        return urla;
    }

    public String getUrlb() {
        return urlb;
    }

    public int getDevIc() {
        return devIc;
    }

    public void setDevIc(int devIc) {
        this.devIc = devIc;
    }

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(urla);
        dest.writeString(urlb);
        dest.writeInt(devIc);
        dest.writeString(tag);
        dest.writeString(desc);
    }

    @Override
    public String toString() {
        // Gson writes every non-transient field, so adding a field changes the stored JSON; a new
        // Gson is built on each call.
        return new Gson().toJson(this);
    }
}
