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
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.ui.activity.TutorialActivity;
import com.melvivan.utman.ui.fragment.TutorialFloatFragment;
import com.melvivan.utman.ui.fragment.TutorialReadAppInfoFragment;
import com.melvivan.utman.util.KeyMapWindowHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The permission tutorial: the floating window step, then the read-app-info step, then the end
 * (BusEvent 2).
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void goesThroughItsStepsToTheEnd() {
        List<Integer> events = new ArrayList<>();
        Disposable bus = RxBus.getInstance().toObservable(BusEvent.class).subscribe(e -> events.add(e.getType()));

        // A phone where neither is allowed yet, nor confirmed in an earlier tutorial.
        KeyMapWindowHelper.getInstance().remove("permission_float");
        KeyMapWindowHelper.getInstance().remove("permission_read_app_info");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment step = tutorial.getSupportFragmentManager().findFragmentById(R.id.tutorial_fl_container);
        assertTrue(String.valueOf(step), step instanceof TutorialFloatFragment);

        confirmStep(step);
        step = tutorial.getSupportFragmentManager().findFragmentById(R.id.tutorial_fl_container);
        assertTrue(String.valueOf(step), step instanceof TutorialReadAppInfoFragment);
        assertTrue(events.isEmpty());

        confirmStep(step);
        assertTrue(tutorial.isFinishing());
        assertEquals(1, events.size());
        assertEquals(2, (int) events.get(0));
        bus.dispose();
    }

    @Test
    public void endsAtOnceWhenBothAreAllowed() {
        List<Integer> events = new ArrayList<>();
        Disposable bus = RxBus.getInstance().toObservable(BusEvent.class).subscribe(e -> events.add(e.getType()));
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        assertTrue(tutorial.isFinishing());
        assertEquals(1, events.size());
        assertEquals(2, (int) events.get(0));
        bus.dispose();
    }

    /** "I have allowed it", then confirming the dialog that asks to be sure. */
    private static void confirmStep(Fragment step) {
        step.getView().findViewById(R.id.tv_permission_ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
