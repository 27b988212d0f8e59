package com.melvivan.utman.drag.views.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragView;

@SuppressLint("ViewConstructor")
public class DragViewSimpleContainer extends DragView implements View.OnClickListener {

    private static final String logTag = "DragViewSimpleContainer";
    private View contentView;

    public DragViewSimpleContainer(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.drag_view_simple_container, null);
        return contentView;
    }

    public void hide() {
        Logger.i(logTag, "hide");
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    @Override
    protected boolean isMovable() {
        return false;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected boolean isRotatable() {
        return false;
    }

    @Override
    protected boolean isCollapsible() {
        return false;
    }
}
