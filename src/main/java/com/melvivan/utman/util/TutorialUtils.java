/*
 * Decides which tutorial step a user must still complete, and supplies the pieces those steps use.
 * getTutorialFragment asks PermissionChecker about the steps in a fixed order and returns the
 * fragment for the first one not done. PermissionChecker combines system checks (overlay
 * permission, the ADB setting, a system property) with flags read and written through
 * KeyMapWindowHelper, so a step can also be marked done by hand. VendorGuideText picks
 * brand-specific guide strings and drawables. FloatTipsWindow is a single draggable overlay that
 * shows a hint over other apps, and SettingsIntents opens the system or vendor pages the user must
 * visit; FloatTipsWindow.initView has to run before any show call.
 */
package com.melvivan.utman.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DeviceBrandUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewManager;
import com.melvivan.utman.drag.manager.FloatWindowManager;
import com.melvivan.utman.mvp.model.PermissionPresenter;
import com.melvivan.utman.ui.activity.TutorialActivity;
import com.melvivan.utman.ui.fragment.TutorialFloatFragment;
import com.melvivan.utman.ui.fragment.TutorialReadAppInfoFragment;
import com.melvivan.utman.ui.fragment.TutorialShenyinFragment;
import com.melvivan.utman.ui.fragment.TutorialUsbDebugFragment;

/**
 * <pre>
 *   desc   : 引导的工具类
 * </pre>
 */
public class TutorialUtils {
    /**
     * Same as passing allPermissions = true.
     */
    public static me.yokeyword.fragmentation.ISupportFragment getTutorialFragment(Context context) {
        return getTutorialFragment(context, true);
    }

    /**
     * Returns the fragment for the first step not done, or null when all are. The overlay check
     * runs first, so the read-app-info step shows only once overlay permission is granted; with
     * allPermissions the USB debugging and background-limit steps follow.
     */
    public static me.yokeyword.fragmentation.ISupportFragment getTutorialFragment(Context context, boolean allPermissions) {
        me.yokeyword.fragmentation.ISupportFragment fragment = null;
        // Each branch is reached only when every earlier check passed, so a call creates exactly
        // one fragment or none.
        if (!PermissionChecker.isFloatPermissionGranted(context)) {
            fragment = TutorialFloatFragment.newInstance();
            Logger.e("Tutorial", "isFloatPermissionGranted false");
        } else if (!PermissionChecker.isReadAppInfoGranted(context)) {
            fragment = TutorialReadAppInfoFragment.newInstance();
            Logger.e("Tutorial", "isReadAppInfoAllPermissionGranted false");
        } else if (allPermissions && !PermissionChecker.isUsbDebugSecurityBlocking(context)) {
            // The step's checks return true when it is done (see the fragments).
            fragment = new TutorialUsbDebugFragment();
        } else if (allPermissions && !PermissionChecker.isShenyinTutorialNeeded()) {
            // Trace: on a vivo or MIUI device with no stored "TutorialShenyinFragment" flag, the
            // check returns false and this step is shown; on any other brand it returns true and
            // the method returns null.
            fragment = new TutorialShenyinFragment();
        }
        return fragment;
    }

    /**
     * Reports, for each tutorial step, whether it counts as done; getTutorialFragment treats a
     * true result as done. The manual flags are read and written through KeyMapWindowHelper's get
     * and put.
     */
    public static class PermissionChecker {
        /**
         * Key shared by isUsbSecurityIgnored and setUsbSecurityIgnored.
         */
        private static String ignoreUsbSecurityKey = "key_ignore_usb_security";

        /**
         * 判断权限是否可用
         */
        public static boolean isAllPermissionsGranted(Context context) {
            // Covers only the overlay and read-app-info steps; the USB and background-limit steps
            // play no part in this result.
            return isFloatPermissionGranted(context)
                    && isReadAppInfoGranted(context);
        }

        public static boolean isUsbDebugSecurityBlocking(Context context) {
            // With ADB off this returns false, so getTutorialFragment shows the USB step. With ADB
            // on, a non-MIUI device returns true at once, while MIUI returns true only if the
            // ignore flag is set or persist.security.adbinput is empty or "1".
            if (!isAdbEnabled(context)) {
                return false;
            }

            boolean isXiaomiRom = DeviceBrandUtils.isMiui();
            return !isXiaomiRom || isUsbSecurityIgnored();
        }

