/*
 * Runs one overlay floating ball with a side menu in the WindowManager. attach builds the views,
 * places both windows and starts a 3-second idle timer; onTouch drags the ball, replays short taps
 * as clicks, and on release snaps the ball to the nearest edge, after which the timer restarts and
 * on timeout shrinks the ball half off that edge until the next touch grows it back. A tap opens
 * the key map at ROTATION_90, otherwise a checkbox dialog appears; the menu's exit entry uses that
 * dialog to reset the device and close the app. Dragging, the snap animator and a delayed
 * re-placement all write ballParams.
 */
package com.melvivan.utman.drag.rules;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.FloatUtils;
import com.melvivan.base.utils.GestureUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.base.utils.WindowTypeUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.app.AppActivityTracker;
import com.melvivan.utman.drag.DragViewManager;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.util.ToastUtils;

import java.lang.ref.WeakReference;

public class FloatBall implements View.OnTouchListener, IdleTimer.TimeoutListener {
    private static final String TAG = "c";
    /**
     * Created lazily by getInstance; the Context passed on the first call is kept, and later
     * Context arguments are ignored.
     */
    private static FloatBall instance;
    /**
     * Internal FloatBallHandler; showBall uses it for the 1.5 s snap fallback and to make the ball
     * visible.
     */
    private Handler handler;
    private Context context;
    private WindowManager windowManager;
    private LinearLayout ballLayout;
    private LinearLayout menuLayout;
    private Button ballButton;
    private WindowManager.LayoutParams menuParams;
    private WindowManager.LayoutParams ballParams;
    private View dialogView;

    /**
     * Screen position at ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
     * drag.
     */
    private int downRawX;
    private int downRawY;
    private long downTime = 0;
    /**
     * Supplied by the first attach call that passes one. It runs the delayed re-placement and the
     * app exit, and gets code 5231 when message 711 arrives, so it must be non-null before
     * createBallWindow runs.
     */
    private Handler callbackHandler;
    /**
     * Null until the first GONE request in setBallVisibility, and while null any VISIBLE request
     * does nothing.
     */
    private VisibilityState visibilityState;
    private int ballWidth;  //小球的大小

    private int ballHeight;

    /**
     * Last position the ball was actually moved to. It only advances after a move of more than 10
     * px, so smaller steps add up until together they pass that threshold.
     */
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Set as a side effect of getBallPosition and read by collapse and spread, so that call must
     * come first.
     */
    private String animProperty; //动画方向

    /**
     * Only one snap runs at a time; moveToEdge cancels the previous animator before building a new
     * one.
     */
    private ValueAnimator moveAnimator = null;  //回弹动画

    /**
     * Reset to false each time showDialog builds a dialog, and saved under the never-show key when
     * the positive button is pressed.
     */
    private boolean checked; //dialog中，不再提示的checkbox是否被勾选
    /**
     * Static, so it is shared by the whole class; it is the map name passed to DragViewManager
     * whenever the key map opens.
     */
    private static String currentMapName;
    private double lastClickTime = 0;

    /**
     * Also the duration of collapse and spread, in milliseconds.
     */
    private final int animDuration = 300; //吸附到屏幕边框的时间

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Private so that callers go through getInstance.
     */
    private FloatBall(Context ctx) {
        this.context = ctx;
        handler = new FloatBallHandler(this);
    }

