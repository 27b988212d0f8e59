package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.data.DragItemData;
import com.melvivan.utman.drag.views.base.DragViewItem;

public class DragViewCurrent extends DragViewItem {

    public DragViewCurrent(Context context) {
        super(context);

        setCanZoom(false);
        keyText.setText("?");
    }

    @Override
    public DragItemData getThemeByCurData() {
        getTheme().keyText = "?";
        getTheme().showKey = true;
        getTheme().img1Res = R.drawable.single_key_mode_normal;
        getTheme().keyBgRes = R.drawable.dragv_standby_key_oval_bg;
        getTheme().showImg = true;
        getTheme().showNotScaleImg = false;
        getTheme().showUniteKey = false;
        return super.getThemeByCurData();
    }
}
