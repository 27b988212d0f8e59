/*
 * Exception type for touch data errors. One constructor formats a message around a cause; the
 * other lists the given ParamsFileBean entries. Both put "TouchDataException" directly in front of
 * the text, and the class extends Exception rather than TouchException.
 */
package com.melvivan.utman.exception;

import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.util.List;

public class TouchDataException extends Exception {
    public TouchDataException(Throwable e, String formatStr, Object... params) {
        super("TouchDataException".concat(String.format(formatStr, params)), e);
    }

    public TouchDataException(String name, int dev, List<ParamsFileBean> beans) {

        // For example, name "A", dev 2 and an empty list give "TouchDataExceptionlast
        // title:A,dev:2,datas:".
        super("TouchDataException".concat(String.format("last title:%s,dev:%s,datas:%s", name,dev, describeParams(beans))));

    }

    private static String describeParams(List<ParamsFileBean> beans) {
        StringBuilder mBuilder = new StringBuilder();
        // beans must be non-null; each entry adds a new line with its device, ratio and title.
        for (ParamsFileBean mBean : beans) {
            mBuilder.append("\r\n")
                    .append(" device:")
                    .append(mBean.device)
                    .append("\t")
                    .append(" ratio:")
                    .append(mBean.ratio)
                    .append("\t")
                    .append("title:")
                    .append(mBean.title)
            ;
        }
        return mBuilder.toString();
    }
}