    public boolean isBallCreated() {
        return ballLayout != null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates stay screen-relative while the window itself moves, which matches the
        // window position held in ballParams.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                downRawX = x;
                lastY = y;
                downRawY = y;
                downTime = System.currentTimeMillis();

                // Grows the ball back if the idle timer shrank it; a full-size ball is left as it
                // is.
                spread();

                //idle timer stop, remove it when touch down.
                IdleTimer.getInstance().stop();
                break;
            case MotionEvent.ACTION_UP:
                int deltaX = x - downRawX;
                int deltaY = y - downRawY;

                // GestureUtils decides from the time since ACTION_DOWN and the total travel
                // whether this was a tap.
                boolean clicked = GestureUtils.isClick(downTime, deltaX, deltaY);
                Logger.d(TAG, "action_up, clicked:%b.", clicked);
                if (clicked) {
                    // Because onTouch returns true, the views never run their own click handling,
                    // so a tap is replayed here: through ballButton on the ball, or on the menu
                    // button that was pressed.
                    if (v.getId() == R.id.floatball) {
                        ballButton.performClick();
                    } else {
                        v.performClick();
                    }
                } else {
                    // Any drag, one that starts on a menu button included, snaps the ball to an
                    // edge; the snap's end listener restarts the idle timer stopped on
                    // ACTION_DOWN.
                    moveToEdge();
                }

                downTime = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the ball can be dragged; menu buttons get move events but ignore them.
                if (v.getId() != R.id.floatball)
                    break;

                deltaX = x - lastX;
                deltaY = y - lastY;

                // Multi-touch moves and steps of 10 px or less from lastX and lastY are ignored,
                // so small finger jitter does not move the window.
                if (event.getPointerCount() != 1 || Math.sqrt(deltaX * deltaX + deltaY * deltaY) <= 10) {
                    Logger.d(TAG, "action_move > pcount:%d. move:%f.", event.getPointerCount(), Math.sqrt(deltaX * deltaX + deltaY * deltaY));
                    break;
                }
                Logger.v(TAG, "action_move > rawx:%f; rawy:%f.", event.getRawX(), event.getRawY());

                // Centres the window under the finger. With the finger at (500, 800) and a 150 px
                // button, the window goes to (425, 725).
                ballParams.x = x - ballButton.getMeasuredWidth() / 2;
                ballParams.y = y - ballButton.getMeasuredHeight() / 2;
                windowManager.updateViewLayout(ballLayout, ballParams);

                lastX = x;
                lastY = y;
                break;
        }

