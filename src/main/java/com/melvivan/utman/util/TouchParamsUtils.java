package com.melvivan.utman.util;

import android.content.Context;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Key-map files of a game, under touchdata/&lt;pkg&gt;/: default.d holds the presets (copied from
 * assets/touchdata or fetched by KeyMapUpdater, one "device/ratio/title/params" record a line),
 * custom.d the maps the user saved ("device/title/params"), recent.t the title last used.
 */
public class TouchParamsUtils {
    private static final String TAG = "TouchParamsUtils";

    private static final String DEFAULT_FILE = "default.d";
    private static final String CUSTOM_FILE = "custom.d";
    private static final String RECENT_FILE = "recent.t";

    public static String getTouchDataDir() {
        return ServerConfig.UTMAN_DIR + "touchdata";
    }

    /**
     * @param custom the user's file rather than the presets
     * @param makeDir create the game's folder when missing
     */
    public static String getParamsFilePath(String pkg, boolean custom, boolean makeDir) {
        File dir = new File(getTouchDataDir(), pkg);
        if (makeDir && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, custom ? CUSTOM_FILE : DEFAULT_FILE).getAbsolutePath();
    }

    /**
     * All records of the custom or the preset file; an empty list when the file is missing.
     */
    public static List<ParamsFileBean> loadParams(String pkg, boolean custom) {
        String content = readText(new File(getParamsFilePath(pkg, custom, false)));
        if (content == null) {
            return new ArrayList<>();
        }
        return ParamsFileBean.getParamsFromFile(content, custom);
    }

    /**
     * The presets made for the ratio nearest to this screen's (records of every ratio that is
     * equally near, in file order).
     */
    public static List<ParamsFileBean> loadParamsForRatio(Context context, String pkg) {
        List<ParamsFileBean> all = loadParams(pkg, false);
        float screen = parseRatio(getScreenRatio(context));
        float best = Float.MAX_VALUE;
        for (ParamsFileBean bean : all) {
            best = Math.min(best, Math.abs(parseRatio(bean.ratio) - screen));
        }
        List<ParamsFileBean> result = new ArrayList<>();
        for (ParamsFileBean bean : all) {
            if (Math.abs(parseRatio(bean.ratio) - screen) == best) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Writes the list over the custom (or preset) file. Returns false when it can't be written.
     */
    public static boolean saveParams(String pkg, boolean custom, List<ParamsFileBean> params) {
        StringBuilder content = new StringBuilder();
        if (params != null) {
            for (ParamsFileBean bean : params) {
                content.append(custom ? bean.toFileString()
                        : bean.device + ParamsFileBean.SEPARATER + bean.ratio + ParamsFileBean.SEPARATER
                        + bean.title + ParamsFileBean.SEPARATER + bean.params + "\r\n");
            }
        }
        return writeText(new File(getParamsFilePath(pkg, custom, true)), content.toString());
    }

    /**
     * The title last used for the game, or null when none is recorded.
     */
    public static String loadLastUsed(String pkg) {
        String title = readText(recentFile(pkg));
        return title == null || title.length() == 0 ? null : title;
    }

    /**
     * Records the title as last used. A null title records nothing and gives false.
     */
    public static boolean saveLastUsed(String pkg, String title) {
        if (title == null) {
            return false;
        }
        return writeText(recentFile(pkg), title);
    }

    public static boolean clearLastUsed(String pkg) {
        File file = recentFile(pkg);
        return !file.exists() || file.delete();
    }

    /**
     * The map to use for the game and device: the last-used title among the customs, then among
     * the presets; else the first preset for the device, then the first custom one. With none, an
     * empty ParamsFileBean (params null).
     */
    public static ParamsFileBean findParams(Context context, String pkg, int devType, String lastUsed) {
        List<ParamsFileBean> presets = loadParamsForRatio(context, pkg);
        List<ParamsFileBean> customs = loadParams(pkg, true);
        if (lastUsed != null) {
            for (ParamsFileBean bean : customs) {
                if (lastUsed.equals(bean.title) && sameDeviceGroup(bean.device, devType)) {
                    return bean;
                }
            }
            for (ParamsFileBean bean : presets) {
                if (lastUsed.equals(bean.title) && sameDeviceGroup(bean.device, devType)) {
                    return bean;
                }
            }
        }
        for (ParamsFileBean bean : presets) {
            if (sameDeviceGroup(bean.device, devType)) {
                return bean;
            }
        }
        for (ParamsFileBean bean : customs) {
            if (sameDeviceGroup(bean.device, devType)) {
                return bean;
            }
        }
        Logger.warn(TAG, "findParams, nothing for %s(%d).", pkg, devType);
        return new ParamsFileBean();
    }

    /**
     * Long side over short side of the whole screen, as "%.2f" (e.g. "1.78" for 1920x1080).
     */
    public static String getScreenRatio(Context context) {
        return ScreenUtils.getScreenInfo(context, true);
    }

    /**
     * Same groups as KeysMapToolBar: 0 and 2 are gamepads, 1 and 3 keyboards; others match only
     * themselves.
     */
    private static boolean sameDeviceGroup(int a, int b) {
        return a == b
                || ((a == 0 || a == 2) && (b == 0 || b == 2))
                || ((a == 1 || a == 3) && (b == 1 || b == 3));
    }

    private static float parseRatio(String ratio) {
        try {
            return Float.parseFloat(ratio.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    private static File recentFile(String pkg) {
        return new File(new File(getTouchDataDir(), pkg), RECENT_FILE);
    }

    private static String readText(File file) {
        return file.isFile() ? FileUtils.readFileToString(file) : null;
    }

    private static boolean writeText(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "write " + file, e);
            return false;
        }
    }
}
