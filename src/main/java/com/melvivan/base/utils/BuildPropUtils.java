/*
 * Answers whether the device runs a custom ROM; isCustomRom returns false on every call, whatever
 * the device.
 */
package com.melvivan.base.utils;

import android.os.Environment;

import java.io.File;

public class BuildPropUtils {

    private static final File BUILD_PROP_FILE = new File(Environment.getRootDirectory(), "build.prop");
    private static final Object LOCK = new Object();

    public static boolean isCustomRom() {
        return false;
    }
}
