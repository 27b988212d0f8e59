package com.melvivan.utman.drag.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Parent layer of the editor container: a plain FrameLayout the container can hide or empty.
 */
public class ParentView extends FrameLayout {

    public ParentView(Context context) {
        super(context);
    }

    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
