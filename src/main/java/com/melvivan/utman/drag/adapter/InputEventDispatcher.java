/*
 * Singleton that turns raw HJDevice callbacks into key, axis, mouse and select-plus-start events
 * for registered DeviceEventListeners. Devices report to the public listener callback, which posts
 * each event onto handler, so every handle method runs one at a time on that thread and shares the
 * held-key, combo and modifier fields there. Each handle method first refreshes deviceType from
 * the device and may drop the event by type. A device type change is then reported once, until
 * setLastDeviceType re-arms it. Wheel, pad and stick events become a press followed 500 ms later
 * by a release.
 */
package com.melvivan.utman.drag.adapter;

import android.os.Handler;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.HJDeviceCallback;
import com.melvivan.utman.drag.rules.DragRules;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;

import java.util.concurrent.CopyOnWriteArrayList;

public class InputEventDispatcher {
    private static final String TAG = "a";
    /**
     * Falls back to 2 whenever a device's getDeviceType throws; 2 is also the starting value.
     */
    private int deviceType = 2;
    /**
     * Holds the unite key currently held, or -1 when none; while it is set, other keys are stored
     * in comboKey instead of being forwarded.
     */
    private int pressedKey = -1;
    private int comboKey = -1;
    /**
     * The last plain key forwarded with action 1, so that a later unite-key press can first send
     * listeners its action-0 event.
     */
    private int heldKey = -1;
    private boolean startHeld;
    private boolean selectHeld;
    /**
     * Countdown that lets only one nonzero mouse move in every 19 through; see handleMouse.
     */
    private int mouseTicks = 20;
    private static InputEventDispatcher instance;

    // device events are posted to this handler's thread.
    private Handler handler = new Handler();

    // dev type switch opt
    private int lastDeviceType;
    private boolean devTypeChanging = false;


    /**
     * These codes are dropped after the select/start tracking, so 66 and 27 still update
     * selectHeld but are never forwarded themselves.
     */
    public static final int[] IGNORED_KEY_CODES = new int[]{66, 27};
    private InputEventDispatcher() {
    }

