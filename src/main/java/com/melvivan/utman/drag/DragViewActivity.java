/*
 * Full-screen activity that shows the drag key-map container for the game package named in the
 * launching intent. onCreate hides system UI, extends the window into display cutouts and ensures
 * DragViewManager is initialized. It finishes at once if the floating container is already
 * showing. onStart registers with MessageBus, suspends the floating container and binds to
 * HjDeviceManager; onServiceConnected then posts showDragView and registers device callbacks.
 * showDragView chooses the container or a disconnected layout from the selected device, and
 * debounced connect and disconnect events re-run it. releaseKeyMap, reached from onStop, the exit
 * button or bus message 7, tears this down, resumes the floating container and finishes.
 */
package com.melvivan.utman.drag;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melvivan.base.utils.AssetUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.DeviceBrandUtils;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.utman.DeviceStateCallback;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.InputEventDispatcher;
import com.melvivan.utman.drag.bus.MessageBus;
import com.melvivan.utman.drag.transfer.ConfigLoader;
import com.melvivan.utman.drag.rules.FloatBall;
import com.melvivan.utman.util.KeyMapWindowHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;

import me.jessyan.autosize.internal.CancelAdapt;

public class DragViewActivity extends AppCompatActivity  implements MessageBus.MessageListener, HjDeviceManager.ServiceListener, CancelAdapt {
    private static final String TAG = "DragViewActivity";
    private DragViewContainer container;
    private int deviceType;
    private Handler mainHandler;
    private long lastEventTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Service and device callbacks post UI work through this handler, so showDragView always
        // runs on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        super.onCreate(savedInstanceState);

        //  hide status bar
        AssetUtils.hideSystemUi(this);

        // vendor specific notch handling
        if (DeviceBrandUtils.isHuawei()) {
            // Each brand branch lets the window draw into the notch, after the brand's notch check
            // where the helper offers one.
            if (ScreenUtils.hasNotchInHuawei(this)) {
                ScreenUtils.useNotchInHuawei(getWindow());
            }

        } else if (DeviceBrandUtils.isXiaomi()) {
            if (ScreenUtils.hasNotchInXiaomi()) {
                ScreenUtils.useNotchInXiaomi(getWindow());
            }

        } else if (DeviceBrandUtils.isOppo()) {
            ScreenUtils.useNotchInOppo(this);

        } else if (DeviceBrandUtils.isVivo()) {
            if (ScreenUtils.hasNotchInVivo(this)) {
                ScreenUtils.useNotchInVivo(getWindow());
            }
        }

