package com.melvivan.utman.util;

import android.util.SparseArray;

import com.melvivan.utman.hjdevice.KeyCodeMap;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's key codes: the item codes of the key-map editor and the label each key shows.
 */
public class KeyCodes {

    /** Direction pads (left stick as keys, and the cross). */
    public static final int[] triggerCodes = {10005, 10006};
    /** The two sticks. */
    public static final int[] stickCodes = {10001, 10002};
    /** Every key code the controller's buttons translate to. */
    public static final int[] keyCodeMap = buildKeyCodeMap();

    private static final SparseArray<String> LABELS = new SparseArray<>();

    static {
        LABELS.put(0, "↑");
        LABELS.put(1, "↓");
        LABELS.put(2, "←");
        LABELS.put(3, "→");
        LABELS.put(51, "↑");
        LABELS.put(52, "↓");
        LABELS.put(53, "←");
        LABELS.put(54, "→");
        LABELS.put(4, "A");
        LABELS.put(5, "B");
        LABELS.put(6, "X");
        LABELS.put(7, "Y");
        LABELS.put(25, "ML");
        LABELS.put(26, "MR");
        LABELS.put(10001, "LS");
        LABELS.put(10002, "RS");
        LABELS.put(10003, "Mouse");
        LABELS.put(10004, "Touch");
        LABELS.put(10005, "Pad");
        LABELS.put(10006, "Pad");
        LABELS.put(10007, "W↑");
        LABELS.put(10008, "W↓");
    }

    private static int[] buildKeyCodeMap() {
        Set<Integer> codes = new LinkedHashSet<>();
        for (int raw = 0; raw < 1024; raw++) {
            int code = KeyCodeMap.translateCode(raw);
            if (code != -999) {
                codes.add(code);
            }
        }
        int[] out = new int[codes.size()];
        int i = 0;
        for (int code : codes) {
            out[i++] = code;
        }
        return out;
    }

    /** The key's label; a key with no name of its own shows its code. */
    public static String keyCodeToLabel(int keyCode) {
        String label = LABELS.get(keyCode);
        return label != null ? label : String.valueOf(keyCode);
    }
}