        public static boolean isAdbEnabled(Context context) {
            // Reads adb_enabled with a default of 0, so a missing value counts as off and any
            // positive value as on.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
        }

        public static boolean isUsbSecurityIgnored() {
            // A stored true flag returns before the system property is read; the stored value is
            // cast to Boolean, so this key must only ever hold a Boolean.
            if ((Boolean) KeyMapWindowHelper.getInstance().get(ignoreUsbSecurityKey, false)) {
                return true;
            }
            String adbSecurity = DeviceBrandUtils.getSystemProperty("persist.security.adbinput");
            // The value is trimmed first, so " 1 " counts as ignored; "0" or any other non-empty
            // value does not.
            return TextUtils.isEmpty(adbSecurity) || adbSecurity.trim().equals("1");
        }

        public static void setUsbSecurityIgnored() {
            // After this call, isUsbDebugSecurityBlocking returns true on MIUI whenever ADB is on.
            KeyMapWindowHelper.getInstance().put(ignoreUsbSecurityKey, true);
        }

        public static boolean isFloatPermissionGranted(Context context) {
            // The stored "permission_float" flag counts as granted even when the system overlay
            // check fails, so once it is set the overlay step is skipped.
            return FloatWindowManager.getInstance().checkOverlayPermission(context) ||
                    (Boolean) KeyMapWindowHelper.getInstance().get("permission_float", false);
        }

        public static boolean isReadAppInfoGranted(Context context) {
            return PermissionPresenter.isPermissionGranted(context);
        }

        public static boolean isShenyinTutorialNeeded() {
            //只有vivo或者xiaomi才需要
            if (!DeviceBrandUtils.isVivo() && !DeviceBrandUtils.isMiui()) {
                // Other brands report true, which getTutorialFragment treats as done, so they
                // never see this step.
                return true;
            }
            // On vivo and MIUI the step counts as done only once the flag under this key is true;
            // the default false keeps it pending.
            return (Boolean) KeyMapWindowHelper.getInstance().get("TutorialShenyinFragment", false);
        }
    }

    /**
     * Each getter is a ternary chain in which the first matching brand wins and a generic resource
     * is the fallback. The brand order differs between getters, which matters only if more than
     * one brand check is true on the same device.
     */
    public static class VendorGuideText {
        /********************************** 开发者选项 **************************************************/

        public static String getDevOptionPrompt(Context context) {
            return (DeviceBrandUtils.isMiui()) ? context.getString(R.string.permissioin_dev_option_prompt_miui) :
                    (DeviceBrandUtils.isVivo()) ? context.getString(R.string.permissioin_dev_option_prompt_vivo) :
                            (DeviceBrandUtils.isOppo()) ? context.getString(R.string.permissioin_dev_option_prompt_oppo) :
                                    (DeviceBrandUtils.isHuawei()) ? context.getString(R.string.permissioin_dev_option_prompt_huawei) :
                                            (DeviceBrandUtils.isSamsung()) ? context.getString(R.string.permissioin_dev_option_prompt_samsung) :
                                                    context.getString(R.string.permissioin_dev_option_prompt_other_phone);
        }

        public static String getDevOptionClickPrompt(Context context) {
            return (DeviceBrandUtils.isMiui()) ? context.getString(R.string.permissioin_dev_option_click_prompt_miui) :
                    (DeviceBrandUtils.isHuawei()) ? context.getString(R.string.permissioin_dev_option_click_prompt_huawei) :
                            (DeviceBrandUtils.isVivo()) ? context.getString(R.string.permissioin_dev_option_click_prompt_vivo) :
                                    (DeviceBrandUtils.isOppo()) ? context.getString(R.string.permissioin_dev_option_click_prompt_oppo) :
                                            (DeviceBrandUtils.isSamsung()) ? context.getString(R.string.permissioin_dev_option_click_prompt_samsung) :
                                                    context.getString(R.string.permissioin_dev_option_click_prompt_other_phone);
        }

        /********************************** USB调试 **************************************************/

