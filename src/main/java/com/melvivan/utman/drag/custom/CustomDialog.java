/*
 * A full-screen FrameLayout dims what lies below and catches touches, with the content inflated
 * from a layout and centered in it. The Builder gathers texts and listeners, build inflates and
 * wires the views, display attaches the dialog on top of the anchor's root and close detaches it.
 * Any text left null hides its view, and a button without a listener closes the dialog.
 */
package com.melvivan.utman.drag.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvivan.utman.R;

/**
 * A dialog drawn inside the view tree (the editor may be an overlay window, where an Activity
 * dialog can't be shown): a dimmed layer with title, message and two buttons, added on top of
 * the anchor view's root. The builder is called in two styles (title/message/positiveButton/
 * build/display and setMessage/setPositiveButton/create/show); both are served.
 */
public class CustomDialog extends FrameLayout {

    private final View anchor;

    private CustomDialog(Context context, View anchor) {
        super(context);
        this.anchor = anchor;
        // Half-transparent black behind the content; being clickable makes this layer consume
        // touches, so views under the dialog get none.
        setBackgroundColor(0x80000000);
        setClickable(true);
    }

    /** Shows the dialog on top of the anchor's root view. */
    public void display() {
        // getRootView gives the top of the anchor's hierarchy; if that is not a ViewGroup the
        // anchor's parent is used, so the anchor must then be attached.
        View root = anchor.getRootView();
        ViewGroup host = root instanceof ViewGroup ? (ViewGroup) root : (ViewGroup) anchor.getParent();
        // Keeps a second display call from adding the view again, which would throw since a view
        // may have only one parent.
        if (getParent() == null) {
            host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Moves the dialog above siblings added after it, so a repeated display brings it back on
        // top.
        bringToFront();
    }

    public void show() {
        display();
    }

    public void close() {
        // Does nothing when the dialog is not attached, so calling close twice is harmless.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public interface OnDialogClickListener {
        void onClick(CustomDialog dialog);
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private CharSequence title, message, positive, negative;
        private OnDialogClickListener positiveListener, negativeListener;

        public Builder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
        }

        public Builder title(int resId) {
            title = context.getString(resId);
            return this;
        }

        public Builder message(int resId) {
            message = context.getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder positiveButton(int resId, OnDialogClickListener l) {
            return setPositiveButton(context.getString(resId), l);
        }

        public Builder negativeButton(int resId, OnDialogClickListener l) {
            return setNegativeButton(context.getString(resId), l);
        }

        public Builder setPositiveButton(String text, OnDialogClickListener l) {
            // A null text falls back to the platform OK label, so the button is still shown; only
            // a button never set stays hidden.
            positive = text != null ? text : context.getString(android.R.string.ok);
            positiveListener = l;
            return this;
        }

        public Builder setNegativeButton(String text, OnDialogClickListener l) {
            // Same fallback as the positive button, with the platform Cancel label.
            negative = text != null ? text : context.getString(android.R.string.cancel);
            negativeListener = l;
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context, anchor);
            // Inflated with the dialog as parent but not attached, so the layout params from the
            // XML are kept and then copied into FrameLayout params with centered gravity.
            View content = LayoutInflater.from(context).inflate(R.layout.simple_checkbox_dialog, dialog, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(content.getLayoutParams());
            lp.gravity = android.view.Gravity.CENTER;
            dialog.addView(content, lp);
            // The shared layout has a checkbox row, hidden here since this dialog has no checkbox.
            content.findViewById(R.id.sc_dialog_checkbox).setVisibility(GONE);
            content.findViewById(R.id.sc_dialog_checkbox_line).setVisibility(GONE);
            bindText(content.findViewById(R.id.sc_dialog_title), title);
            bindText(content.findViewById(R.id.sc_dialog_message), message);
            // Example: setPositiveButton("Retry", null) shows Retry and a tap just closes;
            // setPositiveButton(null, l) shows the OK label and calls l instead.
            bindButton(dialog, content.findViewById(R.id.sc_dialog_positive), positive, positiveListener);
            bindButton(dialog, content.findViewById(R.id.sc_dialog_negative), negative, negativeListener);
            return dialog;
        }

        public CustomDialog create() {
            return build();
        }

        private static void bindText(TextView view, CharSequence text) {
            if (text == null) view.setVisibility(GONE);
            else view.setText(text);
        }

        private static void bindButton(CustomDialog dialog, TextView button, CharSequence text, OnDialogClickListener l) {
            if (text == null) {
                button.setVisibility(GONE);
                return;
            }
            button.setText(text);
            // A listener replaces the default close, so it must call close itself if the dialog
            // should go away.
            button.setOnClickListener(v -> {
                if (l != null) l.onClick(dialog);
                else dialog.close();
            });
        }
    }
}
