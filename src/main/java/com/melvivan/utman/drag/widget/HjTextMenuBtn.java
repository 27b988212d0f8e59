/*
 * A menu button showing a name and a selected value, read from XML attributes in the constructor
 * and applied to the child views once inflation finishes.
 */
package com.melvivan.utman.drag.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtil;
import com.melvivan.utman.R;

public class HjTextMenuBtn extends HjMenuBtnBase {
    private static final String TAG = "HjTextMenuBtn";

    private Drawable valueBackground;
    private int valueColor;
    private int valueTextSize;
    private TextView valueView;

    public HjTextMenuBtn(Context context) {
        this(context, null);
    }

    public HjTextMenuBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HjTextMenuBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values are read by index into R.styleable.HjTextMenuBtn, so each index follows the
        // attribute order in that styleable; text size falls back to 11 sp in pixels.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HjTextMenuBtn, defStyleAttr, 0);
        valueBackground = ta.getDrawable(4);
        background = ta.getDrawable(0);
        valueColor = ta.getColor(5, Color.BLACK);
        textColor = ta.getColor(2, Color.WHITE);
        textSize = ta.getDimensionPixelOffset(3, DensityUtil.spToPx(11));
        label = ta.getString(1);
        ta.recycle();

        // The value text is 2 sp smaller than the name, about 9 sp with the default size.
        valueTextSize = textSize - DensityUtil.spToPx(2);
    }

    /**
     * valueView is only assigned in onFinishInflate, so this needs the button to have been
     * inflated from XML first.
     */
    public void setValue(String value) {
        valueView.setText(value);
    }

    @Override
    protected void onFinishInflate() {
        nameView = findViewById(R.id.selector_name);
        valueView = findViewById(R.id.selected_value);
        // The framework calls onFinishInflate only for views inflated from XML; when either child
        // is missing no styling is applied.
        if (nameView == null || valueView == null) {
            return;
        }
        nameView.setText(label);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nameView.setTextColor(textColor);
        valueView.setTextColor(valueColor);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        if (valueBackground != null) {
            valueView.setBackground(valueBackground);
        }
        // The background attribute goes to the first child of the inflated layout, not to this
        // view.
        View v = getChildAt(0);
        if (v != null && background != null) {
            v.setBackground(background);
        }

        super.onFinishInflate();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.keys_map_item_value_selector;
    }
}
