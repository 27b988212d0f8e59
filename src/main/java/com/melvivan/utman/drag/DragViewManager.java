/*
 * Singleton that owns a full-screen overlay window holding the DragViewContainer, plus the
 * floating ball that stands in for it. A show request arrives either as an activity launch with
 * game package and device type extras, or as MSG_SHOW_CONTAINER on the handler, which then adds
 * the container and removes the ball. Message 7 on the MessageBus reverses this by removing the
 * container and bringing the ball back. Device connect and disconnect events are posted to the
 * handler, which refreshes devType and the ball's connection state. init must run first, because
 * addContainerView needs the window manager and layout params it creates.
 */
package com.melvivan.utman.drag;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melvivan.base.utils.DeviceBrandUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.WindowTypeUtils;
import com.melvivan.utman.DeviceStateCallback;
import com.melvivan.utman.app.MpjReqActivity;
import com.melvivan.utman.drag.bus.MessageBus;
import com.melvivan.utman.drag.transfer.ConfigLoader;
import com.melvivan.utman.drag.rules.FloatBall;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;

import java.util.HashMap;
import java.util.Map;

public class DragViewManager {

    private static final String TAG = "d";

    /**
     * Kept after removal until its parent is cleared, then set to null, so getOrCreateContainer
     * reuses it only while it is alive.
     */
    private DragViewContainer container;

    private Context context;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Set only once a WindowManager was obtained; if that fails, a later init call retries.
     */
    private boolean inited = false;

    private int devType;
    /**
     * True while the container is added to the window manager. It guards against adding the
     * container twice or removing it when it is absent.
     */
    private boolean showing = false;

    private Map<String, View> viewMap;

    private DeviceConnectionReceiver deviceListener;

    private static DragViewManager instance;

    private boolean hasPending = false;

    private boolean attachPending = false;

    /**
     * True between suspendContainer and resumeContainer; while set, showContainerInActivity
     * ignores requests.
     */
    private boolean containerShown = false;

    private boolean enabled;

    private final int MSG_SHOW_CONTAINER = 595;

    private final int MSG_REMOVE_CONTAINER = 37105;

    private final int MSG_DISMISS_CONTAINER = 37109;

    /**
     * Polling interval for MSG_REMOVE_CONTAINER. For example, if the container still has a parent
     * at 0 ms, it is checked again at 100 ms, 200 ms and so on.
     */
    private final int RETRY_DELAY_MS = 100;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setDevType(int devType) {
        this.devType = devType;
        Logger.info(TAG, "set dev type %s", devType);
    }

    /**
     * Unlike setDevType, this also switches a container that is currently attached to the new
     * device type.
     */
    public void updateDevType(int devType) {
        Logger.info(TAG, "dev type %s", devType);
        this.devType = devType;
        if (container != null && container.isAttachedToWindow()) {
            container.switchDeviceType(devType);
        }
    }

    public static DragViewManager getInstance() {
        if (instance == null) {
            synchronized (DragViewManager.class) {
                if (instance == null) {
                    instance = new DragViewManager();
                }
            }
        }
        // Runs on every getInstance call, not only when the instance is created.
        MessageBus.getInstance().register(instance.messageCallback);
        return instance;
    }

