package com.melvivan.utman.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. get returns the stored value in the default value's type, or the default.
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;

    private final SharedPreferences prefs;

    protected PreferenceHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context.getApplicationContext()
                    .getSharedPreferences("utman_settings", Context.MODE_PRIVATE));
        }
        return instance;
    }

    public Object get(String key, Object defValue) {
        if (!prefs.contains(key)) {
            return defValue;
        }
        if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        }
        return prefs.getString(key, defValue == null ? null : defValue.toString());
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
