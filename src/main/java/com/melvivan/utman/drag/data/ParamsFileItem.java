package com.melvivan.utman.drag.data;

import com.melvivan.utman.touchservice.entity.ParamsFileBean;

/**
 * Pairs a ParamsFileBean with a selection flag for list display. The title and device getters read
 * the bean directly, so the bean must be non-null.
 */
public class ParamsFileItem {

    private ParamsFileBean paramsFile;
    private boolean selected;

    public ParamsFileItem(ParamsFileBean paramsFile, boolean selected) {
        this.paramsFile = paramsFile;
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return paramsFile.title;
    }

    public int getDevice() {
        return paramsFile.device;
    }

    public ParamsFileBean getParamsFileBean() {
        return paramsFile;
    }
}
