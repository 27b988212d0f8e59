package com.melvivan.utman.drag.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.drag.rules.FloatBall;

// 辅助功能自动侦测前端游戏的Service
public class FgPkgAssitDetectService extends AccessibilityService {
    private static FgPkgAssitDetectService instance;
    private final static String TAG = FgPkgAssitDetectService.class.getSimpleName();
    private static String focusedPackage; // 当前前端

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Logger.verbose(TAG, "onAccessEvent > event:%d; content change:%d; pkg:%s.", event.getEventType(),
                event.getContentChangeTypes(), event.getPackageName());
        switch (event.getEventType()) {
            // 切换到前台或AppActivity之间的切换
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                if (FloatBall.isLollipopOrLater()) {
                    return;
                }

                CharSequence packageName = event.getPackageName();
                if (packageName != null) {
                    focusedPackage = packageName.toString();
                }

                // 这里发送广播：告知当前的焦点窗口包名是什么
                Intent intent = new Intent("on_game_focus_change");
                intent.putExtra("extra_focused_pkg", focusedPackage);
                sendBroadcast(intent);

                Logger.verbose(TAG, "onAccessibilityEvent, broadcast sent, %s on fore.", focusedPackage);
                break;

            default:
                break;
        }
    }

    @Override
    public void onInterrupt() {

    }
}
