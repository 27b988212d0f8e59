/*
 * A numeric field capped at codeLength characters that hands the whole text to a listener each
 * time an edit leaves it exactly full. The length comes from android:maxLength, or 4 if that is
 * absent, and the same value drives both the input filter and the completion check.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Field for an SMS verification code of android:maxLength digits (4 unless set); once all are
 * typed, the code goes to the fill-complete listener.
 */
public class VerificationCodeInputView extends AppCompatEditText {

    public interface OnFillCompleteListener {
        void onFillComplete(String code);
    }

    private final int codeLength;
    private OnFillCompleteListener listener;

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
        codeLength = a.getInt(0, 4);
        a.recycle();

        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces any filters set before, so input is cut to codeLength: pasting 123456 into a
        // 4-digit field leaves 1234, which then completes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit that ends at full length, so deleting a digit and typing it
                // again reports the code again; clear empties the field without firing.
                if (s.length() == codeLength && listener != null) {
                    listener.onFillComplete(s.toString());
                }
            }
        });
    }

    public void setOnFillCompleteListener(OnFillCompleteListener listener) {
        this.listener = listener;
    }

    public void clear() {
        setText(null);
    }
}
