/*
 * Records touches from a MacroView as a list of per-pointer actions with position, action and
 * elapsed time, redraws them as lines and dots, groups them into strokes and writes them to a
 * file. recordTouch appends to the list that getRecordedActions creates on first use, and
 * drawRecorded walks that whole list on every draw. save stops recording, writes the list as JSON
 * and posts a message whose handling calls the save listener and then reset, which clears the list
 * and lets recording resume.
 */
package com.melvivan.utman.drag.widget.macro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.touchservice.entity.CustomActionBean;
import com.melvivan.utman.touchservice.entity.PointActionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MacroRecorder {
    private static final String TAG = "a";

    /**
     * Previous drawn action per pointer id, keyed by the id as a string, used while drawRecorded
     * walks the list to join successive moves.
     */
    private Map<String, PointActionBean> pointBeans;
    private CustomActionBean recordedActions;
    private CustomActionBean clonedActions;
    private Map<String, List<PointActionBean>> pointsByKey;
    private int counter = 0;

    /**
     * -1 means no action has been timed since the last reset.
     */
    private long startTimeMillis = -1;
    /**
     * Taken from the end-flagged action during drawing and added to every later elapsed time.
     */
    private long lastDelTime = 0;
    private int baseElapsed = 0;

    private ArrayList<Runnable> pendingCallbacks;
    // 保存完成的消息：通知监听者并重置录制状态
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            // Only message 562, which save sends, is handled: arg1 carries the key code and the
            // bundle the path; the listener runs before reset, so the recording is still there
            // during the call.
            if (msg.what == 562) {
                if (saveListener != null) {
                    saveListener.onSaved(msg.arg1, msg.getData().getString("save_path"));
                }
                reset();
            }
            super.dispatchMessage(msg);
        }
    };

    private MacroView macroView;
    private OnSaveListener saveListener;

    private AtomicBoolean ignoreEvents = new AtomicBoolean(false);

    private OnRecordEventListener recordListener;

    public MacroRecorder(MacroView macroView) {
        this.macroView = macroView;
        pointsByKey = new LinkedHashMap<>();
    }

    public boolean recordTouch(MotionEvent event) {
        logMessage(String.format("action >> %s", MotionEvent.actionToString(event.getAction())));

        // getAction carries the pointer index in its upper bits for pointer down and up, so those
        // two are masked; a second finger going down gives 0x0105, which masks to
        // ACTION_POINTER_DOWN (5).
        int code = event.getAction();
        int maskedAction = code & MotionEvent.ACTION_MASK;
        if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
            code = MotionEvent.ACTION_POINTER_DOWN;
        } else if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
            code = MotionEvent.ACTION_POINTER_UP;
        }

        // After save, events are dropped but true is still returned so the view keeps the gesture.
        if (ignoreEvents.get()) {
            return true;
        }

        if (recordListener != null) {
            recordListener.onBeforeRecord();
        }

        switch (code) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Down, up and move store one action for each pointer in the event.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    PointActionBean bean = new PointActionBean(event.getPointerId(i),
                            (int) event.getX(i), (int) event.getY(i), code, elapsedTime(), 0);
                    getRecordedActions().getActions().add(bean);
                }
                break;
            // A pointer going down or up is stored as a plain down or up of that one pointer, so
            // the list holds only the three base actions.
            case MotionEvent.ACTION_POINTER_DOWN:
                PointActionBean actionDown = new PointActionBean(event.getPointerId(event.getActionIndex()),
                        (int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()), MotionEvent.ACTION_DOWN, elapsedTime(), 0);
                getRecordedActions().getActions().add(actionDown);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                PointActionBean actionUp = new PointActionBean(event.getPointerId(event.getActionIndex()),
                        (int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()), MotionEvent.ACTION_UP, elapsedTime(), 0);
                getRecordedActions().getActions().add(actionUp);
                break;
        }

        return true;
    }

    public void drawRecorded(Canvas canvas, Paint paint) {
        int saved = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        // The whole list is replayed on every draw; pointBeans holds each pointer's previous move
        // so consecutive moves become line segments.
        for (PointActionBean bean : getRecordedActions().getActions()) {
            // An end-flagged action, set by save, makes its time the offset that elapsedTime adds.
            if (bean.endflag == 1) {
                lastDelTime = bean.deltime;
            }
            if (bean.getChoose() == 1) {
                paint.setARGB(255, 255, 0, 0);
            } else {
                paint.setARGB(255, 13, 187, 197);
            }

            switch (bean.action) {

                // A down forgets the pointer's previous position so a new stroke doesn't join the
                // old one; the first move after it only becomes a start point.
                case MotionEvent.ACTION_DOWN:
                    removePointBean(bean.id);
                    break;

                case MotionEvent.ACTION_UP:
                    // An up is drawn as a single dot, which also shows a tap that had no moves.
                    canvas.drawPoint(bean.x, bean.y, paint);
                    removePointBean(bean.id);
                    break;

                case MotionEvent.ACTION_MOVE:
                    PointActionBean lastBean = findPointBean(bean.id);
                    logMessage(String.format("last:%s", lastBean));
                    if (lastBean == null) {
                        putPointBean(bean);
                    } else {
                        canvas.drawLine(lastBean.x, lastBean.y, bean.x, bean.y, paint);
                        putPointBean(bean);
                    }

                    break;
                default:
                    logMessage(bean.toString());
                    break;
            }
        }

        canvas.restoreToCount(saved);
    }

    private long elapsedTime() {
        // The first timed action starts the clock at 0; later ones get milliseconds since then
        // plus lastDelTime, so a start at 1000 and a call at 1250 with no offset gives 250.
        if (startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();
            return 0;
        }
        return System.currentTimeMillis() - startTimeMillis + getLastDelTime();
    }

    private void resetStartTime() {
        startTimeMillis = -1;
    }

    private long getLastDelTime() {
        return lastDelTime;
    }

    private PointActionBean findPointBean(int id) {
        if (pointBeans == null) {
            pointBeans = new HashMap<>();
        }
        return pointBeans.get(String.valueOf(id));
    }

    private void putPointBean(PointActionBean bean) {
        if (pointBeans == null) {
            pointBeans = new HashMap<>();
        }

        pointBeans.put(String.valueOf(bean.id), bean);
    }

    private void removePointBean(int id) {
        String key = String.valueOf(id);
        if (pointBeans == null || !pointBeans.containsKey(key)) {
            return;
        }
        pointBeans.remove(key);
    }

    public CustomActionBean getRecordedActions() {
        if (recordedActions == null) {
            recordedActions = new CustomActionBean();
            if (recordedActions.getActions() == null) {
                recordedActions.setActions(new ArrayList<>());
            }
        }
        return recordedActions;
    }

    private CustomActionBean cloneActions() {
        clonedActions = getRecordedActions().cloneSelf();
        return clonedActions;
    }

    public void reset() {
        if (pendingCallbacks != null) {
            for (Runnable c : pendingCallbacks) {
                handler.removeCallbacks(c);
            }
        }

        resetStartTime();
        getRecordedActions().clearSelf();
        // clonedActions is replaced by a clone of the recording and that clone is cleared as well.
        cloneActions().clearSelf();
        if (macroView != null) {
            macroView.invalidate();
        }
        lastDelTime = 0;
        // Recording resumes only here or after a failed save.
        ignoreEvents.set(false);
    }

    private void logMessage(String msg) {
        Logger.d(TAG, msg);
    }

    /**
     * Keeps the recording: writes it as JSON to savePath, marking its last action as the end, stops
     * recording, and sends the save message (562), which tells the OnSaveListener the key code and
     * the path in the form a key map stores (backslashes for "/"), then resets. Returns false, and
     * sends nothing, when the file can't be written.
     */
    public boolean save(int keyCode, String savePath) {
        // Events are ignored from here on so no touch lands in the list while it is written or
        // before the posted reset runs.
        ignoreEvents.set(true);
        List<PointActionBean> actions = getRecordedActions().getActions();
        if (!actions.isEmpty()) {
            actions.get(actions.size() - 1).endflag = 1;
        }
        File file = new File(savePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(getRecordedActions().toString());
        } catch (IOException e) {
            Logger.error(TAG, "save macro " + savePath, e);
            ignoreEvents.set(false);
            return false;
        }
        Message msg = handler.obtainMessage(562, keyCode, 0);
        Bundle data = new Bundle();
        data.putString("save_path", savePath.replace("/", "\\"));
        msg.setData(data);
        // The message is handled later on the Looper of the thread that built this recorder, so
        // the listener and reset run after save returns.
        handler.sendMessage(msg);
        return true;
    }

    /**
     * The recorded actions one stroke a list, keyed "0", "1", ... in the order the strokes began: a
     * stroke is one finger's down and the moves and up that follow it.
     */
    public Map<String, List<PointActionBean>> getPointsByKey() {
        // The same map is cleared and refilled on each call, so a map returned earlier changes
        // too.
        pointsByKey.clear();
        counter = 0;
        Map<Integer, String> strokeOfPointer = new HashMap<>();
        for (PointActionBean bean : getRecordedActions().getActions()) {
            String key = strokeOfPointer.get(bean.id);
            // A new stroke starts at every down, and at a pointer's first action if its down is
            // not in the list; down id0, move id0, down id1, up id0, up id1, down id0 give "0"
            // with three actions, "1" with two and "2" with one.
            if (bean.action == MotionEvent.ACTION_DOWN || key == null) {
                key = String.valueOf(counter++);
                strokeOfPointer.put(bean.id, key);
                pointsByKey.put(key, new ArrayList<>());
            }
            pointsByKey.get(key).add(bean);
        }
        return pointsByKey;
    }

    public void setOnSaveListener(OnSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public void setOnRecordEventListener(OnRecordEventListener recordListener) {
        this.recordListener = recordListener;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5, cut to 14.
        return (int) (dp * macroView.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSaveListener {
        void onSaved(int keyCode, String savedFilePath);
    }

    public interface OnRecordEventListener {
        void onBeforeRecord();
    }
}
