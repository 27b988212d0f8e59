package com.melvivan.utman.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    /** A phone, not a tablet: the screen is below the large size class. */
    public static boolean isPhone(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