    /**
     * Uses the looper of the thread that first builds the manager, which is where posted device
     * checks and container messages run.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_CONTAINER:
                    // The bus is cleared before showing, so the manager's own listener is
                    // registered again at the end of this case.
                    MessageBus.getInstance().clear();
                    // These keys match the extras that showContainerInActivity puts on its launch
                    // intent.
                    String pkgName = msg.getData().getString("game_packe_name");
                    int devType = msg.getData().getInt("connected_dev_type");
                    // addContainerView also returns true when the container was already showing,
                    // so the ball is removed in that case as well.
                    if (DragViewManager.this.addContainerView(pkgName, devType)) {
                        FloatBall.getInstance(DragViewManager.this.context).removeBall();
                    }
                    MessageBus.getInstance().register(messageCallback);
                    break;
                case MSG_REMOVE_CONTAINER:
                    // The removal may not have finished yet. The reference is dropped only after
                    // the container is detached, so a new one is never built while the old one is
                    // still attached.
                    if (container.getParent() != null) {
                        sendEmptyMessageDelayed(MSG_REMOVE_CONTAINER, RETRY_DELAY_MS);
                    } else {
                        container = null;
                    }
                    break;
                default:
                    Logger.warn(TAG, "unknown msg:%d", msg.what);
            }
        }
    };

    private DragViewManager() {
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Idempotent once it succeeds. It stores the application context so the singleton does not
     * hold an activity.
     */
    public void init(Context context) {
        if (inited)
            return;

        this.context = context.getApplicationContext();

        viewMap = new HashMap<>();

        // UI管理器
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = WindowTypeUtils.getOverlayWindowType();

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // 指定位置
        layoutParams.x = 0;
        layoutParams.y = 0;

        // 设置加载大小
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // 设置加载方式
        layoutParams.format = 1;
        // Not touch-modal, so touches outside the window reach the windows behind it, even though
        // the window is full screen. The IME flag keeps the input method from interacting with the
        // overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        if (windowManager != null)
            inited = true;
    }

    /**
     * A connect also transfers the config for the ball's current map name; a disconnect only
     * refreshes the device state.
     */
    class DeviceConnectionReceiver extends DeviceStateCallback.DeviceConnectionListener {
        @Override
        public void onDeviceConnected(BluetoothDevice device, Intent intent) {
            Logger.info(TAG, "onDeviceConnected");
            scheduleDevCheck();
            ConfigLoader.transferConfig(getContext(), FloatBall.getCurrentMapName());
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device, Intent intent) {
            Logger.info(TAG, "onDeviceDisconnected");
            scheduleDevCheck();
        }
    }

    private void scheduleDevCheck() {
        // Posting moves the check onto the handler's thread, whatever thread delivers the device
        // callback.
        handler.post(() -> checkDevConnection());
    }

    private void checkDevConnection() {
        HJDevice dev = HjDeviceManager.getInstance().getSelectedHJDevice();
        // devType is kept when no device is selected; only the ball's connection indicator drops
        // to disconnected.
        if (dev != null) {
            updateDevType(dev.getDeviceType());
        }
        Logger.warn(TAG, "checkDevConnection, dev:%s.", dev);
        FloatBall.getInstance(getContext()).setConnectionState(dev != null);
    }


    /**
     * Returns whether the container is now showing. An empty package name or any exception from
     * addView gives false and leaves showing unchanged. For example, addContainerView("", 2)
     * returns false without creating a container.
     */
    public boolean addContainerView(String pkgName, int deviceType) {
        if (windowManager == null || layoutParams == null || showing) {
            return showing;
        }
        try {
            if (pkgName == null || "".equals(pkgName)) {
                showing = false;
                return showing;
            }
            // Reuses a container that has not been released yet, so its pkgName stays the one it
            // was first built with.
            container = getOrCreateContainer(pkgName);
            container.showAllOperations(deviceType);
            windowManager.addView(container, layoutParams);
            showing = true;
        } catch (Exception e) {
            return false;
        }
        return showing;
    }

    public void removeContainerView() {
        if (windowManager == null || !showing) {
            return;
        }

        // If removeView throws, the exception is swallowed and showing stays true, so a later call
        // tries again.
        try {
            container.hideAllOperations();
            windowManager.removeView(container);
            showing = false;
            handler.sendEmptyMessage(MSG_REMOVE_CONTAINER);
        } catch (Exception e) {

        }
    }

