package com.melvivan.utman.ui.activity;

import static com.melvivan.utman.firmware.FirmwareTestRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.melvivan.utman.R;
import com.melvivan.utman.firmware.FirmwareTestRig;
import com.melvivan.utman.standin.ControllerStandIn;
import com.melvivan.utman.util.KeyCodes;
import com.melvivan.utman.widget.HjKeyView;
import com.melvivan.utman.widget.StickTraceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device test screen with the rocker panel, fed by the controller stand-in through the
 * connection service.
 */
@RunWith(RobolectricTestRunner.class)
public class HjDevTestActivityTest {
    private ControllerStandIn standIn;
    private ActivityController<HjDevTestActivity> screen;

    @Before
    public void setUp() throws Exception {
        standIn = FirmwareTestRig.connectController();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HjDevTestActivity.class)
                .putExtra("hj_dev_type", 2);
        screen = Robolectric.buildActivity(HjDevTestActivity.class, intent).setup();
        idle(1000);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    @Test
    public void keyPressMarksThatKey() {
        standIn.pressKeys(1);   // K3 key 650, key code 110
        idle(500);
        // The key view is found by the text label KeyCodes gives for code 110, the code the
        // comment above names for K3 key 650.
        HjKeyView key = findKey(KeyCodes.keyCodeToLabel(110));
        assertNotNull(key);
        assertTrue(key.isSelected());

        standIn.releaseKeys();
        idle(500);
        // Releasing every key must clear the selection that the press set.
        assertFalse(findKey(KeyCodes.keyCodeToLabel(110)).isSelected());
    }

    @Test
    public void stickMoveIsTracedOnTheRocker() {
        StickTraceView rocker = screen.get().findViewById(R.id.rocker_test_layout);
        StickTraceView touch = screen.get().findViewById(R.id.rocker_or_touch_layout);
        standIn.moveSticks(101, -61, 0, 0);
        idle(500);
        // Only the first pair of stick values moved, so the rocker view gets one point and the
        // touch view gets none.
        assertEquals(1, rocker.getPointCount());
        assertEquals(0, touch.getPointCount());
        // back to rest: the connection keeps the last stick positions for every connection
        standIn.moveSticks(0, 0, 0, 0);
        idle(500);
    }

    private HjKeyView findKey(String label) {
        RecyclerView keys = screen.get().findViewById(R.id.test_key_container);
        // getChildCount counts only the children the RecyclerView has laid out, so a key that has
        // no view yet makes findKey return null.
        for (int i = 0; i < keys.getChildCount(); i++) {
            HjKeyView key = (HjKeyView) keys.getChildAt(i);
            if (label.equals(key.getText().toString())) {
                return key;
            }
        }
        return null;
    }
}
