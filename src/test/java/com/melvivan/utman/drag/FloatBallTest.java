/*
 * Attaches the float ball on the test application and checks what a tap on it does at each display
 * rotation. attachBall sets the default display's rotation and gives the ball a map name. It then
 * attaches the ball with a main-looper handler, idles so the posted work runs, and reads the
 * private button by reflection. tap sends a down and an up at one point. At rotation 90 a tap
 * starts the editor activity for that map. At rotation 0 it shows a rotation tip instead, unless
 * the "float_never_show_dialog_2" preference is set.
 */
package com.melvivan.utman.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.rules.FloatBall;
import com.melvivan.utman.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        EditorSingletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The rotation is set before attach, so anything the ball reads from the display during attach
     * or on a tap already sees it.
     */
    private View attachBall(int rotation) throws Exception {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowDisplay display = shadowOf(wm.getDefaultDisplay());
        display.setRotation(rotation);
        FloatBall ball = FloatBall.getInstance(app);
        ball.setCurrentMapName("com.example.game");
        ball.attach(new Handler(Looper.getMainLooper()));
        // The views are added by work posted to the handler, so without this idle ballButton could
        // still be unset or detached.
        shadowOf(Looper.getMainLooper()).idle();
        // ballButton is private. Renaming the field breaks this lookup at run time, not at compile
        // time.
        Field f = FloatBall.class.getDeclaredField("ballButton");
        f.setAccessible(true);
        return (View) f.get(ball);
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up fall at the same point (10, 10) inside the button, 50 ms apart, with no move
        // in between.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }

    @Test
    public void ballShowsWithMenuAndClickOpensEditor() throws Exception {
        View button = attachBall(Surface.ROTATION_90);
        FloatBall ball = FloatBall.getInstance(app);
        assertTrue(ball.isBallShowing());
        assertEquals(R.id.floatball, button.getId());
        Field menu = FloatBall.class.getDeclaredField("menuLayout");
        menu.setAccessible(true);
        // A parent means the menu layout was attached together with the ball.
        assertNotNull(((View) menu.get(ball)).getParent());

        tap(button);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melvivan.utman.drag.dragview.activity", started.getAction());
        assertEquals("com.example.game", started.getStringExtra("game_packe_name"));
        // The action is checked against the manifest as well: it must resolve to DragViewActivity.
        ResolveInfo info = app.getPackageManager().resolveActivity(started, 0);
        assertEquals(DragViewActivity.class.getName(), info.activityInfo.name);
        // the ball makes way for the editor
        assertFalse(ball.isBallShowing());
    }

    @Test
    public void portraitShowsRotationTipInsteadOfEditor() throws Exception {
        View button = attachBall(Surface.ROTATION_0);
        tap(button);
        // No activity is started; instead the private dialogView is expected to be attached.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        Field dialog = FloatBall.class.getDeclaredField("dialogView");
        dialog.setAccessible(true);
        assertNotNull(((View) dialog.get(FloatBall.getInstance(app))).getParent());
    }

    @Test
    public void portraitWithTipTurnedOffOpensEditor() throws Exception {
        View button = attachBall(Surface.ROTATION_0);
        // The preference is set after attach but before the tap, so the test expects the ball to
        // read it when tapped.
        PreferenceHelper.getInstance(app).put("float_never_show_dialog_2", true);
        tap(button);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melvivan.utman.drag.dragview.activity", started.getAction());
    }
}