    public boolean isShowing() {
        return showing;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Lazily calls init, then launches the container activity in a new task, which Android
     * requires when starting from a non-activity context. devType travels as an extra.
     */
    public void showContainerInActivity(Context context, String pkgName) {
        if (!inited) {
            init(context);
        }
        if (pkgName == null || "".equals(pkgName)) {
            Logger.warn(TAG, "showDragViewContainerInActivity > pkg name is empty, and dismiss this request.");
            return;
        }

        if(!containerShown) {
            FloatBall.getInstance(context).removeBall();

            Intent intent = new Intent();
            intent.setAction("com.melvivan.utman.drag.dragview.activity");
            intent.putExtra("game_packe_name", pkgName);
            intent.putExtra("connected_dev_type", devType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Logger.debug(TAG, "showDragViewContainerInActivity > started activity:%d.", devType);
        } else {
            Logger.warn(TAG, "showDragViewContainerInActivity > drag view container is already shown, and dismiss this request.");
        }
    }

    /**
     * Also drops any queued MSG_SHOW_CONTAINER, so a pending show cannot add the container while
     * it is suspended.
     */
    void suspendContainer() {
        containerShown = true;
        if(handler.obtainMessage(MSG_SHOW_CONTAINER) != null) {
            handler.removeMessages(MSG_SHOW_CONTAINER);
        }
    }

    /**
     * Clears the suspension and brings the floating ball back through showContainer.
     */
    void resumeContainer() {
        containerShown = false;
        showContainer(getContext(), handler);
    }

    public DragViewContainer getOrCreateContainer(String pkgName) {
        if(container == null) {
            container = new DragViewContainer(this.context, pkgName);
        }
        return container;
    }

    /**
     * Stops the permission activity from being launched more than once before the ball exists; it
     * is reset once the ball is shown.
     */
    private boolean permissionRequested = false;
    /**
     * Does nothing while the container is showing. The first call either requests permission, on
     * brands that need an activity for it, or attaches the ball with the given handler. Later
     * calls re-show a hidden ball. Both paths schedule a device check.
     */
    public void showContainer(Context context, Handler handler) {
        if(isShowing()) {
            return;
        }
        FloatBall ball = FloatBall.getInstance(context);
        if(!ball.isBallCreated() && !permissionRequested) {
            if(DeviceBrandUtils.requiresPermissionActivity()) {
                permissionRequested = true;
                MpjReqActivity.start(context, null);
            } else {
                ball.attach(handler);
            }

            scheduleDevCheck();
        } else if(!ball.isBallShowing()) {
            ball.showBall();

            permissionRequested = false;
            // 检测 设备连接
            scheduleDevCheck();
        }
        // The listener is created once and registered on every call; it is reused after
        // unregisterDeviceListener.
        if(deviceListener == null) {
            deviceListener = new DeviceConnectionReceiver();
        }
        HjDeviceManager.getInstance().registerStateCallback(deviceListener);
    }

    /**
     * Removes the ball only if it is showing. It keeps deviceListener so showContainer can
     * register it again.
     */
    public void unregisterDeviceListener(Context context) {
        FloatBall ball = FloatBall.getInstance(context);
        if(ball.isBallShowing()){
            ball.removeBall();
        }

        if(deviceListener != null) {
            HjDeviceManager.getInstance().unregisterStateCallback(deviceListener);
        }
    }

    private MessageBus.MessageListener messageCallback = new MessageBus.MessageListener() {
        @Override
        public boolean handle(MessageBus.Message2 msg) {
            // Returning true marks the message as handled; false leaves it for other listeners.
            switch (msg.what) {
                case 11: {
                    // Only stores the type for the next activity launch; unlike updateDevType, it
                    // does not switch an attached container.
                    devType = msg.data.getInt("connected_dev_type");
                    Logger.info(TAG, "WHAT_UPDATE_DEV_TYPE:%d.", devType);
                    break;
                }
                case 7: {
                    // Closing swaps the container back to the floating ball; the request is
                    // reported unhandled when nothing is showing.
                    if(showing) {
                        Logger.info(TAG, "WHAT_CLOSE_DRAG_VIEW");
                        removeContainerView();
                        showContainer(getContext(), handler);
                    } else {
                        return false;
                    }
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    };

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
