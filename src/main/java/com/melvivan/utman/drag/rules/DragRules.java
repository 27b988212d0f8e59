/*
 * Static rules for the key editor: which section values to offer for a key type, and which
 * description and tip strings to show for a type code. Combination keys come from
 * DragViewUnite.DEFAULT_KEYS as decimal strings. filterUnusedUniteKeys drops the keys already
 * present in a map of placed items, and getUniteSections uses what is left to decide whether to
 * drop the value-4 entry from the basic sections. Every section getter builds a new list on each
 * call, so callers may change it freely.
 */
package com.melvivan.utman.drag.rules;

import android.content.Context;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.data.DragValueItem;
import com.melvivan.utman.drag.views.DragViewUnite;
import com.melvivan.utman.drag.views.base.DragViewItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DragRules {
    private static final String TAG = "d";

    /**
     * 组合键 过滤已使用的万能键值
     */
    public static List<String> filterUnusedUniteKeys(Map<String, DragViewItem> mapData) {
        //1、获取 默认组合键 集合
        List<String> uniteKeys = getUniteKeys();
        // Matches are gathered here and removed after the loop, because removing from uniteKeys
        // while walking it by index would shift later keys and skip some.
        List<String> remove = new ArrayList<>();
        for (int i = 0; i < uniteKeys.size(); i++) {
            // A key counts as used if the map holds it bare or with one of five suffixes. For key
            // 57, the map keys 57, 5720000, 5721000, 5722000, 5723000 and 5724000 each mark it
            // used. A null map marks nothing, so every default key is returned.
            String keySrc = uniteKeys.get(i);

            // 键值本身或带后缀的键值已被使用
            if (mapData != null && (mapData.containsKey("" + keySrc)
                    || mapData.containsKey(keySrc + "20000")
                    || mapData.containsKey(keySrc + "21000")
                    || mapData.containsKey(keySrc + "22000")
                    || mapData.containsKey(keySrc + "23000")
                    || mapData.containsKey(keySrc + "24000"))) {
                Logger.debug(TAG, "getUniteKeys > already paly a rule and remove: " + keySrc);
                remove.add(keySrc);
            }
        }
        //2、过滤已被使用的组合键映射
        uniteKeys.removeAll(remove);
        // The list comes fresh from getUniteKeys, in DEFAULT_KEYS order, minus each used key.
        // removeAll drops every duplicate of a used key together.
        return uniteKeys;
    }


    /**
     * 默认 组合键
     */
    public static List<String> getUniteKeys() {
        // Builds a new list on each call in DEFAULT_KEYS order, converting each int with
        // String.valueOf.
        List<String> arrays = new ArrayList<>();
        for (int item : DragViewUnite.DEFAULT_KEYS) {
            arrays.add(String.valueOf(item));
        }
        return arrays;
    }

    /**
     * 是否是 组合键
     */
    public static boolean isUniteKey(int type) {
        List<String> list = getUniteKeys();
        // Matching is on the decimal string, so type 5 matches only the entry "5"; the list is
        // rebuilt on every call.
        return list.indexOf(String.valueOf(type)) > -1;
    }

    /**
     * 根据 类型, 已使用组合键集合, 获取 分区值
     */
    public static List<DragValueItem> getUniteSections(int typeValue, Map<String, DragViewItem> organizeDatas) {

        // Starts from the basic sections and removes at most one item: the first non-header whose
        // value is 4.
        List<DragValueItem> itemList = getBasicSections();
        List<String> uniteKeys = filterUnusedUniteKeys(organizeDatas);
        Logger.debug("unite", "uniteKeys.size(): " + uniteKeys.size());
        // With no unused combination key left, the value-4 section is removed whatever the type.
        if (uniteKeys.size() == 0) {
            // 移除第一个值为 4 的非标题分区
            for (DragValueItem value : itemList) {
                Logger.log("section" + value);
                if (!value.isHeader && value.value.intValue() == 4) {
                    // The break right after remove is required, since continuing the for-each over
                    // the changed list would throw ConcurrentModificationException.
                    itemList.remove(value);
                    break;
                }
            }
            return itemList;
        }

        // When free combination keys remain, the value-4 section is still removed for a type that
        // is itself a combination key or is 14. Any other type gets the basic list unchanged.
        if (isUniteKey(typeValue) || typeValue == 14) {
            for (DragValueItem value : itemList) {
                if (!value.isHeader && value.value.intValue() == 4) {
                    itemList.remove(value);
                    break;
                }
            }
            return itemList;
        }
        return itemList;
    }

    /**
     * 功能 分区值
     */
    public static List<DragValueItem> getNormalSections() {
        // One section, value 700, which getDocDescription and getTipText treat like type 1.
        List<DragValueItem> itemList = new ArrayList<>();
        itemList.add(new DragValueItem(700));
        return itemList;
    }

    /**
     * 基础 分组值
     */
    public static List<DragValueItem> getBasicSections() {
        // Order here is display order: 1, then 12, then 8.
        List<DragValueItem> itemList = new ArrayList<>();
        //分区1: 基础
        itemList.add(new DragValueItem(1));
        //分区2: 本地 鼠标 鼠标功能键
        itemList.add(new DragValueItem(12));
        itemList.add(new DragValueItem(8));
        return itemList;
    }

    /**
     * 空心 分区值
     */
    public static List<DragValueItem> getBlankSections() {
        List<DragValueItem> itemList = new ArrayList<>();
        // Value 100, whose description is an empty string and whose tip matches type 1.
        itemList.add(new DragValueItem(100));
        return itemList;
    }

    /**
     * 触屏设置 分区值
     */
    public static List<DragValueItem> getTouchSettingSections() {
        List<DragValueItem> itemList = new ArrayList<>();
        // Two touch settings, 400 then 401, in display order.
        itemList.add(new DragValueItem(400));
        itemList.add(new DragValueItem(401));
        return itemList;
    }

    /**
     * 方向分区值
     */
    public static List<DragValueItem> getDirectionSections() {
        List<DragValueItem> itemList = new ArrayList<>();
        // A single direction section, 500, which has its own description and tip below.
        itemList.add(new DragValueItem(500));
        return itemList;
    }

    /**
     * 视角分区值
     */
    public static List<DragValueItem> getMotionSections() {
        List<DragValueItem> itemList = new ArrayList<>();
        // View-angle sections 200 and 301, in that order.
        itemList.add(new DragValueItem(200));
        itemList.add(new DragValueItem(301));
        return itemList;
    }

    /**
     * 获取 编辑按键说明内容
     */
    public static String getDocDescription(Context context, int type) {
        String description;
        // Types 1 and 700 share one description, as do 3 and 8. Type 100 returns an empty string
        // without a resource lookup. Any type not listed, such as 7 or 800, gets the default
        // description.
        switch (type) {
            case -1:
                description = context.getString(R.string.dragv_config_doc_desc_standby_key);
                break;
            case 1:
            case 700:
                description = context.getString(R.string.DOC_OF_KEY_NORMAL);
                break;
            case 2:
                description = context.getString(R.string.DOC_OF_KEY_MOVE);
                break;
            case 3:
                description = context.getString(R.string.DOC_OF_KEY_DIVIDE);
                break;
            case 4:
                description = context.getString(R.string.DOC_OF_KEY_UNITE);
                break;
            case 8:
                description = context.getString(R.string.DOC_OF_KEY_DIVIDE);
                break;
            case 10: // 切换类型
                description = context.getString(R.string.DOC_OF_KEY_TYPE);
                break;
            case 12: // 鼠标
                description = context.getString(R.string.DOC_OF_LOCAL_MOUSE);
                break;
            case 13:          // 重置映射
                description = context.getString(R.string.DOC_OF_RESET_MAPS);
                break;
            case 14:   // 鼠标映射开关
                description = context.getString(R.string.DOC_OF_MOUSE_TOGGLE);
                break;
            case 17:
                description = context.getString(R.string.DOC_OF_SWITCH);
                break;
            case 100:
                description = "";
                break;
            case 101:       // 鼠标映射平移开关
                description = context.getString(R.string.DOC_OF_MOUSE_STRAFE);
                break;
            case 200:              // 视角映射-普通模式
                description = context.getString(R.string.DOC_OF_MOTION_NORMAL);
                break;
            case 300:                                // 鼠标键盘映射
                description = context.getString(R.string.DOC_OF_MOTION_KEYBOARD);
                break;
            case 301:                                      // FPS
                description = context.getString(R.string.DOC_OF_MOTION_FPS);
                break;
            case 302:
                description = context.getString(R.string.DOC_OF_MOTION_EYE);
                break;
            case 400:// 触屏设置- 触摸视角设置
                description = context.getString(R.string.DOC_OF_TOUCH_SETTING_MOTION);
                break;
            case 401:// 触屏设置- 触摸鼠标设置
                description = context.getString(R.string.DOC_OF_TOUCH_SETTING_MOUSE);
                break;
            case 500:// 方向
                description = context.getString(R.string.drag_view_config_direction_basic_setting);
                break;
            case 501:// 慢速模式
                description = context.getString(R.string.drag_view_config_direction_cross_keys_slowly_moving_mode);
                break;
            default:
                description = context.getString(R.string.drag_view_config_default_description);
                break;
        }
        return description;
    }

    /**
     * 获取按键底部Tips
     */
    public static String getTipText(Context context, int action) {
        // Types 1, 700, 100 and 200 share the normal-key tip, and 800 has a tip here but only the
        // default description. Unlisted types fall through to the empty string below.
        switch (action) {
            // 未录制: 标准按键
            case -1:
                return context.getString(R.string.dragv_config_type_tip_standby_key);
            case 1:
            case 700:
                return context.getString(R.string.TIP_OF_KEY_NORMAL);
            case 2:
                return context.getString(R.string.TIP_OF_KEY_MOVE);
            case 3:
                return context.getString(R.string.TIP_OF_KEY_DIVIDE);
            case 4:
                return context.getString(R.string.TIP_OF_KEY_UNITE);
            case 7:
                return context.getString(R.string.TIP_OF_KEY_FUNC);
            case 8:
                return context.getString(R.string.TIP_OF_KEY_DOUCBLE_CLICK);
            case 10:
                return context.getString(R.string.TIP_OF_KEY_TYPE);
            case 12: // 鼠标功能键
                return context.getString(R.string.TIP_OF_KEY_LOCAL_MOUSE);
            case 13:          // 重置映射
                return context.getString(R.string.TIP_KEY_RESET_MAPS);
            case 14:   // 鼠标映射开关
                return context.getString(R.string.TIP_KEY_MOUSE_TOGGLE);
            case 17:
                return context.getString(R.string.TIP_KEY_SWITCH);
            case 100:     // 鼠标映射
                return context.getString(R.string.TIP_OF_KEY_NORMAL);
            case 101:      // 鼠标平移
                return context.getString(R.string.TIP_OF_MOUSE_NORMAL);
            case 200: // 视角映射
                return context.getString(R.string.TIP_OF_KEY_NORMAL);
            case 300:
                return context.getString(R.string.TIP_OF_MOTION_KEYBOARD);
            case 301:
                return context.getString(R.string.TIP_OF_MOTION_FPS);
            case 302:
                return context.getString(R.string.TIP_OF_MOTION_EYE);
            case 400:// 触屏设置-触摸视角
                return context.getString(R.string.TIPS_OF_TOUCH_MOTION);
            case 401:// 触屏设置-触摸鼠标
                return context.getString(R.string.TIPS_OF_TOUCH_MOUSE);
            case 500:// 方向
                return context.getString(R.string.drag_view_config_direction_basic_setting_tag);
            case 501:// 慢速模式
                return context.getString(R.string.drag_view_config_direction_cross_keys_slowly_moving_mode_tag);
            case 800:
                return context.getString(R.string.drag_view_config_one_key_two_clicking_mode_tag);
        }
        return "";
    }
}
