/*
 * Calls a listener when no touch has been released for timeoutMillis. start posts an immediate
 * stash message; when the Handler dispatches it, any pending timeout message is replaced by one
 * delayed by timeoutMillis, and that message calls the listener. A touch down cancels the pending
 * timeout, and an up or cancel schedules a fresh one. The Handler binds to the Looper of the
 * thread that first calls getInstance.
 */
package com.melvivan.utman.drag.rules;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.melvivan.base.utils.Logger;

public class IdleTimer {
    private static String TAG = "e";
    private static IdleTimer instance;
    // 定时器  默认30秒
    private static final int MESSAGE_IDLE_TIMEOUT_STASH = 0X1253;
    private static final int MESSAGE_TIMEOUT = 0X1254;
    /**
     * In milliseconds. It is read when the stash message is dispatched, so setTimeout affects only
     * later schedules.
     */
    private int timeoutMillis = 30 * 1000;

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_IDLE_TIMEOUT_STASH://触发响应时间的消息
                    // Removing first keeps at most one pending timeout, so each release restarts
                    // the count. A release at 0 ms schedules 30000, and another at 10000 moves it
                    // to 40000.
                    if (handler.hasMessages(MESSAGE_TIMEOUT)) {
                        handler.removeMessages(MESSAGE_TIMEOUT);
                    }
                    handler.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, timeoutMillis);
                    break;
                case MESSAGE_TIMEOUT:
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    public interface TimeoutListener {
        void onTimeout();
    }

    private TimeoutListener listener;

    private IdleTimer() {
    }

    public static IdleTimer getInstance() {
        if (instance == null) {
            instance = new IdleTimer();
        }
        return instance;
    }

    public void handleTouchEvent(MotionEvent event) {
        // getAction keeps the pointer-index bits, so secondary-finger events land in default and
        // leave the timer alone.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelPendingTimeout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                restart();
                break;
            default:
                break;
        }
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public void setTimeout(int timeout) {
        this.timeoutMillis = timeout;
    }

    private void cancelPendingTimeout() {
        try {
            if (handler.hasMessages(MESSAGE_TIMEOUT)) {
                handler.removeMessages(MESSAGE_TIMEOUT);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        }
    }

    private void restart() {
        try {
            start();
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        }
    }

    public void start() {
        // Skipping when a stash is already queued collapses repeated starts before dispatch into
        // one reschedule.
        if (!handler.hasMessages(MESSAGE_IDLE_TIMEOUT_STASH)) {
            handler.sendEmptyMessage(MESSAGE_IDLE_TIMEOUT_STASH);
        }
    }

    /**
     * Clearing both messages stops a queued reschedule as well as a pending timeout; the listener
     * stays set.
     */
    public void stop() {
        if (handler.hasMessages(MESSAGE_IDLE_TIMEOUT_STASH)) {
            handler.removeMessages(MESSAGE_IDLE_TIMEOUT_STASH);
        }

        if (handler.hasMessages(MESSAGE_TIMEOUT)) {
            handler.removeMessages(MESSAGE_TIMEOUT);
        }
    }
}