        public static String getUsbDebugUsageReason(Context context) {
            // Samsung has no branch here, unlike getDevOptionPrompt, so it gets the other_phone
            // text.
            return (DeviceBrandUtils.isMiui()) ? context.getString(R.string.permission_usb_debug_usage_and_reason_miui) :
                    (DeviceBrandUtils.isHuawei()) ? context.getString(R.string.permission_usb_debug_usage_and_reason_huawei) :
                            (DeviceBrandUtils.isVivo()) ? context.getString(R.string.permission_usb_debug_usage_and_reason_vivo) :
                                    (DeviceBrandUtils.isOppo()) ? context.getString(R.string.permission_usb_debug_usage_and_reason_oppo) :
                                            context.getString(R.string.permission_usb_debug_usage_and_reason_other_phone);
        }

        public static String getUsbDebugOpenGuide(Context context) {
            // Samsung also falls through to the other_phone guide here.
            return (DeviceBrandUtils.isMiui()) ? context.getString(R.string.permission_usb_debug_open_guide_miui) :
                    (DeviceBrandUtils.isVivo()) ? context.getString(R.string.permission_usb_debug_open_guide_vivo) :
                            (DeviceBrandUtils.isOppo()) ? context.getString(R.string.permission_usb_debug_open_guide_oppo) :
                                    (DeviceBrandUtils.isHuawei()) ? context.getString(R.string.permission_usb_debug_open_guide_huawei) :
                                            context.getString(R.string.permission_usb_debug_open_guide_other_phone);
        }

        public static int getUsbGuideImage(Context context) {
            return (DeviceBrandUtils.isMiui()) ? R.drawable.guide_xiaomi_usb :
                    (DeviceBrandUtils.isHuawei()) ? R.drawable.guide_huawei_usb :
                            (DeviceBrandUtils.isVivo()) ? R.drawable.guide_vivo_usb :
                                    (DeviceBrandUtils.isOppo()) ? R.drawable.guide_oppo_usb :
                                            (DeviceBrandUtils.isSamsung()) ? R.drawable.guide_samsung_usb : R.drawable.guide_else_usb;
        }

        /********************************** 开发者选项 **************************************************/

        public static int getDeveloperGuideImage(Context context) {
            return (DeviceBrandUtils.isMiui()) ? R.drawable.guide_xiaomi_developer :
                    (DeviceBrandUtils.isHuawei()) ? R.drawable.guide_huawei_developer :
                            (DeviceBrandUtils.isVivo()) ? R.drawable.guide_vivo_developer :
                                    (DeviceBrandUtils.isOppo()) ? R.drawable.guide_oppo_developer :
                                            (DeviceBrandUtils.isSamsung()) ? R.drawable.guide_samsung_developer : R.drawable.guide_else_developer;
        }

        /********************************** 应用使用统计 **************************************************/

        public static String getUsageStatsGuide(Context context) {

            // The API level check comes first, so below Lollipop the brand is ignored; every
            // branch formats its string with the app name as the argument.
            return (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) ? context.getString(R.string.permisson_usage_stats_open_guide_below_lollipop, context.getString(R.string.app_name)) :
                    (DeviceBrandUtils.isMiui()) ? context.getString(R.string.permisson_usage_stats_open_guide_miui, context.getString(R.string.app_name)) :
                            (DeviceBrandUtils.isHuawei()) ? context.getString(R.string.permisson_usage_stats_open_guide_huawei, context.getString(R.string.app_name)) :
                                    (DeviceBrandUtils.isVivo()) ? context.getString(R.string.permisson_usage_stats_open_guide_vivo, context.getString(R.string.app_name)) :
                                            (DeviceBrandUtils.isOppo()) ? context.getString(R.string.permisson_usage_stats_open_guide_oppo, context.getString(R.string.app_name)) :
                                                    context.getString(R.string.permisson_usage_stats_open_guide_other_phone, context.getString(R.string.app_name))
                    ;
        }

        /********************************** 后台限制 **************************************************/

        public static int getBackgroundLimitImage(Context context) {
            // Only MIUI and vivo have their own images; every other device, whatever its brand,
            // gets the oppo image, while getBackgroundLimitCloseGuide falls back to the
            // other_phone text.
            return (DeviceBrandUtils.isMiui()) ? R.drawable.guide_xiaomi_bglimit :
                    (DeviceBrandUtils.isVivo()) ? R.drawable.guide_vivo_bglimit : R.drawable.guide_oppo_bglimit;
        }

