// Stand-in for the unserved TastyToast (com.sdsmdg.tastytoast): a toast whose text is tinted by
// its kind (success, warning, error, info, default, confusing), shown through android.widget.Toast.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class TastyToast {

    private static final int LENGTH_SHORT = 0;
    private static final int LENGTH_LONG = 1;

    private static final int SUCCESS = 1;
    private static final int WARNING = 2;
    private static final int ERROR = 3;
    private static final int INFO = 4;
    private static final int DEFAULT = 5;
    private static final int CONFUSING = 6;

    private static int colorOf(int type) {
        switch (type) {
            case SUCCESS:
                return 0xFF2E7D32;
            case WARNING:
                return 0xFFF9A825;
            case ERROR:
                return 0xFFC62828;
            case INFO:
                return 0xFF1565C0;
            case CONFUSING:
                return 0xFF6A1B9A;
            default:
                return 0xFF424242;
        }
    }

    /**
     * Makes the toast and shows it.
     */
    public static Toast makeText(Context context, String msg, int length, int type) {
        // Unlike the library, which inflates a layout with an animated icon for each kind, this
        // stub shows only a rounded TextView tinted by colorOf, with no icon.
        Toast toast = new Toast(context);
        TextView text = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setTextColor(0xFFFFFFFF);
        text.setText(msg);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(pad);
        bg.setColor(colorOf(type));
        text.setBackground(bg);
        toast.setView(text);
        toast.setDuration(length == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
