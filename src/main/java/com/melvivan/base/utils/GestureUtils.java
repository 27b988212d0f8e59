/*
 * Classifies a touch gesture from its start and end points: a tap by elapsed time and small
 * movement, and swipes by mostly vertical movement of over 100 units.
 */
package com.melvivan.base.utils;

public class GestureUtils {
    /**
     * delatime is the touch start time in milliseconds; true only if under 300 ms have passed and
     * both deltas are within 9.
     */
    public static boolean isClick(long delatime, int deltax, int deltay) {
        if (System.currentTimeMillis() - delatime < 300 && Math.abs(deltax) < 10 && Math.abs(deltay) < 10) {
            return true;
        }
        return false;
    }

    /**
     * True only when the finger moved down by over 100 and the vertical distance exceeds twice the
     * horizontal; e.g. down (0,0), up (40,120) gives 120 > 80, true.
     */
    public static boolean isSwipeLeft(float downx, float downy, float upx, float upy) {
        float deltay = downy - upy;
        if (deltay >= 0 || Math.abs(deltay) <= 100 || Math.abs(deltay) <= Math.abs((downx - upx) * 2)) {
            return false;
        }
        return true;
    }

    /**
     * Same test for upward movement: upy must be less than downy.
     */
    public static boolean isSwipeRight(float downx, float downy, float upx, float upy) {
        float deltay = downy - upy;
        if (deltay <= 0 || Math.abs(deltay) <= 100 || Math.abs(deltay) <= Math.abs((downx - upx) * 2)) {
            return false;
        }
        return true;
    }
}