        public static String getBackgroundLimitCloseGuide(Context context) {
            return (DeviceBrandUtils.isMiui()) ? context.getString(R.string.permission_background_limit_close_guide_miui) :
                    (DeviceBrandUtils.isVivo()) ? context.getString(R.string.permission_background_limit_close_guide_vivo) : context.getString(R.string.permission_background_limit_close_guide_other_phone);
        }
    }

    /**
     * 悬浮窗
     */
    public static class FloatTipsWindow implements View.OnTouchListener {
        /**
         * Process-wide singleton, created lazily by getInstance under the class lock.
         */
        private static FloatTipsWindow instance;
        /**
         * Built once by getLayoutParams and reused; onTouch changes its y, so the drag offset
         * carries over to later show calls.
         */
        private WindowManager.LayoutParams layoutParams;
        private View tipsView;

        private SuperTextView actionButton;
        private TextView descView;
        private TextView jumpFailView;
        private View.OnClickListener primaryClickListener;
        private View.OnClickListener secondaryClickListener;
        /**
         * Last raw touch position; during a move only y is read and updated.
         */
        private Point touchPoint = new Point();

        private FloatTipsWindow() {
        }

        public static FloatTipsWindow getInstance() {
            synchronized (FloatTipsWindow.class) {
                if (instance == null) {
                    instance = new FloatTipsWindow();
                }
            }
            return instance;
        }

        /**
         * Must run before any show call: it inflates the view and binds the widgets that show and
         * showFloatView write to.
         */
        public void initView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tipsView = inflater.inflate(R.layout.float_tips_view, null);
            actionButton = tipsView.findViewById(R.id.stv_float_btn);
            descView = tipsView.findViewById(R.id.tv_float_desc);
            jumpFailView = tipsView.findViewById(R.id.tv_float_jump_fail);
            jumpFailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            // Clicks go through fixed method references, so the listeners passed to show can
            // change without rebinding.
            actionButton.setOnClickListener(this::onPrimaryClicked);
            jumpFailView.setOnClickListener(this::onSecondaryClicked);

            tipsView.setOnTouchListener(this);

            // DragViewManager supplies the WindowManager used by addView, updateViewLayout and
            // removeViewImmediate, so it is initialised here if it has none yet.
            if (DragViewManager.getInstance().getWindowManager() == null) {
                DragViewManager.getInstance().init(context);
            }
        }

        private void onPrimaryClicked(View view) {
            if (primaryClickListener != null) {
                primaryClickListener.onClick(view);
            }
        }

        private void onSecondaryClicked(View view) {
            if (secondaryClickListener != null) {
                secondaryClickListener.onClick(view);
            }
        }

        public boolean isShowing() {
            // True as soon as initView has inflated the view, not only while the view is attached;
            // dismiss does not clear tipsView.
            return tipsView != null;
        }

        public void show(String desc, View.OnClickListener primaryClick) {
            show(desc, primaryClick, null, null);
        }

        public void show(String desc, View.OnClickListener primaryClick, String secondaryText, View.OnClickListener secondaryClick) {
            // This null guard covers only the link; showFloatView uses descView directly, so
            // initView is still required first.
            if (jumpFailView != null) {
                // An empty or null secondaryText hides the link, but secondaryClick is still
                // stored.
                if (TextUtils.isEmpty(secondaryText)) {
                    jumpFailView.setVisibility(View.GONE);
                } else {
                    jumpFailView.setText(secondaryText);
                    jumpFailView.setVisibility(View.VISIBLE);
                }
            }

            this.secondaryClickListener = secondaryClick;

            showFloatView(desc, 0, primaryClick);
        }

        public void showFloatView(String desc, int delay, View.OnClickListener primaryClick) {
            // The listener is replaced on every call, so a later show changes what the button does
            // even if the view stays attached.
            primaryClickListener = primaryClick;

            descView.setText(desc);
            try {
                // Any failure from addView, such as missing overlay permission or the view already
                // being attached, is logged and swallowed, and the caller is not told.
                DragViewManager.getInstance().getWindowManager().addView(tipsView, getLayoutParams());
            } catch (Exception e) {
                Logger.logException("FloatWindow", "showFloatView", e);
            }
        }

