package com.melvivan.utman.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow built with {@link PopupWindowBuilder}; it can dim the activity behind it while it
 * shows.
 */
public class CommonPopupWindow extends PopupWindow {
    private final Window dimWindow;
    private final float dimAlpha;
    private float previousAlpha = 1f;

    private CommonPopupWindow(PopupWindowBuilder builder) {
        super(builder.view, builder.width, builder.height, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        Activity activity = findActivity(builder.context);
        dimWindow = builder.dimEnabled && activity != null ? activity.getWindow() : null;
        dimAlpha = builder.dimAlpha;
        setOnDismissListener(this::restoreBackground);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        dimBackground();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        dimBackground();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    private void dimBackground() {
        if (dimWindow != null) {
            WindowManager.LayoutParams lp = dimWindow.getAttributes();
            previousAlpha = lp.alpha;
            lp.alpha = dimAlpha;
            dimWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dimWindow.setAttributes(lp);
        }
    }

    private void restoreBackground() {
        if (dimWindow != null) {
            WindowManager.LayoutParams lp = dimWindow.getAttributes();
            lp.alpha = previousAlpha;
            dimWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dimWindow.setAttributes(lp);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private boolean dimEnabled;
        private float dimAlpha = 1f;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder setBackgroundDimEnabled(boolean enabled) {
            this.dimEnabled = enabled;
            return this;
        }

        /**
         * Alpha of the activity behind the popup, 0 (hidden) to 1 (not dimmed).
         */
        public PopupWindowBuilder setBackgroundDimAlpha(float alpha) {
            this.dimAlpha = alpha;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
