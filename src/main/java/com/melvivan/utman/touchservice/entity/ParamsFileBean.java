/*
 * Converts parameter presets to and from a line-based text form in which fields are joined with
 * "/" and records end with "\r\n". getParamsFromFile splits the whole text into lines and passes
 * each one to fromFileString. That method accepts either three parts (device, title, params) or
 * four parts (device, ratio, title, params), depending on its flag, and drops any line that does
 * not fit. toFileString writes the three-part form. The bean also implements Parcelable, carrying
 * device, title, params and touchid, but not ratio.
 */
package com.melvivan.utman.touchservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvivan.utman.exception.TouchDataException;
import com.melvivan.utman.helper.GlobalExceptionHelper;

import java.util.ArrayList;
import java.util.List;

public class ParamsFileBean implements Parcelable {
    public String params;
    public int touchid;
    public String title;
    public int device;
    public String ratio;
    public static final String SEPARATER = "/";
    public static final Creator<ParamsFileBean> CREATOR = new Creator<ParamsFileBean>() {
        @Override
        public ParamsFileBean createFromParcel(Parcel in) {
            return new ParamsFileBean(in);
        }

        @Override
        public ParamsFileBean[] newArray(int size) {
            return new ParamsFileBean[size];
        }
    };

    /**
     * Needs a non-null title. It removes line feeds from the title field itself, changing the
     * stored value, so that the title cannot split the record. For example, device 1, title "A",
     * params "x" gives "1/A/x\r\n". A null params writes as an empty string. ratio is not written,
     * so these lines match the three-part form read when getWithoutRatio is true.
     */
    public String toFileString() {
        title = title.replace("\n", "");
        return device + SEPARATER + title + SEPARATER + (params != null ? params : "") + "\r\n";
    }

    /**
     * Each "\r\n"-separated line is parsed on its own, and lines that fail are dropped rather than
     * aborting the whole load. The result is therefore never null, though it can be empty.
     */
    public static List<ParamsFileBean> getParamsFromFile(String content, boolean getWithoutRatio) {
        List<ParamsFileBean> paramsBeanList = new ArrayList<>();
        String[] temp = content.split("\r\n");
        for (String tempItem : temp) {
            ParamsFileBean paramsFileBean = ParamsFileBean.fromFileString(tempItem, getWithoutRatio);
            if (paramsFileBean != null) {
                paramsBeanList.add(paramsFileBean);
            }
        }
        return paramsBeanList;
    }

    public static ParamsFileBean fromFileString(String str, boolean getWithoutRatio) {
        if (getWithoutRatio) {
            // A title or params containing "/" produces extra parts, so such a line fails the
            // exact part count and is rejected.
            String[] parts = str.split(SEPARATER);
            if (parts.length != 3) {
                return null;
            }
            try {
                ParamsFileBean paramsFileBean = new ParamsFileBean();
                paramsFileBean.device = Integer.parseInt(parts[0]);
                paramsFileBean.title = parts[1];
                paramsFileBean.params = parts[2];
                return paramsFileBean;
            } catch (Exception e) {
                // In the three-part form a non-numeric device is dropped without being reported.
                return null;
            }
        } else {
            // Four-part form: for example, "2/r/t/p" gives device 2, ratio "r", title "t" and
            // params "p".
            String[] parts = str.split(SEPARATER);
            if (parts.length != 4) {
                return null;
            }
            try {
                ParamsFileBean paramsFileBean = new ParamsFileBean();
                paramsFileBean.device = Integer.parseInt(parts[0]);
                paramsFileBean.ratio = parts[1];
                paramsFileBean.title = parts[2];
                paramsFileBean.params = parts[3];
                return paramsFileBean;
            } catch (Exception e) {
                // Unlike the three-part branch, a parse failure here is reported to the global
                // exception helper, together with the raw line, before the line is dropped.
                GlobalExceptionHelper.getInstance().reportError(
                        new TouchDataException(e, "预设数据格式转换失败：%s", str));
                return null;
            }
        }
    }

    @Override
    public String toString() {
        return "ParamsFileBean{" +
                ", device='" + device + '\'' +
                ", title='" + title + '\'' +
                ", params='" + params + '\'' +
                ", touchid=" + touchid +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is device, title, params, touchid, and the Parcel constructor reads them
        // back in this same order. ratio is not carried.
        dest.writeInt(device);
        dest.writeString(title);
        dest.writeString(params);
        dest.writeInt(touchid);
    }

    public ParamsFileBean() {
    }

    protected ParamsFileBean(Parcel in) {
        device = in.readInt();
        title = in.readString();
        params = in.readString();
        touchid = in.readInt();
    }
}
