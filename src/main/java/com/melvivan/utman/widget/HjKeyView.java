package com.melvivan.utman.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.melvivan.utman.R;

/**
 * One controller key on the key test: its label, shown pressed while the key is down.
 */
public class HjKeyView extends AppCompatTextView {

    public HjKeyView(Context context) {
        this(context, null);
    }

    public HjKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.hj_key_view_bg);
        setTextColor(getResources().getColorStateList(R.color.hj_key_view_text));
        int padH = getResources().getDimensionPixelSize(R.dimen.hj_key_view_padding_horiz);
        int padV = getResources().getDimensionPixelSize(R.dimen.hj_key_view_padding_vert);
        setPadding(padH, padV, padH, padV);
        setMinWidth(getResources().getDimensionPixelSize(R.dimen.hj_key_view_min_width));
    }

    /**
     * @param state the key action: 1 down (shown pressed), 0 up
     */
    public void setState(int state) {
        setSelected(state != 0);
    }
}
