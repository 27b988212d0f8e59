/*
 * Runs DragInterceptor.runAction with a callback that hands over one game and records what reaches
 * proceed, under both foreground states of HjApp. setUp clears the editor's singletons first, so
 * the float ball and its manager are built on this test's application. When the app is in front,
 * the ball is expected to show after one main-looper idle. When it is in the background, a polling
 * service is started for the game's package instead, and broadcasts giving the game's place in the
 * recent tasks turn the ball on or off.
 */
package com.melvivan.utman.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.drag.rules.FloatBall;
import com.melvivan.utman.drag.service.ProcessPollingService;
import com.melvivan.utman.helper.MainGameItemHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launching a game from the list readies the float ball over it. */
@RunWith(RobolectricTestRunner.class)
public class DragInterceptorTest {

    private Application app;
    private AppInfo game;
    /**
     * Stays null until proceed is called. Both tests expect it to be the very object returned by
     * getAppInfo.
     */
    private AppInfo proceeded;
    private final MainGameItemHelper.ItemAction.ItemActionCallback callback =
            new MainGameItemHelper.ItemAction.ItemActionCallback() {
                @Override
                public AppInfo getAppInfo() {
                    return game;
                }

                @Override
                public void proceed(AppInfo appInfo) {
                    proceeded = appInfo;
                }
            };

    @Before
    public void setUp() throws Exception {
        // The reset has to come before any getInstance call, so the singletons are created against
        // this test's application rather than an earlier one.
        EditorSingletons.reset();
        app = RuntimeEnvironment.getApplication();
        game = new AppInfo();
        game.setPkgName("com.example.game");
    }

    @Test
    public void appInFrontAttachesTheBallAtOnce() {
        HjApp.getInstance().setForeground(true);
        new DragInterceptor(app).runAction(callback);
        // Work that runAction posts to the main looper runs only on this idle, so the asserts
        // below must follow it.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(game, proceeded);
        assertTrue(FloatBall.getInstance(app).isBallShowing());
        assertEquals("com.example.game", FloatBall.getCurrentMapName());
        // ready for the map's send on a reconnect
        assertTrue(DragViewManager.getInstance().isInited());
    }

    @Test
    public void appInBackgroundPollsUntilTheGameIsInFront() {
        HjApp.getInstance().setForeground(false);
        new DragInterceptor(app).runAction(callback);

        // This is the first service the app started. The game's package travels as the
        // "extra_check_package" extra.
        Intent polling = shadowOf(app).getNextStartedService();
        assertEquals(ProcessPollingService.class.getName(), polling.getComponent().getClassName());
        assertEquals("com.example.game", polling.getStringExtra("extra_check_package"));
        assertSame(game, proceeded);
        assertFalse(FloatBall.getInstance(app).isBallShowing());

        // the polling service reports the game's place in the recent tasks
        app.sendBroadcast(new Intent("action_update_game_pkg_index").putExtra("extra_game_index_in_recent", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatBall.getInstance(app).isBallShowing());

        // Index 0 showed the ball above. A later place, here 2, is expected to hide it again after
        // the idle.
        app.sendBroadcast(new Intent("action_update_game_pkg_index").putExtra("extra_game_index_in_recent", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatBall.getInstance(app).isBallShowing());
    }
}
