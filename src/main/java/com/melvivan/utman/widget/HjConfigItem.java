/*
 * Builds a horizontal row from an inflated layout holding a label and a title, fills both from
 * optional XML attributes, and lets setTitleText change the title later.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.utman.R;

/**
 * One key-map slot of the device (A or M): its label and the name of the game it holds.
 */
public class HjConfigItem extends LinearLayout {
    private final TextView labelView;
    private final TextView titleView;

    public HjConfigItem(Context context) {
        this(context, null);
    }

    public HjConfigItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        // Attaching the inflated layout to this view is what lets the findViewById calls below
        // find the two text views.
        LayoutInflater.from(context).inflate(R.layout.hj_config_item, this, true);
        labelView = findViewById(R.id.hj_config_item_label);
        titleView = findViewById(R.id.hj_config_item_title);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HjConfigItem);
            CharSequence label = a.getText(R.styleable.HjConfigItem_hci_label);
            CharSequence title = a.getText(R.styleable.HjConfigItem_hci_title);
            // The texts are read out before the array is recycled.
            a.recycle();
            // An unset attribute leaves whatever text the inflated layout gave.
            if (label != null) {
                labelView.setText(label);
            }
            if (title != null) {
                titleView.setText(title);
            }
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
