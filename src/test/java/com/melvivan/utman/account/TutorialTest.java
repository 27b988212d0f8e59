/*
 * Walks TutorialActivity through its permission steps by setting each permission's state in
 * Robolectric's shadows and tapping the step buttons, checking which fragment fills
 * tutorial_fl_container after each action. Each test records the types of BusEvents posted on
 * RxBus and disposes the subscription at the end. The first test starts with every permission
 * missing and confirms or opens each step in turn until MainActivity is started. The second grants
 * everything first and expects the activity to finish at once, with a single event of type 2. The
 * helpers idle the main looper after each click, so fragment changes and dialogs are in place
 * before the next lookup.
 */
package com.melvivan.utman.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.ui.activity.TutorialActivity;
import com.melvivan.utman.ui.fragment.TutorialDeviceInfoFragment;
import com.melvivan.utman.ui.fragment.TutorialFloatFragment;
import com.melvivan.utman.ui.fragment.TutorialReadAppInfoFragment;
import com.melvivan.utman.ui.fragment.TutorialShenyinFragment;
import com.melvivan.utman.ui.fragment.TutorialUsbDebugFragment;
import com.melvivan.utman.util.KeyMapWindowHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The permission tutorial: the floating window step, the read-app-info step, the USB debugging
 * step (with the device-info step), the background-limit step, then the end.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void goesThroughItsStepsToTheEnd() {
        List<Integer> events = new ArrayList<>();
        // The first test expects no events; the second expects exactly one.
        Disposable bus = RxBus.getInstance().toObservable(BusEvent.class).subscribe(e -> events.add(e.getType()));

        // A vivo phone where nothing is allowed yet, nor confirmed in an earlier tutorial.
        ShadowBuild.setBrand("vivo");
        // If these keys were left in place, a stored confirmation could skip its step and the
        // fragment checks below would fail.
        KeyMapWindowHelper.getInstance().remove("permission_float");
        KeyMapWindowHelper.getInstance().remove("permission_read_app_info");
        KeyMapWindowHelper.getInstance().remove("TutorialShenyinFragment");
        Application app = RuntimeEnvironment.getApplication();
        // MODE_IGNORED for usage stats keeps the read-app-info step from counting as allowed.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        TutorialActivity tutorial = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment step = tutorial.getSupportFragmentManager().findFragmentById(R.id.tutorial_fl_container);
        assertTrue(String.valueOf(step), step instanceof TutorialFloatFragment);

        confirmStep(step);
        step = tutorial.getSupportFragmentManager().findFragmentById(R.id.tutorial_fl_container);
        assertTrue(String.valueOf(step), step instanceof TutorialReadAppInfoFragment);
        // Confirming a step posts no bus event.
        assertTrue(events.isEmpty());

        confirmStep(step);
        step = tutorial.getSupportFragmentManager().findFragmentById(R.id.tutorial_fl_container);
        assertTrue(String.valueOf(step), step instanceof TutorialUsbDebugFragment);
        // No developer settings to open here: the device-info step shows how to reach them.
        step = tapToOpen(tutorial, step);
        assertTrue(String.valueOf(step), step instanceof TutorialDeviceInfoFragment);
        // Going back from the device-info step returns to the USB step, which is then looked up
        // afresh rather than reused.
        tutorial.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        step = tutorial.getSupportFragmentManager().findFragmentById(R.id.tutorial_fl_container);
        // With ADB enabled after returning, the next tap on the USB step moves past it.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);

        // USB debugging on; a vivo phone then has its background limit to close.
        step = tapToOpen(tutorial, step);
        assertTrue(String.valueOf(step), step instanceof TutorialShenyinFragment);
        // Back from the power settings, the page asks whether the limit is closed.
        tapToOpen(tutorial, step);
        // The pause and resume are what bring up the question; the dialog confirmed next is the
        // latest one shown after that.
        controller.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Finishing the last step starts MainActivity and finishes the tutorial, still without any
        // bus event.
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        assertTrue(events.isEmpty());
        bus.dispose();
    }

    @Test
    public void endsAtOnceWhenAllAreDone() {
        List<Integer> events = new ArrayList<>();
        Disposable bus = RxBus.getInstance().toObservable(BusEvent.class).subscribe(e -> events.add(e.getType()));
        // Overlay drawing, usage stats and ADB are all granted up front, so no step has anything
        // left to ask.
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        // setup alone is enough here; no idling of the looper is needed before the activity is
        // finishing.
        assertTrue(tutorial.isFinishing());
        assertEquals(1, events.size());
        // Unlike the step-by-step run, this path posts an event, and its type is 2.
        assertEquals(2, (int) events.get(0));
        bus.dispose();
    }

    /** Taps the step's "to open" button; returns the step then shown. */
    private static Fragment tapToOpen(TutorialActivity tutorial, Fragment step) {
        // Throws a NullPointerException if the step has no btn_to_open view.
        step.getView().findViewById(R.id.btn_to_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tutorial.getSupportFragmentManager().findFragmentById(R.id.tutorial_fl_container);
    }

    /** "I have allowed it", then confirming the dialog that asks to be sure. */
    private static void confirmStep(Fragment step) {
        step.getView().findViewById(R.id.tv_permission_ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the last dialog shown, so if the tap showed none, an earlier
        // dialog would be clicked. The cast fails for anything but a support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
