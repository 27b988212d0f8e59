package com.melvivan.utman.util;

import android.content.Context;

/**
 * The key-map overlay's own settings (float ball, tips, permissions), kept apart from the app's.
 */
public class KeyMapWindowHelper extends PreferenceHelper {

    private static KeyMapWindowHelper instance;

    private KeyMapWindowHelper(Context context) {
        super(context.getSharedPreferences("key_map_window", Context.MODE_PRIVATE));
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new KeyMapWindowHelper(context.getApplicationContext());
        }
    }

    public static KeyMapWindowHelper getInstance() {
        return instance;
    }
}
