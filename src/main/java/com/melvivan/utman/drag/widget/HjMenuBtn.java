/*
 * Reads the icon drawable, label, text color and text size from the HjTextMenuBtn styleable in the
 * constructor, into fields inherited from HjMenuBtnBase. Once inflation finishes, it applies them
 * to the name and icon child views, then lets the base class finish.
 */
package com.melvivan.utman.drag.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.melvivan.base.utils.DensityUtil;
import com.melvivan.utman.R;

/**
 * Menu button showing an icon (the background attribute) with a label under it; the sibling of
 * HjTextMenuBtn, styled from the same attributes.
 */
public class HjMenuBtn extends HjMenuBtnBase {

    public HjMenuBtn(Context context) {
        this(context, null);
    }

    public HjMenuBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HjMenuBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices 0 to 3 are positions in that styleable: 0 the icon, 1 the label, 2 the color
        // (white by default) and 3 the size (11 sp by default, converted to pixels).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HjTextMenuBtn, defStyleAttr, 0);
        background = ta.getDrawable(0);
        textColor = ta.getColor(2, Color.WHITE);
        // getDimensionPixelOffset truncates the size to whole pixels.
        textSize = ta.getDimensionPixelOffset(3, DensityUtil.spToPx(11));
        label = ta.getString(1);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        nameView = findViewById(R.id.menu_btn_name);
        View icon = findViewById(R.id.menu_btn_icon);
        // Either child may be missing. A missing view, or an unset icon, skips only its own step.
        if (nameView != null) {
            nameView.setText(label);
            // The size is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled again
            // as sp.
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            nameView.setTextColor(textColor);
        }
        if (icon != null && background != null) {
            icon.setBackground(background);
        }
        super.onFinishInflate();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.keys_map_menu_btn;
    }
}
