package com.melvivan.utman.drag.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dimmed full-size layer with a spinner and a line of text, shown over the editor while the map
 * is written to the device. It takes every touch, so nothing under it can be used meanwhile.
 */
public class DragLoadingView extends FrameLayout {

    private final TextView textView;

    public DragLoadingView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        box.addView(textView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