        // Consumes every event, so the press never reaches the views' own click logic; clicks are
        // fired by hand above.
        return true;
    }

    
    /**
     * Places the menu window to the right of the ball's starting position and 10 dp from the top.
     * It reads ballParams, so it must run after createBallWindow; the screen size is only logged.
     */
    private void showMenu(View floatBall) {

        menuParams = new WindowManager.LayoutParams();
        menuParams.type = WindowTypeUtils.getOverlayWindowType();
        menuParams.format = PixelFormat.TRANSLUCENT;
        menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        menuParams.gravity = Gravity.LEFT | Gravity.TOP;

        int width = ScreenUtils.getScreenWidth(context, true);
        int height = ScreenUtils.getScreenHeight(context, true);

        menuParams.x = ballParams.x + ballParams.width;
        menuParams.y = DensityUtil.dp2px(context, 10);

        Logger.i(TAG, "x:%d; y:%d.", width, height);
        menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        addViewSafely(windowManager, menuLayout, menuParams);
    }

    public void setCurrentMapName(String name) {
        currentMapName = name;
    }

    public static String getCurrentMapName() {
        return currentMapName;
    }


    /**
     * Double-checked creation under the class lock; every later call returns the same object
     * whatever Context it passes.
     */
    public static FloatBall getInstance(Context ctx) {
        if (null == instance) {
            synchronized (FloatBall.class) {
                if (null == instance) {
                    instance = new FloatBall(ctx);
                }
            }
        }

        return instance;
    }

    /**
     * Maps the flag onto the two status values that updateIcon reacts to.
     */
    public void setConnectionState(boolean connected) {
        float status = connected ? 0.3f : -4.0f;
        updateIcon(status);
    }

    /**
     * Alpha doubles as the current state: 1 means the connected icon is showing. Status -4.0
     * switches to the disconnected icon only from alpha 1, and a status of 0.3 or more switches
     * back only from another alpha, so repeated calls with the same state do nothing and values in
     * between, such as 0, are ignored.
     */
    public void updateIcon(float status) {
        if (null == ballButton) {
            return;
        }

        if ((status == -4.0f) && FloatUtils.isEqual(ballButton.getAlpha(), 1f)) {
            ballButton.setAlpha(0.9f);
            ballButton.setBackgroundResource(R.drawable.float_dev_disconnected2);
        } else if (status >= 0.3f && !FloatUtils.isEqual(ballButton.getAlpha(), 1f)) {
            ballButton.setAlpha(1f);
            ballButton.setBackgroundResource(R.drawable.float_dev_connected2);
        }

        //no-change, do nothing.
    }

    /**
     * All four checks are needed: the layout can exist outside any window, be in one but GONE, or
     * be VISIBLE without being shown.
     */
    public boolean isBallShowing() {
        return (null != ballLayout)
                && (ballLayout.getParent() != null)
                && (ballLayout.getVisibility() == View.VISIBLE)
                && (ballLayout.isShown());
    }

    /*float ball logic*/
    public void attach(Handler callbackHandler) {
        // The first non-null handler is kept and later ones are ignored.
        if (null == this.callbackHandler)
            this.callbackHandler = callbackHandler;

        // Runs only while ballLayout is null. The order matters: createBallWindow needs the window
        // manager from initViews and the callback handler, and showMenu reads the ballParams that
        // createBallWindow sets.
        if (null == ballLayout && this.context != null) {
            initViews();
            createBallWindow();

            showMenu(ballLayout);

            //handle move/click
            ballButton.setOnTouchListener(this);

            //click to show key map
            ballButton.setOnClickListener(v -> onBallClick(v));

            /*show ball, after 3 seconds not used then collapse ball.*/
            IdleTimer.getInstance().setTimeout(3000);
            IdleTimer.getInstance().setListener(this);
            IdleTimer.getInstance().start();
        }
    }

    private void onBallClick(View view) {
        if (lastClickTime > 0) {
            double current = System.currentTimeMillis();
            if (current - lastClickTime <= 200) {
                lastClickTime = 0;
            }
        }
        lastClickTime = System.currentTimeMillis();

        openKeyMap();
    }

    /**
     * Re-adds a ball that attach built but that is not in a window. Before attach, ballLayout is
     * null and nothing happens.
     */
    public void showBall() {
        if (isBallShowing())
            return;

        if (ballLayout != null) {
            addViewSafely(windowManager, ballLayout, ballParams);

            //layout might not calculated while just add into decorView.
            handler.sendEmptyMessageDelayed(1026, 1500); //handler will move ball to Edge after 1.5s when layout not calculated by wms
            // Whichever comes first snaps the ball: the first layout pass cancels the pending 1026
            // message, and the listener removes itself so it runs only once.
            ballLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //layout callback before msg sent, clear msg if havn't handled.
                    if (handler.hasMessages(1026)) {
                        handler.removeMessages(1026);
                    }

                    if (null != ballLayout)
                        ballLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    //bounce back to edge.
                    moveToEdge();
                }
            });

            // Message 15 sets the layout to VISIBLE on the handler's thread, undoing a GONE from
            // setBallVisibility or message 14.
            if (ballLayout.getVisibility() != View.VISIBLE) {
                handler.sendEmptyMessage(15);
            }
        }
    }

    /**
     * Adds only views that are not already in a window, so repeated calls are harmless. An
     * IllegalStateException is only logged; a BadTokenException shows a long toast instead of
     * crashing.
     */
    public static void addViewSafely(WindowManager wm, View view, WindowManager.LayoutParams params) {
        if (null == view || view.getParent() != null)
            return;

        try {
            wm.addView(view, params);
        } catch (IllegalStateException ex) {
            Logger.i(TAG, "unexpected exception, just after judge.", ex);
        } catch (WindowManager.BadTokenException ex) {
            ToastUtils.show(view.getContext(), R.string.setting_activity_float_dialog_message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Updates only views that are in a window; a detached view is skipped.
     */
    public static void updateViewSafely(WindowManager wm, View view, WindowManager.LayoutParams params) {
        if (null == view || view.getParent() == null)
            return;

        try {
            wm.updateViewLayout(view, params);
        } catch (IllegalStateException ex) {
            Logger.i(TAG, "unexpected exception, just after judge.", ex);
        }
    }

    /**
     * Removes only an attached view; the caller keeps the view object and can add it again.
     */
    public static void removeViewSafely(WindowManager wm, View view) {
        if (null == view || view.getParent() == null)
            return;

        try {
            wm.removeView(view);
        } catch (IllegalStateException ex) {
            Logger.i(TAG, "unexpected exception when remove view.", ex);
        }
    }

    /**
     * One preference flag per dialog type; type 2 gives float_never_show_dialog_2.
     */
    private String getNeverShowKey(int type) {
        return "float_never_show_dialog_"+type;
    }

    /**
     * A dialog counts as showing only while its view is attached to a window.
     */
    private boolean isDialogShowing() {
        return dialogView != null && dialogView.getParent() != null;
    }

    /**
     * Clears dialogView after removal, so the next showDialog inflates a fresh view.
     */
    private void dismissDialog() {
        if (isDialogShowing()) {
            removeViewSafely(windowManager, dialogView);
            dialogView = null;
        }
    }

    /**
     * Shows an overlay dialog of the given type. If the user once ticked the checkbox and
     * confirmed, it skips the dialog and runs that type's action at once. Type 1 comes from the
     * exit menu, type 2 from the rotation tip.
     */
    private void showDialog(String title, String msg, String positive, boolean status, int type) {
        if (isDialogShowing()) {
            Logger.w(TAG, "pop dialog, already shown");
            return;
        }

        PreferenceHelper pref = PreferenceHelper.getInstance(context);
        String key = getNeverShowKey(type);
        // A key that was never stored reads as the default false, so the dialog is shown.
        if ((Boolean) pref.get(key, false)) {
            Logger.i(TAG, "pop dialog, never show, by user");
            handleNeverShowOption(type);
            return;
        }

        int[] location = new int[2];
        // The ball's screen position anchors the dialog, so ballLayout must already exist.
        ballLayout.getLocationOnScreen(location);

        checked = false;
        dialogView = LayoutInflater.from(context).inflate(R.layout.simple_checkbox_dialog, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowTypeUtils.getOverlayWindowType();
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = Gravity.START | Gravity.TOP;

        //fix width
        params.width = (int) dpToPx(250);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog's top-left corner sits below the ball, starting at its horizontal centre: a
        // 120 px ball at (0, 300) puts it at (60, 420).
        params.x = location[0] + ballWidth / 2;
        params.y = location[1] + ballHeight;

        Button btnPositive = dialogView.findViewById(R.id.sc_dialog_positive);
        Button btnNegative = dialogView.findViewById(R.id.sc_dialog_negative);
        CheckBox checkBox = dialogView.findViewById(R.id.sc_dialog_checkbox);
        View viewLine = dialogView.findViewById(R.id.sc_dialog_checkbox_line);
        TextView tvTitle = dialogView.findViewById(R.id.sc_dialog_title);
        TextView tvMsg = dialogView.findViewById(R.id.sc_dialog_message);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        tvMsg.setText(msg);

        // A null label keeps the layout's default text; an empty label hides the positive button.
        if (null != positive) {
            btnPositive.setText(positive);
            if (positive.length() == 0) {
                btnPositive.setVisibility(View.GONE);
            }
        }

        // status shows or hides the line view next to the checkbox: the exit dialog passes true,
        // the rotation tip false.
        viewLine.setVisibility(status ? View.VISIBLE : View.GONE);

        btnNegative.setOnClickListener(v -> onDialogCancel(v));
        btnPositive.setOnClickListener(v -> onDialogPositive(type, v));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(buttonView, isChecked));

        addViewSafely(windowManager, dialogView, params);
    }

    private void onDialogCancel(View v) {
        dismissDialog();
    }

    private void onDialogPositive(int type, View v) {
        // Stores the checkbox state before acting, so a ticked box makes later showDialog calls of
        // this type run the action without asking.
        PreferenceHelper.getInstance(context).put(getNeverShowKey(type), checked);

        handleNeverShowOption(type);
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        checked = isChecked;
    }

    /**
     * Sets the selected device's type to 0 if a device is selected, then exits the app one second
     * later on the callback handler.
     */
    private void reconnectDevice() {
        if (HjDeviceManager.getInstance().getSelectedHJDevice() != null) {
            HjDeviceManager.getInstance().setDeviceType(HjDeviceManager.getInstance().getSelectedHJDevice(), 0);
        }

        callbackHandler.postDelayed(() -> clearAppSession(), 1000);
    }

    private static void clearAppSession() {
        AppActivityTracker.getInstance().exitApp();
    }

    /**
     * Type 1 resets the device and exits; type 2 closes the dialog and opens the key map anyway;
     * any other type does nothing.
     */
    private void handleNeverShowOption(int type) {
        switch (type) {
            case 1:
                reconnectDevice();
                break;
            case 2:
                // The rotation tip is not wanted (again): the key map opens as it is.
                dismissDialog();
                DragViewManager.getInstance().showContainerInActivity(context, getCurrentMapName());
                break;
        }
    }

    /**
     * Only ROTATION_90 opens the key map directly. Every other rotation, ROTATION_270 included,
     * shows the untitled type 2 rotation tip instead, and its positive button or a saved
     * never-show choice then opens the key map.
     */
    private void openKeyMap() {
        int rotation = windowManager.getDefaultDisplay().getRotation();
        Logger.i(TAG, "postKeyMap, rotation:%d.", rotation);
        if (rotation != Surface.ROTATION_90) {
            showDialog("", context.getString(R.string.rotation_tips), null, false, 2);
        } else {
            if (isDialogShowing()) {
                dismissDialog();
            }

            DragViewManager.getInstance().showContainerInActivity(context, getCurrentMapName());
        }
    }

    /**
     * Removes the ball window only; the view objects stay, so showBall can add it back.
     */
    public void removeBall() {
        if (null != ballLayout && ballLayout.getParent() != null) {
            windowManager.removeView(ballLayout);
        }
    }

    /**
     * Snaps the ball over 300 ms to its nearest screen edge, then restarts the 3-second idle
     * timer. The horizontal gaps are left and width minus left minus ball width; the vertical gaps
     * are worked out the same way.
     */
    public void moveToEdge() {
        if (null != ballLayout && ballLayout.getParent() != null) {
            int[] location = new int[2];
            ballLayout.getLocationOnScreen(location);

            final int left = location[0];  //floatball pos.x
            final int top = location[1];  //floatball pos.y

            int width = ScreenUtils.getScreenWidth(context, true);
            int height = ScreenUtils.getScreenHeight(context, true);

            int diffWidth = width - location[0]; //distance to right screen boundary
            int diffHeight = height - location[1];  //distance to bottom screen boundary

            //judge floatball position from up/down/left/right 4 Boundary
            int position;
            Logger.i(TAG, "beginMoveToBorder, loc(%d,%d), screen(%d,%d)", location[0], location[1], width, height);
            // Positions are 0 top, 1 bottom, 2 left, 3 right. The ball moves vertically only if
            // the smaller horizontal gap is larger than the smaller vertical one; equal gaps take
            // the horizontal branch, and inside a branch a tie goes to left or top. Example: on a
            // 1080×2340 screen with a 150 px ball at (900, 1200), min = min(900, 30) = 30 and min2
            // = min(1200, 990) = 990, so position 3 animates x from 900 to 1080.
            int min = Math.min(left, diffWidth - ballLayout.getWidth());
            int min2 = Math.min(top, diffHeight - ballLayout.getHeight());

            if (min > min2) {
                position = min2 == top ? 0 : 1;
            } else {
                position = min == left ? 2 : 3;
            }

            // Cancelling keeps the old snap from writing ballParams at the same time as the new
            // one.
            if (null != moveAnimator) {
                moveAnimator.cancel();
            }

            switch (position) {
                /*handle up-down*/
                case 0:
                    moveAnimator = ValueAnimator.ofInt(top, 0);
                    moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame keeps the other coordinate at its starting value and
                            // skips the window update once the ball is detached.
                            if (null != ballLayout) {
                                int delta = (int) animation.getAnimatedValue();
                                ballParams.x = left;
                                ballParams.y = delta;
                                Logger.i(TAG, "moving up, y:%d > %s", delta, ballLayout.getParent() != null);
                                if (ballLayout.getParent() != null) {
                                    windowManager.updateViewLayout(ballLayout, ballParams);
                                }
                            }
                        }
                    });
                    break;
                case 1:
                    moveAnimator = ValueAnimator.ofInt(top, height);
                    moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (null != ballLayout) {
                                int delta = (int) animation.getAnimatedValue();
                                ballParams.x = left;
                                ballParams.y = delta;
                                if (ballLayout.getParent() != null) {
                                    windowManager.updateViewLayout(ballLayout, ballParams);
                                }
                            }
                        }
                    });
                    break;

                /*handle left-right*/
                case 2:
                    moveAnimator = ValueAnimator.ofInt(left, 0);
                    moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (null != ballLayout) {
                                int delta = (int) animation.getAnimatedValue();
                                ballParams.x = delta;
                                ballParams.y = top;
                                if (ballLayout.getParent() != null) {
                                    windowManager.updateViewLayout(ballLayout, ballParams);
                                }
                            }
                        }
                    });
                    break;
                case 3:
                    moveAnimator = ValueAnimator.ofInt(left, width);
                    moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (null != ballLayout) {
                                int delta = (int) animation.getAnimatedValue();
                                ballParams.x = delta;
                                ballParams.y = top;
                                if (ballLayout.getParent() != null) {
                                    windowManager.updateViewLayout(ballLayout, ballParams);
                                }
                            }
                        }
                    });
                    break;
            }

            // When the snap ends, the update listeners are dropped and the idle timer restarts, so
            // the ball collapses 3 seconds after it settles unless it is touched again.
            moveAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (null != animation)
                        ((ValueAnimator) animation).removeAllUpdateListeners();
                    IdleTimer.getInstance().setTimeout(3000);
                    IdleTimer.getInstance().setListener(FloatBall.this);
                    IdleTimer.getInstance().start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });


            if (null != moveAnimator) {
                moveAnimator.setDuration(animDuration);
                if (!moveAnimator.isRunning()) {
                    moveAnimator.start();
                } else {
                    moveAnimator.cancel();
                    moveAnimator.start();
                }
            }
        } else {
            Logger.w(TAG, "beginMoveToBorder, floatball is removed, dimiss this move.");
        }

    }

    /*return position of floatBall*/
    private int getBallPosition() {
        int[] location = new int[2];
        ballLayout.getLocationOnScreen(location);

        int width = ScreenUtils.getScreenWidth(context, true);
        int height = ScreenUtils.getScreenHeight(context, true);

        int ballWidth = ballLayout.getWidth();
        int ballHeight = ballLayout.getHeight();
        Logger.d(TAG, "getBallPosition > current(%d, %d) screen(%d, %d) ball(%d, %d)", location[0], location[1], width, height, ballWidth, ballHeight);

        int edge = -1;  //if not on Boundary.

        //left
        if (location[0] <= 0) {
            animProperty = "translationX";
            edge = 1;
        }
        //right
        else if (location[0] >= width - ballWidth) {
            animProperty = "translationX";
            edge = 2;
        }
        //up
        else if (location[1] <= 0) {
            animProperty = "translationY";
            edge = 3;
        }
        //bottom
        else if (location[1] >= height - ballHeight) {
            animProperty = "translationY";
            edge = 4;
        }
        //default
        else {
            animProperty = "translationX";
        }


        //mid animation, skip animation
        if (ballLayout.getScaleX() < 0.99f || ballLayout.getScaleY() < 0.99f) {
            edge = -2;
        }
        return edge;
    }

    /**
     * Half the ball size, negative toward left or top and positive toward right or bottom; with a
     * 121 px ball, integer division gives ±60. Any other code gives 0.
     */
    private float getEdgeOffset(int edge) {
        float off = 0;
        switch (edge) {
            case 1:  //to left
            case 3:
                off = 0 - context.getResources().getDimensionPixelSize(R.dimen.floating_ball_size) / 2;
                break;
            case 2: //to right
            case 4:
                off = context.getResources().getDimensionPixelSize(R.dimen.floating_ball_size) / 2;
                break;
        }
        return off;
    }

    /**
     * Over 300 ms, shrinks a ball resting on an edge to 0.67 scale and 0.5 alpha while sliding it
     * half its size further off that edge. It does nothing when the ball is off every edge or
     * already shrunk.
     */
    private void collapse() {
        if (null == ballLayout)
            return;

        int ballPosition = getBallPosition();
        if (ballPosition == -2 || ballPosition == -1) {  //skip when animation is running or position is disorder
            Logger.w(TAG, "collapseFloatBall > pos:%d is incorrect, dismiss.", ballPosition);
            return;
        }

        float off = getEdgeOffset(ballPosition);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ballLayout, "scaleX", 1, 0.67f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ballLayout, "scaleY", 1, 0.67f);
        // animProperty is the value getBallPosition just set, so the slide follows the edge's
        // axis.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(ballLayout, animProperty, 0, off);
        ObjectAnimator alpAnimator = ObjectAnimator.ofFloat(ballLayout, "alpha", 1, 0.5f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(transAnimator).with(alpAnimator);
        animatorSet.setDuration(animDuration);
        animatorSet.start();
    }

    /**
     * Undoes collapse when a touch lands: only a ball scaled below 0.99 is grown back to full size
     * and opacity.
     */
    private void spread() {
        if (null == ballLayout)
            return;

        int ballPosition = getBallPosition();
        if (ballPosition != -2) {  //only spread a collapsed ball
            Logger.w(TAG, "spreadFloatBall > pos:%d is incorrect, dismiss.", ballPosition);
            return;
        }

        float off = getEdgeOffset(ballPosition);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ballLayout, "scaleX", 0.67f, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ballLayout, "scaleY", 0.67f, 1);
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(ballLayout, animProperty, off, 0);
        ObjectAnimator alpAnimator = ObjectAnimator.ofFloat(ballLayout, "alpha", 0.5f, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(transAnimator).with(alpAnimator);
        animatorSet.setDuration(animDuration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Called when the idle time runs out; a hidden or detached ball is not collapsed.
     */
    @Override
    public void onTimeout() {
        Logger.d(TAG, "on idle timeout");
        if (isBallShowing()) {
            collapse();
        }
    }

    /**
     * Holds FloatBall weakly, so queued messages do not keep it reachable. Code 14 hides the ball,
     * 15 shows it, 711 forwards 5231 to callbackHandler, and 1026 snaps the ball to an edge.
     */
    static class FloatBallHandler extends Handler {
        WeakReference<FloatBall> ballRef;

        public FloatBallHandler(FloatBall ball) {
            ballRef = new WeakReference<>(ball);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d(TAG, "handleMessage:%d.", msg.what);
            switch (msg.what) {
                case 14:
                    ballRef.get().ballLayout.setVisibility(View.GONE);
                    break;
                case 15:
                    Logger.e(TAG, "showGuideView0");
                    ballRef.get().ballLayout.setVisibility(View.VISIBLE);
                    break;

                case 711:
                    ballRef.get().callbackHandler.sendEmptyMessage(5231);
                    break;
                case 1026:
                    ballRef.get().moveToEdge();
                    break;
            }
        }
    }

    /**
     * Snapshot of the ball's visibility taken when it is hidden, so a later restore can return to
     * it; building one needs ballLayout to exist.
     */
    class VisibilityState {
        int savedVisibility;

        public VisibilityState() {
            saveVisibility();
        }

        public void saveVisibility() {
            savedVisibility = ballLayout.getVisibility();
        }
    }

    /**
     * A GONE status saves the current visibility and hides the ball. A VISIBLE status acts only
     * after an earlier GONE: type 1 restores the saved value and type 2 forces VISIBLE; other
     * statuses and types do nothing. Example: hiding a ball that is already GONE saves GONE, so a
     * type 1 restore keeps it hidden.
     */
    public void setBallVisibility(int status, int type) {
        Logger.d(TAG, "setFloatsVisibility:%d.", status);

        if (status == View.GONE) {
            if (null == visibilityState) {
                visibilityState = new VisibilityState();
            } else {
                visibilityState.saveVisibility(); //save visibility.
            }

            if (null != ballLayout) {
                ballLayout.setVisibility(status);
            }
        } else if (status == View.VISIBLE) {
            //restore state
            if (null != visibilityState) {
                //restore saved visibility
                if (type == 1) {
                    if (ballLayout != null) {
                        ballLayout.setVisibility(visibilityState.savedVisibility);
                    }
                }
                //force visible
                else if (type == 2) {
                    if (ballLayout != null) {
                        ballLayout.setVisibility(status);
                    }
                }
            }
        }
    }


    /**
     * Sizes the ball window from floating_ball_size and places it at the top, its centre a quarter
     * of the way along the longer screen side: on a 2340×1080 screen with a 120 px ball, x = 585 −
     * 60 = 525.
     */
    private void createBallWindow() {
        ballParams = new WindowManager.LayoutParams();
        ballParams.type = WindowTypeUtils.getOverlayWindowType();
        ballParams.format = PixelFormat.TRANSLUCENT;
        ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        ballParams.gravity = Gravity.START | Gravity.TOP;
        ballWidth = ballHeight = context.getResources().getDimensionPixelSize(R.dimen.floating_ball_size);

        int width = ScreenUtils.getScreenWidth(context, true);
        int height = ScreenUtils.getScreenHeight(context, true);

        ballParams.x = (int) ((width > height ? width : height)*1.0f/4) - ballWidth / 2;
        ballParams.y = 0;
        Logger.i(TAG, "create float, screen(%d,%d); width:%d; height:%d..", width, height, ballWidth, ballHeight);

        ballParams.width = ballWidth;
        ballParams.height = ballHeight;
        addViewSafely(windowManager, ballLayout, ballParams);

        // Three seconds later, x is worked out from the current width alone, which moves the ball
        // if the width changed meanwhile, for example after a rotation; updateViewSafely skips a
        // detached ball.
        callbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FloatBall.this.context == null) {
                    return;
                }

                int w = ScreenUtils.getScreenWidth(context, true);
                int h = ScreenUtils.getScreenHeight(context, true);
                Logger.i(TAG, "after 3s, x:%d; y:%d.", w, h);

                ballParams.x = (int) (w * 1.0f / 4) - ballWidth / 2;
                ballParams.y = 0;

                updateViewSafely(windowManager, ballLayout, ballParams);
            }
        }, 3000);

    }

    /**
     * The window manager comes from the application context. Menu buttons share onTouch with the
     * ball, so pressing one also grows the ball and stops the idle timer, and its click is
     * replayed on ACTION_UP.
     */
    private void initViews() {

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        ballLayout  = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.floatball_layout2, null);
        ballButton = ballLayout.findViewById(R.id.floatball);

        // The menu beside the ball: open the key map, or reset the device and leave (dialog 1).
        menuLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.floatball_menu, null);
        View keyMapBtn = menuLayout.findViewById(R.id.floatball_menu_keymap);
        View exitBtn = menuLayout.findViewById(R.id.floatball_menu_exit);
        keyMapBtn.setOnTouchListener(this);
        exitBtn.setOnTouchListener(this);
        keyMapBtn.setOnClickListener(v -> openKeyMap());
        exitBtn.setOnClickListener(v -> showDialog(context.getString(R.string.float_menu_exit_title),
                context.getString(R.string.float_menu_exit_msg), null, true, 1));
    }

    /**
     * Uses the system display metrics, not the context's: 250 dp at density 2.75 gives 687.5,
     * which showDialog casts to 687.
     */
    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());

    }

}
