/*
 * Shows the drag key-map container when a chosen game comes to the front, and hides it otherwise.
 * runAction is the entry point when a game item is launched: it stores the game package and tells
 * FloatBall the map name. It then either posts attachFloat at once, if this app is in the
 * foreground, or starts ProcessPollingService to watch for the package. The constructor registers
 * two receivers. One turns focus or recent-index broadcasts into showContainer or
 * unregisterDeviceListener calls on DragViewManager. The other hands FloatBall this instance's
 * handler, and that handler forwards message 6011 to FloatBall's ball visibility.
 * unregisterReceivers must be called once to undo the constructor's registrations.
 */
package com.melvivan.utman.drag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.text.TextUtils;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.rules.FloatBall;
import com.melvivan.utman.drag.service.ProcessPollingService;
import com.melvivan.utman.helper.MainGameItemHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class DragInterceptor implements MainGameItemHelper.ItemAction {

    /**
     * Field initializers run before the constructor body, so the handler exists before either
     * receiver can fire. It is bound to the Looper of the constructing thread, and messages plus
     * the attachFloat post run on that thread.
     */
    Handler handler = new InterceptorHandler(this);

    /**
     * Static with a weak owner reference, so queued messages do not keep the interceptor and its
     * Context reachable.
     */
    private static class InterceptorHandler extends Handler {
        private WeakReference<DragInterceptor> ownerRef;

        public InterceptorHandler(DragInterceptor owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If the interceptor has been collected, the message is dropped instead of touching a
            // null owner.
            if (ownerRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case 5231:
                    break;
                case 6011:

                    // arg1 and arg2 are passed to setBallVisibility unchanged; this handler is
                    // given to FloatBall.attach and DragViewManager.showContainer.
                    FloatBall.getInstance(ownerRef.get().context).setBallVisibility(msg.arg1, msg.arg2);
                    break;
                default:
                    Logger.warn(TAG, "mHandler, unkown msg.what:%d.", msg.what);
            }
        }
    }

    private Context context;
    private String pkgName;

    public DragInterceptor(Context context) {
        this.context = context;

        registerGameReceiver();
        registerInitReceiver();
    }

    /**
     * Both receivers are registered unconditionally in the constructor. A second call would make
     * Context.unregisterReceiver throw IllegalArgumentException for a receiver that is no longer
     * registered.
     */
    public void unregisterReceivers() {
        context.unregisterReceiver(gameFocusReceiver);
        context.unregisterReceiver(initFloatsReceiver);
    }

    private void registerGameReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only one trigger is listened for, depending on platform level. Before Lollipop it is a
        // focus change carrying a package name; from Lollipop on it is the game's index in the
        // recent list. The permission action is added in both cases.
        if (!FloatBall.isLollipopOrLater()) {
            filter.addAction("on_game_focus_change");
        } else {
            filter.addAction("action_update_game_pkg_index");
        }
        filter.addAction("action_pkg_top_detect_perm_granted");

        // The filter has no data scheme, so only broadcasts without a data URI match. Intents from
        // sendAction always carry data and therefore reach only initFloatsReceiver.
        context.registerReceiver(gameFocusReceiver, filter);
    }

    private static final String TAG = "DragInterceptor";

    private BroadcastReceiver gameFocusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            String focusedPkg;
            switch (action) {
                case "on_game_focus_change": {
                    focusedPkg = intent.getStringExtra("extra_focused_pkg");
                    Logger.debug(TAG, "onReceive, game:%s; fg:%s.", pkgName, focusedPkg);

                    // pkgName comes from runAction, so before any game is run it is null and every
                    // focus change takes the hide branch. isEmpty also guards a missing extra.
                    if (!TextUtils.isEmpty(focusedPkg) && focusedPkg.equals(pkgName)) {
                        // Lazy init: the first show initializes DragViewManager, and later shows
                        // reuse it.
                        if (!DragViewManager.getInstance().isInited()) {
                            DragViewManager.getInstance().init(context);
                        }
                        DragViewManager.getInstance().showContainer(context, handler);
                    } else {
                        DragViewManager.getInstance().unregisterDeviceListener(context);
                    }
                }
                break;
                case "action_update_game_pkg_index": {
                    // A missing extra defaults to -1. Only index 0 shows the container; for
                    // example 1 or -1 unregisters the device listener.
                    int pkgIndex = intent.getIntExtra("extra_game_index_in_recent", -1);
                    Logger.debug(TAG, "onReceive, game index:%d. floating ball is visible:%s.",
                            pkgIndex, FloatBall.getInstance(context).isBallShowing());

                    if (pkgIndex == 0) {
                        if (!DragViewManager.getInstance().isInited()) {
                            DragViewManager.getInstance().init(context);
                        }
                        DragViewManager.getInstance().showContainer(context, handler);
                    } else {
                        DragViewManager.getInstance().unregisterDeviceListener(context);
                    }
                }
                break;
                case "action_pkg_top_detect_perm_granted": {
                    Logger.info(TAG, "onReceive, ACTION_PKG_TOP_DETECT_PERM_GRANTED : %s.", pollingFlag.get());
                    if (pollingFlag.compareAndSet(true, false)) {
                        Message.obtain();
                    }
                    // A request_error of 17 stops the polling service; a missing extra gives -1
                    // and leaves the service running.
                    int error = intent.getIntExtra("request_error", -1);
                    if (error == 17) {
                        context.stopService(new Intent(context, ProcessPollingService.class));
                    }
                }
                break;
                default:
                    Logger.warn(TAG, "mPollingReceiver, unkown action:%s, and is dismissed.", action);
            }
        }
    };

    /**
     * A fixed data URI is attached because the init filter requires both its scheme and its
     * literal scheme-specific part; an intent without it would not match.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setData(Uri.parse("hbcp://float.app.example"));
        context.sendBroadcast(intent);
    }

    private BroadcastReceiver initFloatsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "init_floats":
                    // The outer context is used because the callback parameter shadows the field
                    // name. Attaching passes this interceptor's handler to FloatBall.
                    FloatBall.getInstance(DragInterceptor.this.context).attach(handler);
                    initDone = false;
                    break;
                default:
                    break;
            }
        }
    };

    private void registerInitReceiver() {
        IntentFilter filter = new IntentFilter("init_floats");
        filter.addDataScheme("hbcp");
        // PATTERN_LITERAL needs an exact match of the scheme-specific part, so any other path or
        // host under the same scheme is ignored.
        filter.addDataSchemeSpecificPart("//float.app.example", PatternMatcher.PATTERN_LITERAL);
        context.registerReceiver(initFloatsReceiver, filter);
    }

    private AtomicBoolean pollingFlag = new AtomicBoolean(false);

    private void startPolling(String pollingPkgName) {
        Intent intent = new Intent(context, ProcessPollingService.class);
        // The service receives the package to watch through this extra.
        intent.putExtra("extra_check_package", pollingPkgName);
        context.startService(intent);
    }

    private void stopPolling() {
        Intent intent = new Intent(context, ProcessPollingService.class);
        context.stopService(intent);
    }

    private boolean initDone = false;

    @Override
    public void runAction(MainGameItemHelper.ItemAction.ItemActionCallback callback) {
        // This stored package is what the focus receiver compares against, so focus broadcasts
        // only show the container for the most recently run game.
        pkgName = callback.getAppInfo().getPkgName();
        FloatBall.getInstance(context).setCurrentMapName(pkgName);

        // In the foreground the polling service is stopped and its static flag set, and
        // attachFloat is posted so it runs on the handler's thread after the current message. In
        // the background, polling starts for this package instead.
        if (HjApp.getInstance().isForeground()) {
            stopPolling();
            ProcessPollingService.stopped = true;
            handler.post(() -> attachFloat());

        } else {
            startPolling(pkgName);
            ProcessPollingService.stopped = false;
        }
        Logger.info("DragInterceptor", "interceptor game");
        // The launch continues in both branches; the interceptor never blocks the item action.
        callback.proceed(callback.getAppInfo());
    }

    /**
     * Same init-then-show sequence as the receiver branches, so the first caller of either path
     * initializes DragViewManager.
     */
    private void attachFloat() {
        if (!DragViewManager.getInstance().isInited()) {
            DragViewManager.getInstance().init(context);
        }
        DragViewManager.getInstance().showContainer(context, handler);
    }
}