    public static InputEventDispatcher getInstance() {
        // The first caller's thread also becomes the thread handler posts to, because a
        // no-argument Handler binds to the Looper of the thread that constructs it.
        if(instance == null) {
            synchronized (InputEventDispatcher.class) {
                if(instance == null) {
                    instance = new InputEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Records the type a listener has applied and re-arms change reporting; after a change,
     * isDevTypeChanged keeps returning false until this is called.
     */
    public void setLastDeviceType(int type) {
        lastDeviceType = type;
        devTypeChanging = false;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * True only when no change is being applied and deviceType differs from the last applied type.
     * Callers set devTypeChanging right after a true result, so within one dispatch loop only the
     * first listener receives onDeviceTypeChanged.
     */
    private boolean isDevTypeChanged() {
        if(devTypeChanging) {
            Logger.warn(TAG, "isDevTypeChanged > is applying dev change, dimiss this request.");
            return false;
        }
        return lastDeviceType != deviceType;
    }

    /**
     * Types 1, 3 and 6 give 4096; 2, 4, 5 and 8 give 8192; any other type, for example 7, logs a
     * warning and gives 61440.
     */
    public static int getDeviceClassification(int type) {
        int classification = 61440;
        switch (type) {
            case 1:
            case 3:
            case 6:
                classification = 4096;
                break;
            case 2:
            case 4:
            case 5:
            case 8:
                classification = 8192;
                break;
            default:
                Logger.warn(TAG, "getDevClassifByType > unkown type:" + type + "; set as:" + classification);
        }
        return classification;
    }

    public interface DeviceEventListener {
        void onKeyEvent(int keyCode, int action, int deviceType);
        void onMouseEvent(int btns, int x, int y, int deviceType);
        void onAxisEvent(int axis, int value, int deviceType);
        void onDeviceTypeChanged(int deviceType);
        void onSelectStart();
    }


    /**
     * Copy-on-write, so a listener added or removed during a callback does not disturb a loop that
     * is already iterating.
     */
    private CopyOnWriteArrayList<DeviceEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * A listener that is already registered is ignored; returns this so calls can be chained.
     */
    public InputEventDispatcher addListener(DeviceEventListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public boolean removeListener(DeviceEventListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Callback object to register with devices; each override only posts work onto handler, and
     * the private handle methods do the work.
     */
    public HJDeviceCallback listener = new HJDeviceCallback.SimpleCallback() {

        @Override
        public void onKey(HJDevice dev, KeyEventArgs e) {
            handler.post(() -> handleKey(e, dev));
        }

        private void handleKey(KeyEventArgs e, HJDevice dev) {
            int code = e.getKeyCode();
            int action = e.getAction();
            Logger.info(TAG, "onKey;name:" + dev.getName() + " code:" + code + " action:" + e.getAction());
            if (code == -999
                    || code == -1
                    || code == -2
                    || code == -3
                    || code == -4
                    || code == 34
                    || code == 35
                    || code == 36
                    || code == 37
                    || code == 38) {
                return;
            }

            try {
                deviceType = dev.getDeviceType();
            } catch (Exception e1) {
                deviceType = 2;
            }

            if (DeviceNameUtils.isCompatible(deviceType, code)) {
                return;
            }

            // Select and start are tracked as held flags: action 1 sets them and any other action
            // clears them. Both are updated before the unite-key check, so they change even for
            // keys that are never forwarded.
            if (code == 15 || code == 8 || code == 66
                || code == 27 || code == 132) {
                selectHeld = action == 1;
            }

            if (code == 14
                    || code == 67
                    || code == 120) {
                startHeld = action == 1;
            }

            // uniting keys for combination mode are only tracked, not forwarded.
            if (DragRules.isUniteKey(code)) {
                // Pressing a unite key first sends every listener action 0 for any plain key still
                // held, so listeners see that key released before the combination begins; then the
                // unite key is recorded.
                if (action == 1) {
                    if (heldKey != -1) {
                        for (DeviceEventListener l: listeners) {
                            l.onKeyEvent(heldKey, 0, deviceType);
                        }
                        heldKey = -1;
                    }
                    pressedKey = code;
                } else {
                    // Any other action ends the combination; comboKey keeps its last value.
                    pressedKey = -1;
                    int releasedComboKey = comboKey;
                }
                return;
            }

            // The key event that completes a select-plus-start pair is consumed: all tracked key
            // state is reset, and each listener gets onSelectStart instead of the key.
            if (startHeld && selectHeld && listeners != null && listeners.size() > 0) {
                Logger.debug(TAG, "onKey, sel + start, key:" + code + "action:" + action);
                for (DeviceEventListener l: listeners) {
                    try {
                        startHeld = false;
                        selectHeld = false;
                        pressedKey = -1;
                        heldKey = -1;
                        l.onSelectStart();
                    } catch (Exception ex) {
                    }
                }
                return;
            }

            for (int keyCode: IGNORED_KEY_CODES) {
                if (keyCode == code) {
                    return;
                }
            }

            if (listeners != null && listeners.size() > 0) {
                for (DeviceEventListener l : listeners) {
                    try {
                        if (isDevTypeChanged()) {
                            devTypeChanging = true;
                            l.onDeviceTypeChanged(deviceType);
                        }
                        // Codes 16 to 19 become axis 10001 and 20 to 23 become axis 10002, with
                        // the key action passed as the axis value; they bypass the held and combo
                        // tracking.
                        if(code == 17 || code == 18 || code == 19 || code == 16) {
                            l.onAxisEvent(10001, action, deviceType);
                            continue;
                        }
                        if(code == 21 || code == 22 || code == 23 || code == 20) {
                            l.onAxisEvent(10002, action, deviceType);
                            continue;
                        }
                        // While a unite key is held, the key is only stored as comboKey and no
                        // listener hears it; otherwise heldKey is updated and the key is
                        // forwarded. These fields are rewritten once per listener with the same
                        // value.
                        if (pressedKey != -1) {
                            if (action == 1) {
                                comboKey = code;
                            } else {
                                comboKey = -1;
                            }
                        } else {
                            if(action == 1) {
                                heldKey = code;
                            } else {
                                heldKey = -1;
                            }
                            l.onKeyEvent(code, action, deviceType);
                        }
                    } catch (Exception e1) {
                    }
                }
            }
        }

        @Override
        public void onMotion(HJDevice dev, MotionEventArgs e) {
            handler.post(() -> handleMotion(dev, e));
        }

        private  void handleMotion(HJDevice dev, MotionEventArgs e){
            try {
                deviceType = dev.getDeviceType();
            } catch (Exception e1) {
                deviceType = 2;
            }
            if(DeviceNameUtils.isMiniType(deviceType)){
                return;
            }
            if (listeners != null && listeners.size() > 0) {
                for (DeviceEventListener l : listeners) {
                    if (isDevTypeChanged()) {
                        devTypeChanging = true;
                        l.onDeviceTypeChanged(deviceType);
                    }
                    // Stick motion is pulsed: a nonzero offset for motion id 1 sends axis 10001
                    // value 1 and, 500 ms later, value 0; id 2 does the same on axis 10002. Each
                    // nonzero event schedules its own value-0 event, which reads deviceType when
                    // it runs, not when it is scheduled.
                    if(e != null){
                        if(1 == e.getMotionId()){
                            if(e.getY() != 0 || e.getX() != 0){
                                l.onAxisEvent(10001, 1, deviceType);
                                // Runs on handler's thread because this method is only reached
                                // through a post, so the delayed release lands on that same
                                // thread.
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            l.onAxisEvent(10001, 0, deviceType);
                                        } catch (Exception e) {

                                        }
                                    }
                                },500);
                            }
                        }
                        if(2 == e.getMotionId()){
                            if(e.getX() != 0 || e.getY() != 0){
                                l.onAxisEvent(10002, 1, deviceType);
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            l.onAxisEvent(10002, 0, deviceType);
                                        } catch (Exception e) {

                                        }
                                    }
                                },500);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onAbsPad(HJDevice dev, float x, float y) {
            handler.post(() -> handleAbsPad(dev));
        }

        // The pad coordinates are not used; any pad report becomes key 10004 with action 1 and,
        // 500 ms later, action 0 through releaseAbsPad.
        private void handleAbsPad(HJDevice dev) {
            try {
                deviceType = dev.getDeviceType();
            } catch (Exception e1) {
                deviceType = 2;
            }
            if(DeviceNameUtils.isHy01Type(deviceType)){
                return;
            }
            // Type-change reporting runs in its own loop before any key goes out, so the first
            // listener has been told of the change before any listener receives 10004.
            if (listeners != null && listeners.size() > 0) {
                for (DeviceEventListener l : listeners) {
                    try {
                        if (isDevTypeChanged()) {
                            devTypeChanging = true;
                            l.onDeviceTypeChanged(deviceType);
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            if (listeners != null && listeners.size() > 0) {
                for (DeviceEventListener l : listeners) {
                    try {
                        l.onKeyEvent(10004, 1, deviceType);
                    } catch (Exception e1) {
                    }
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(() -> releaseAbsPad(l),500);
                }
            }
        }

        // Reads deviceType when the delay expires, so it reports whatever type the latest event
        // set.
        private void releaseAbsPad(DeviceEventListener l) {
            try {
                l.onKeyEvent(10004, 0, deviceType);
            } catch (Exception e) {

            }
        }

        @Override
        public void onMouse(HJDevice dev, int dx, int dy) {
            handler.post(() -> handleMouse(dev, dx, dy));
        }

        private void handleMouse(HJDevice dev, int dx, int dy){
            try {
                deviceType = dev.getDeviceType();
            } catch (Exception e1) {
                deviceType = 2;
            }
            if(DeviceNameUtils.isLegacyType(deviceType)){
                return;
            }
            // Zero moves are ignored. Each nonzero move counts mouseTicks down from 20, and only
            // the move that brings it to 1 is forwarded, after which it resets to 20; moves 19, 38
            // and so on reach listeners, each carrying only its own dx and dy.
            if (dx != 0 || dy != 0) {
                mouseTicks--;

                if (mouseTicks <= 1) {
                    mouseTicks = 20;
                    if (listeners != null && listeners.size() > 0) {
                        for (DeviceEventListener l : listeners) {
                            try {
                                if (isDevTypeChanged()) {
                                    devTypeChanging = true;
                                    l.onDeviceTypeChanged(deviceType);
                                }
                                l.onMouseEvent(10003, dx, dy, deviceType);
                            } catch (Exception e1) {
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onMousez(HJDevice dev, int z) {
            Logger.info(TAG,"onmousez >> z:" + z);
            handler.post(() -> handleMousez(dev, z));
        }

        private void handleMousez(HJDevice dev, int z) {
            try {
                deviceType = dev.getDeviceType();
            } catch (Exception e1) {
                deviceType = 2;
            }
            if(DeviceNameUtils.isProType(deviceType)){
                return;
            }
            if (listeners != null && listeners.size() > 0) {
                for (DeviceEventListener l : listeners) {
                    // Positive z maps to code 10008, while zero and negative z both map to 10007;
                    // each listener gets the code with action 1 and, after 500 ms, action 0.
                    final int code;
                    if(z>0){
                        code = 10008;
                    }else{
                        code = 10007;
                    }
                    try {
                        if (isDevTypeChanged()) {
                            devTypeChanging = true;
                            l.onDeviceTypeChanged(deviceType);
                        }
                        l.onKeyEvent(code, 1, deviceType);
                    } catch (Exception e1) {
                    }
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                l.onKeyEvent(code, 0, deviceType);
                            } catch (Exception e) {

                            }
                        }
                    },500);
                }
            }
        }

        @Override
        public void onPadActionChange(HJDevice dev, int type) {
            // Posts a no-op, so pad action changes still pass through the handler queue but change
            // nothing.
            handler.post(InputEventDispatcher::doNothing);
        }
    };

    private static void doNothing() {
        // pad action changes are ignored.
    }

}
