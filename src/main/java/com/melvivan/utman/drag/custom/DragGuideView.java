package com.melvivan.utman.drag.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvivan.utman.R;

/**
 * First-run guide of the editor: a line of text at the top of the editor, one step at a time
 * (tap a spot, press a key there, drag it onto the bin, ...). The editor moves it on with
 * showNext (when the step's target is laid out), onItemRemoved (an item went to the bin) and the
 * touches it hands on (a finished drag). After the last step it takes itself away.
 */
public class DragGuideView extends FrameLayout {

    private final String[] steps;
    private final TextView textView;
    private int step = -1;
    private boolean moved;

    public DragGuideView(Context context) {
        super(context);
        steps = getResources().getStringArray(R.array.drag_guide_steps);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xCC333333);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(24, 12, 24, 12);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        textView.setOnClickListener(v -> showNext());
    }

    public void showNext() {
        step++;
        if (step >= steps.length) {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            return;
        }
        textView.setText(steps[step]);
    }

    public void onItemRemoved() {
        showNext();
    }

    /** A touch on an item: the end of a drag moves the guide on. */
    public void dispatchGuideTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) moved = true;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (moved) showNext();
            moved = false;
        }
    }
}
