/*
 * Builds a row in code from three children: a label read from android:text, a value text, and a
 * 48dp square image hidden until setImage runs. The label takes the spare width, which pushes the
 * value and image to the end. setImage shows the image and loads it with Glide.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * One row of the user info page: a label (android:text) and, at the end, the value as text or
 * an image.
 */
public class UserInfoItem extends LinearLayout {
    private final TextView valueView;
    private final ImageView imageView;

    public UserInfoItem(Context context) {
        this(context, null);
    }

    public UserInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Only android:text is requested, so index 0 is that attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();

        TextView titleView = new TextView(context);
        titleView.setText(title);
        // Zero width with weight 1 makes the label fill whatever width the other two leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        valueView = new TextView(context);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 48dp in pixels: at density 3 this is 144.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        addView(imageView, new LayoutParams(size, size));
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    /**
     * Takes a string resource id, so the int is looked up rather than shown as a number.
     */
    public void setValue(@StringRes int value) {
        valueView.setText(value);
    }

    public CharSequence getValue() {
        return valueView.getText();
    }

    public void setImage(Uri uri, int placeholder, int error) {
        imageView.setVisibility(View.VISIBLE);
        // The placeholder shows while loading, and the error drawable shows if loading fails; the
        // value text stays beside the image.
        Glide.with(getContext())
             .load(uri)
             .apply(new RequestOptions().placeholder(placeholder).error(error))
             .into(imageView);
    }
}
