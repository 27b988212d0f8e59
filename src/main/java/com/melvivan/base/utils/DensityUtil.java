/*
 * Every public method ends in TypedValue.applyDimension with one Resources' display metrics,
 * rounded to the nearest whole pixel. The overloads without a Context use Resources.getSystem(),
 * the system's resources rather than the app's.
 */
package com.melvivan.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp and sp to pixels, on the given context's display or, without one, the system's.
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        return dp2px(Resources.getSystem(), dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dp2px(context.getResources(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return sp2px(context.getResources(), sp);
    }

    public static int spToPx(float sp) {
        return sp2px(Resources.getSystem(), sp);
    }

    /**
     * getDimensionPixelSize already returns whole pixels, so no rounding is done here.
     */
    public static int getDimenPx(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    private static int dp2px(Resources res, float dp) {
        // Example: 10 dp at density 2.75 is 27.5, which Math.round turns into 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }

    private static int sp2px(Resources res, float sp) {
        // sp also follows the user's font size setting, so the same number can give more pixels
        // than it does as dp.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics()));
    }
}
