package com.melvivan.utman.drag.views;

/**
 * Combination (shift) keys: held with another key they make a combined key. The input dispatcher
 * only tracks them (DragRules.isUniteKey) and the key panel offers them as first keys.
 */
public class DragViewUnite {
    /** The shoulder keys L1, R1, L2, R2 in the dispatcher's key codes (after the face keys 4-7 and select 8). */
    public static int[] DEFAULT_KEYS = new int[]{9, 10, 11, 12};
}
