/*
 * A view that records every touch on it through its own MacroRecorder and redraws the recorded
 * path after each event; getMacroHelper hands out that recorder for saving and listeners.
 */
package com.melvivan.utman.drag.widget.macro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class MacroView extends View {
    private static final String TAG = MacroView.class.getSimpleName();

    private MacroRecorder recorder;

    private Paint paint;
    private AtomicBoolean recording = new AtomicBoolean(false);

    public MacroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The recorder has to exist before the paint, whose stroke width and corner radius come
        // from recorder.dpToPx.
        createRecorder();
        initPaint();
    }

    public MacroView(Context context) {
        this(context, null);
    }

    public MacroView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void createRecorder() {
        recorder = new MacroRecorder(this);
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setARGB(255, 13, 187, 197);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(recorder.dpToPx(5));
            paint.setStrokeJoin(Paint.Join.ROUND);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(recorder.dpToPx(5));//转角处理成弧形
            paint.setPathEffect(cornerPathEffect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the recorder and the view claims the gesture by returning true;
        // postInvalidate makes onDraw replay the full recording.
        if (recorder != null) {
            recorder.recordTouch(event);
            postInvalidate();
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recorder != null) {
            // The recorder draws the strokes from its own list and sets the paint colour per
            // action during this call.
            recorder.drawRecorded(canvas, paint);
        }
    }

    public MacroRecorder getMacroHelper() {
        return recorder;
    }

}