        // Any failure while adjusting the window is only logged, and onCreate carries on.
        // requestWindowFeature must precede setContentView, which here happens later in
        // showContainer or showDisconnectedView.
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // From API 28 the standard cutout mode lets content extend into short-edge cutouts, in
            // addition to the brand helpers above.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            }
            getWindow().setAttributes(lp);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Logger.info(TAG, "set fill screen error:", e);
        }

        KeyMapWindowHelper.init(this);

        if (!DragViewManager.getInstance().isInited()) {
            DragViewManager.getInstance().init(this);
        }

        // If the floating container is already up, finish is called and container stays null.
        // Finishing inside onCreate skips onStart and onStop, so no bus or service registration
        // happens.
        if (!DragViewManager.getInstance().isShowing()) {
            // The container is created here but is only set as content once showContainer runs
            // after the service connects.
            container = new DragViewContainer(this, getIntent().getStringExtra("game_packe_name"));
        } else {
            Logger.warn(TAG, "onCreate, keys map ui is displayed in floating mode already.");
            finish();
        }
    }

    private void showDragView() {
        // Does nothing while the floating container shows. Otherwise a selected device gives the
        // container with that device's type, and no device gives the disconnected layout.
        if (!DragViewManager.getInstance().isShowing()) {
            HJDevice hjDevice = HjDeviceManager.getInstance().getSelectedHJDevice();
            Logger.info(TAG,"doShowDragView, connected:%s.",hjDevice != null ? hjDevice.getAddress() : "null" );
            if (hjDevice != null) {
                showContainer(hjDevice.getDeviceType());
            } else { //show no connect
                showDisconnectedView();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG,"onConfigurationChanged:%s",newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It dismisses whatever the container shows, but never finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (container != null) {
                container.dismissAll();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Order matters here. The bus listener must be registered before messages 7, 11 or 12 can
        // arrive, and the floating container is suspended before this screen takes over. The
        // device type set to 1 here is reset to 0 in onStop.
        MessageBus.getInstance().register(this);
        DragViewManager.getInstance().suspendContainer();
        HjDeviceManager.getInstance().connect(this, this);
        if (HjDeviceManager.getInstance().getSelectedHJDevice() != null) {
            HjDeviceManager.getInstance().setDeviceType(HjDeviceManager.getInstance().getSelectedHJDevice(),
                    1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Passing -1 keeps deviceType unchanged. Leaving the foreground always finishes the
        // activity and resumes the floating container.
        releaseKeyMap(-1);
        if (HjDeviceManager.getInstance().getSelectedHJDevice() != null) {
            HjDeviceManager.getInstance().setDeviceType(HjDeviceManager.getInstance().getSelectedHJDevice(),
                    0);
        }
        // A phone does not call onServiceDisconnected on unbind.
        unregisterDeviceCallbacks();
        HjDeviceManager.getInstance().disconnect(this);
    }

    /**
     * -1 is the sentinel for no new type; any other value is stored and pushed to DragViewManager.
     * The null check on container makes a repeated call, such as message 7 followed by onStop,
     * skip hiding.
     */
    private void releaseKeyMap(int devType) {
        if (container != null) {
            container.hideAllOperations();
            container = null;
        }
        if (devType != -1) {
            deviceType = devType;
            DragViewManager.getInstance().setDevType(devType);
            Logger.info(TAG, "releaseKeyMap:%d.", devType);
        }

        MessageBus.getInstance().unregister(this);
        DragViewManager.getInstance().resumeContainer();

        finish();
    }

    private void showDisconnectedView() {
        Logger.info(TAG, "setDisConnView");
        if (container != null) {
            container.hideAllOperations();
        }
        Logger.info(TAG, "setDisConnView2");

        // The disconnected layout replaces whatever content was set, and its exit button ends the
        // activity through releaseKeyMap.
        setContentView(R.layout.keys_map_dev_disconn_full_screen);
        Logger.info(TAG, "setDisConnView3");

        findViewById(R.id.keys_map_dev_disconn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseKeyMap(-1);
            }
        });
        Logger.info(TAG, "setDisConnView4");

    }

    private void showContainer(int devType) {
        // The container can be null after releaseKeyMap or when onCreate finished early, so it is
        // rebuilt from the same intent extra.
        if (container == null) {
            container = new DragViewContainer(this, getIntent().getStringExtra("game_packe_name"));
        }
        // The container is attached as content before showAllOperations, so it is already in the
        // window when its operations are shown.
        setContentView(container);
        container.showAllOperations(devType);
    }

    @Override
    public boolean handle(MessageBus.Message2 msg) {
        // Only message 7 is reported as consumed. Messages 12 and 11 are acted on but still return
        // false. A missing type extra in message 7 falls back to the current deviceType.
        if (msg.what == 7) {
            int dType = msg.data.getInt("connected_dev_type", deviceType);
            releaseKeyMap(dType);
            return true;
        }else if ( msg.what == 12) {
            // Shows the container only when the content root's first child is not already one. For
            // example, a connect event while the disconnected layout is up swaps in the container.
            if(!(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0) instanceof DragViewContainer)){
                Logger.info(TAG,"WHAT_DEV_CONNECT_ST show dragView");

                showContainer(msg.data.getInt("connected_dev_type"));
            }
        }else if ( msg.what == 11) {
            // This logs the old type before the incoming one overwrites it.
            Logger.info(TAG,"WHAT_UPDATE_DEV_TYPE:%d." ,deviceType);
            deviceType = msg.data.getInt("connected_dev_type");
        }
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onServiceConnected() {
        Logger.warn(TAG,"onServiceConnected.");
        // showDragView is posted to the main thread, while both device callbacks are registered
        // directly. unregisterDeviceCallbacks removes the same pair.
        mainHandler.post(() -> showDragView());
        HjDeviceManager.getInstance().registerActionCallback(InputEventDispatcher.getInstance().listener);
        HjDeviceManager.getInstance().registerStateCallback(deviceListener);
    }

    @Override
    public void onServiceDisconnected() {
        Logger.warn(TAG,"onServiceDisconnected.");
        unregisterDeviceCallbacks();
    }

    /**
     * Called from onStop and onServiceDisconnected, so callbacks are removed even when unbinding
     * reports no disconnection.
     */
    private void unregisterDeviceCallbacks() {
        HjDeviceManager.getInstance().unregisterActionCallback(InputEventDispatcher.getInstance().listener);
        HjDeviceManager.getInstance().unregisterStateCallback(deviceListener);
    }


    DeviceStateCallback.DeviceConnectionListener deviceListener = new DeviceStateCallback.DeviceConnectionListener() {
        @Override
        public void onDeviceConnected(BluetoothDevice device, Intent intent) {
            Logger.info(TAG, "onDeviceConnected");
            // Connect and disconnect share lastEventTime, and an event within 500 ms of the last
            // accepted one is ignored. For example, a connect at 1000 is accepted, a disconnect at
            // 1300 is dropped and one at 1600 is accepted. lastEventTime starts at 0, so the first
            // event always passes.
            if (System.currentTimeMillis() - lastEventTime > 500) {
                lastEventTime = System.currentTimeMillis();
                mainHandler.post(() -> showDragViewOnConnected());
                // after connected keyMap, transfer config file
                ConfigLoader.transferConfig(getApplicationContext(), FloatBall.getCurrentMapName());
            }
        }

        private void showDragViewOnConnected() {
            showDragView();
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device, Intent intent) {
            Logger.info(TAG, "onDeviceDisconnected");
            if (System.currentTimeMillis() - lastEventTime > 500) {
                lastEventTime = System.currentTimeMillis();
                mainHandler.post(() -> showDragViewOnDisconnected());
            }
        }

        private void showDragViewOnDisconnected() {
            showDragView();
        }
    };


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars are hidden again each time the window regains focus.
        if (hasFocus) {
            AssetUtils.hideSystemUi(this);
        }
    }
}