        public void dismiss() {
            if (tipsView != null) {
                try {
                    // Removal is synchronous; the view stays inflated, so a later show can add it
                    // again.
                    DragViewManager.getInstance().getWindowManager().removeViewImmediate(tipsView);
                } catch (IllegalArgumentException ioe) {
                    // view is not attached to the window
                }
            }
        }

        private WindowManager.LayoutParams getLayoutParams() {
            // The params are built only once: later brand or API checks are never redone, and the
            // y offset from dragging is kept.
            if (layoutParams != null) {
                return layoutParams;
            }
            layoutParams = new WindowManager.LayoutParams();
            // Window type by case: a non-MIUI device on API 19 to 25 uses TYPE_TOAST, any device
            // on API 26 or newer uses TYPE_APPLICATION_OVERLAY, and the rest (MIUI on 19 to 25,
            // anything below 19) use TYPE_PHONE. For example, MIUI on API 23 gets TYPE_PHONE,
            // while another brand on API 23 gets TYPE_TOAST.
            if (!DeviceBrandUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Anchored at the top-left corner at 0,0 with full width, so dragging only ever
            // changes the vertical position.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input stays with the app below; not touch-modal, so touches
            // outside the tip reach the windows behind it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            return layoutParams;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The drag is vertical only and is measured as the change in raw Y since the previous
            // event. For example, a press at y 300 and a move to 340 adds 40 to params.y and
            // stores 340 as the new reference point.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchPoint.set((int) event.getRawX(), (int) event.getRawY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    int distance = (int) event.getRawY() - touchPoint.y;
                    getLayoutParams().y += distance;
                    // The window update is skipped if the view or the window manager is not ready,
                    // but the offset is still added to the params.
                    if (tipsView != null && DragViewManager.getInstance().isInited()) {
                        DragViewManager.getInstance().getWindowManager().updateViewLayout(tipsView, getLayoutParams());
                    }
                    touchPoint.y = (int) event.getRawY();
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed.
            return false;
        }
    }

    /**
     * 跳转系统Intent
     */
    public static class SettingsIntents {
        /**
         * Resolves first with MATCH_DEFAULT_ONLY, so an intent that no activity handles returns
         * false instead of being started. NEW_TASK lets a non-activity context start it, and any
         * exception from startActivity also yields false.
         */
        public static boolean startIntentIfResolvable(Context context, Intent intent) {
            int size = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
            if (size > 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                }
            }
            return false;
        }

        public static void openTutorialActivity(Context context) {
            // Unlike startIntentIfResolvable, this adds no NEW_TASK flag and no resolve check, so
            // the context must be able to start activities directly, as an Activity can.
            Intent intent = new Intent(context, TutorialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }

        public static void openMainActivity(Activity activity) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("source", 0x10);
            activity.startActivity(intent);
            // The caller is finished after its exit transition, so it leaves the back stack once
            // MainActivity has been started.
            ActivityCompat.finishAfterTransition(activity);
        }

        public static boolean openSettings(Context context) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            return startIntentIfResolvable(context, intent);
        }

        public static boolean openDeviceInfoSettings(Context context) {
            Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
            return startIntentIfResolvable(context, intent);
        }

        /**
         * Like the other settings openers, this returns false when no activity handles the action.
         */
        public static boolean openDeveloperSettings(Context context) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            return startIntentIfResolvable(context, intent);
        }

        /**
         * 打开电池设置
         */
        public static boolean openPowerSavingSettings(Context context) {
            //跳转到小米电池优化设置
            if (DeviceBrandUtils.isMiui()) {
                // MIUI uses an explicit vendor component with no resolve check; an exception from
                // startActivity, for example when the component is missing, becomes false.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                intent.putExtra("package_name", "com.example.melvivan.testxiaomi");
                intent.putExtra("package_label", "AndroidTest");
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            //跳转到vivo续航管理
            if (DeviceBrandUtils.isVivo()) {
                // The MIUI branch always returns first, so a device for which both brand checks
                // are true never reaches this vivo branch.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"));
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            // Other brands have no power-saving page here and always get false.
            return false;
        }

    }

}
